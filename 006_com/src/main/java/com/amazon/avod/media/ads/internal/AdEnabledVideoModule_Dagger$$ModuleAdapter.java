package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link ModuleAdapter} for {@link AdEnabledVideoModule_Dagger}, written out in the form of the
 * other adapters because Dagger 1 loads a module only through its adapter.
 */
public final class AdEnabledVideoModule_Dagger$$ModuleAdapter extends ModuleAdapter<AdEnabledVideoModule_Dagger> {
    private static final String[] INJECTS = { "com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public AdEnabledVideoModule_Dagger$$ModuleAdapter() {
        // Not overriding, not complete and a library module, as the module's annotation states.
        super(AdEnabledVideoModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public AdEnabledVideoModule_Dagger newModule() {
        return new AdEnabledVideoModule_Dagger();
    }

    @Override
    public void getBindings(final BindingsGroup bindings, final AdEnabledVideoModule_Dagger module) {
        bindings.contributeProvidesBinding("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory",
                new ProvideAdEnabledVideoPresentationFactoryProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.amazon.avod.media.ads.internal.AdPlanFactory",
                new ProvideAdPlanFactoryProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer",
                new ProvideAdEnabledVideoPlayerProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding} for {@link AdEnabledVideoModule_Dagger#provideAdEnabledVideoPresentationFactory}.
     */
    public static final class ProvideAdEnabledVideoPresentationFactoryProvidesAdapter
            extends ProvidesBinding<AdEnabledVideoPresentationFactory> implements Provider<AdEnabledVideoPresentationFactory> {
        private final AdEnabledVideoModule_Dagger module;
        private Binding<DefaultAdEnabledVideoPresentationFactory> factory;

        public ProvideAdEnabledVideoPresentationFactoryProvidesAdapter(final AdEnabledVideoModule_Dagger module) {
            // Singleton, as the provides method is annotated.
            super("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory", true,
                    "com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger", "provideAdEnabledVideoPresentationFactory");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(final Linker linker) {
            factory = (Binding<DefaultAdEnabledVideoPresentationFactory>) linker.requestBinding(
                    "com.amazon.avod.media.ads.internal.DefaultAdEnabledVideoPresentationFactory",
                    AdEnabledVideoModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
            getBindings.add(factory);
        }

        @Override
        public AdEnabledVideoPresentationFactory get() {
            return module.provideAdEnabledVideoPresentationFactory(factory.get());
        }
    }

    /**
     * A {@link ProvidesBinding} for {@link AdEnabledVideoModule_Dagger#provideAdPlanFactory}.
     */
    public static final class ProvideAdPlanFactoryProvidesAdapter
            extends ProvidesBinding<AdPlanFactory> implements Provider<AdPlanFactory> {
        private final AdEnabledVideoModule_Dagger module;
        private Binding<AdManagerBasedAdPlanFactory> factory;

        public ProvideAdPlanFactoryProvidesAdapter(final AdEnabledVideoModule_Dagger module) {
            super("com.amazon.avod.media.ads.internal.AdPlanFactory", false,
                    "com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger", "provideAdPlanFactory");
            this.module = module;
            setLibrary(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(final Linker linker) {
            factory = (Binding<AdManagerBasedAdPlanFactory>) linker.requestBinding(
                    "com.amazon.avod.media.ads.internal.AdManagerBasedAdPlanFactory",
                    AdEnabledVideoModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
            getBindings.add(factory);
        }

        @Override
        public AdPlanFactory get() {
            return module.provideAdPlanFactory(factory.get());
        }
    }

    /**
     * A {@link ProvidesBinding} for {@link AdEnabledVideoModule_Dagger#provideAdEnabledVideoPlayer}.
     */
    public static final class ProvideAdEnabledVideoPlayerProvidesAdapter
            extends ProvidesBinding<AdEnabledVideoPlayer> implements Provider<AdEnabledVideoPlayer> {
        private final AdEnabledVideoModule_Dagger module;

        public ProvideAdEnabledVideoPlayerProvidesAdapter(final AdEnabledVideoModule_Dagger module) {
            super("com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer", false,
                    "com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger", "provideAdEnabledVideoPlayer");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public AdEnabledVideoPlayer get() {
            return module.provideAdEnabledVideoPlayer();
        }
    }
}
