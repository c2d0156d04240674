package com.amazon.avod.media.guice;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} for {@link MediaOverrideModule_Dagger}, which binds nothing. Dagger 1 loads a
 * module only through its adapter, so this one is written out like the others.
 */
public final class MediaOverrideModule_Dagger$$ModuleAdapter extends ModuleAdapter<MediaOverrideModule_Dagger> {
    private static final String[] INJECTS = { };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public MediaOverrideModule_Dagger$$ModuleAdapter() {
        // overrides, complete and library as the module's annotation states them.
        super(MediaOverrideModule_Dagger.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
    }

    @Override
    public MediaOverrideModule_Dagger newModule() {
        return new MediaOverrideModule_Dagger();
    }

    @Override
    public void getBindings(final BindingsGroup bindings, final MediaOverrideModule_Dagger module) {
        // no bindings
    }
}
