package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link ModuleAdapter} for {@link ContentCachingModule_Dagger}, written out in the form of the
 * other adapters because Dagger 1 loads a module only through its adapter.
 */
public final class ContentCachingModule_Dagger$$ModuleAdapter extends ModuleAdapter<ContentCachingModule_Dagger> {
    private static final String[] INJECTS = { "com.amazon.avod.media.contentcache.VideoCacheManager", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public ContentCachingModule_Dagger$$ModuleAdapter() {
        // Not overriding, not complete and a library module, as the module's annotation states.
        super(ContentCachingModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public ContentCachingModule_Dagger newModule() {
        return new ContentCachingModule_Dagger();
    }

    @Override
    public void getBindings(final BindingsGroup bindings, final ContentCachingModule_Dagger module) {
        bindings.contributeProvidesBinding("com.amazon.avod.media.contentcache.VideoCacheManager",
                new ProvideVideoCacheManagerProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding} for {@link ContentCachingModule_Dagger#provideVideoCacheManager}.
     */
    public static final class ProvideVideoCacheManagerProvidesAdapter extends ProvidesBinding<VideoCacheManager>
            implements Provider<VideoCacheManager> {
        private final ContentCachingModule_Dagger module;
        private Binding<PrioritizingVideoCacheManager> cacheManager;

        public ProvideVideoCacheManagerProvidesAdapter(final ContentCachingModule_Dagger module) {
            // Singleton, as the provides method is annotated.
            super("com.amazon.avod.media.contentcache.VideoCacheManager", true,
                    "com.amazon.avod.media.contentcache.ContentCachingModule_Dagger", "provideVideoCacheManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(final Linker linker) {
            cacheManager = (Binding<PrioritizingVideoCacheManager>) linker.requestBinding(
                    "com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager",
                    ContentCachingModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
            getBindings.add(cacheManager);
        }

        @Override
        public VideoCacheManager get() {
            return module.provideVideoCacheManager(cacheManager.get());
        }
    }
}
