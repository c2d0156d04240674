package com.amazon.avod.media.guice;

import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.media.service.AVODContentUrlFetcher;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link ModuleAdapter} for {@link ContentOverrideModule_Dagger}, written out in the form of the
 * other adapters because Dagger 1 loads a module only through its adapter.
 */
public final class ContentOverrideModule_Dagger$$ModuleAdapter extends ModuleAdapter<ContentOverrideModule_Dagger> {
    private static final String[] INJECTS = { };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public ContentOverrideModule_Dagger$$ModuleAdapter() {
        // overrides, complete and library as the module's annotation states them.
        super(ContentOverrideModule_Dagger.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
    }

    @Override
    public ContentOverrideModule_Dagger newModule() {
        return new ContentOverrideModule_Dagger();
    }

    @Override
    public void getBindings(final BindingsGroup bindings, final ContentOverrideModule_Dagger module) {
        bindings.contributeProvidesBinding("com.amazon.avod.content.urlvending.ContentUrlFetcher",
                new ProvideContentUrlFetcherProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding} for {@link ContentOverrideModule_Dagger#provideContentUrlFetcher}.
     */
    public static final class ProvideContentUrlFetcherProvidesAdapter extends ProvidesBinding<ContentUrlFetcher>
            implements Provider<ContentUrlFetcher> {
        private final ContentOverrideModule_Dagger module;
        private Binding<AVODContentUrlFetcher> fetcher;

        public ProvideContentUrlFetcherProvidesAdapter(final ContentOverrideModule_Dagger module) {
            super("com.amazon.avod.content.urlvending.ContentUrlFetcher", false,
                    "com.amazon.avod.media.guice.ContentOverrideModule_Dagger", "provideContentUrlFetcher");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(final Linker linker) {
            fetcher = (Binding<AVODContentUrlFetcher>) linker.requestBinding(
                    "com.amazon.avod.media.service.AVODContentUrlFetcher", ContentOverrideModule_Dagger.class,
                    getClass().getClassLoader());
        }

        @Override
        public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
            getBindings.add(fetcher);
        }

        @Override
        public ContentUrlFetcher get() {
            return module.provideContentUrlFetcher(fetcher.get());
        }
    }
}
