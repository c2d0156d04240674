/*
 * Dagger 1 module adapter that registers two provides bindings for MediaCodecModule_Dagger, keyed
 * by fully qualified type names. Each nested binding follows the same sequence: attach resolves
 * the binding of its concrete dependency through the Linker, getDependencies reports that binding
 * to the graph, and get fetches an instance from it and passes it to the module's matching
 * provides method. Both bindings share the one module instance given to getBindings. The
 * dependency field stays null until attach has run, so getDependencies and get must come after
 * linking.
 */
package com.amazon.avod.playback.renderer.guice;

import com.amazon.avod.drm.SoftwareDrmModule_Dagger;
import com.amazon.avod.media.playback.support.MediaCodecPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.renderer.VideoRenderer;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import stubs.renderer.StandInVideoRenderer;

/**
 * A {@link ModuleAdapter} for {@link MediaCodecModule_Dagger}.
 */
public final class MediaCodecModule_Dagger$$ModuleAdapter extends ModuleAdapter<MediaCodecModule_Dagger> {
    private static final String[] INJECTS = { };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    /**
     * Listing SoftwareDrmModule_Dagger here makes the graph load that module's bindings together
     * with this one.
     */
    private static final Class<?>[] INCLUDES = { SoftwareDrmModule_Dagger.class };

    public MediaCodecModule_Dagger$$ModuleAdapter() {
        // The boolean flags are overrides true, complete false and library true, mirroring the
        // @Module annotation; complete false lets this module leave dependencies for other modules
        // to supply.
        super(MediaCodecModule_Dagger.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
    }

    @Override
    public MediaCodecModule_Dagger newModule() {
        return new MediaCodecModule_Dagger();
    }

    @Override
    public void getBindings(BindingsGroup bindings, MediaCodecModule_Dagger module) {
        // Keys are plain class-name strings and must exactly match the keys consumers request, or
        // the bindings will not be found.
        bindings.contributeProvidesBinding("com.amazon.avod.playback.renderer.VideoRenderer", new ProvideVideoRendererProvidesAdapter(module));
        bindings.contributeProvidesBinding("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", new ProvidePlaybackSupportEvaluatorProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding} for {@link MediaCodecModule_Dagger}.
     */
    public static final class ProvideVideoRendererProvidesAdapter extends ProvidesBinding<VideoRenderer> implements Provider<VideoRenderer> {
        private final MediaCodecModule_Dagger module;
        private Binding<StandInVideoRenderer> renderer;

        public ProvideVideoRendererProvidesAdapter(MediaCodecModule_Dagger module) {
            // The false marks the binding as unscoped; the module class and method names identify
            // the provider in graph errors.
            super("com.amazon.avod.playback.renderer.VideoRenderer", false, "com.amazon.avod.playback.renderer.guice.MediaCodecModule_Dagger", "provideVideoRenderer");
            this.module = module;
            // Library mode keeps graph validation from reporting this binding when nothing injects
            // it.
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            renderer = (Binding<StandInVideoRenderer>) linker.requestBinding("stubs.renderer.StandInVideoRenderer", MediaCodecModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Listing the dependency lets the graph validate and link the renderer before
            // this binding is used.
            getBindings.add(renderer);
        }

        @Override
        public VideoRenderer get() {
            // A new renderer is requested each time unless its own binding is scoped.
            return module.provideVideoRenderer(renderer.get());
        }
    }

    /**
     * A {@link ProvidesBinding} for {@link MediaCodecModule_Dagger}.
     */
    public static final class ProvidePlaybackSupportEvaluatorProvidesAdapter extends ProvidesBinding<PlaybackSupportEvaluator> implements Provider<PlaybackSupportEvaluator> {
        private final MediaCodecModule_Dagger module;
        private Binding<MediaCodecPlaybackSupportEvaluator> evaluator;

        public ProvidePlaybackSupportEvaluatorProvidesAdapter(MediaCodecModule_Dagger module) {
            super("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", false, "com.amazon.avod.playback.renderer.guice.MediaCodecModule_Dagger", "providePlaybackSupportEvaluator");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Requesting the concrete evaluator type means this provider depends on whatever
            // binding the graph holds for MediaCodecPlaybackSupportEvaluator.
            evaluator = (Binding<MediaCodecPlaybackSupportEvaluator>) linker.requestBinding("com.amazon.avod.media.playback.support.MediaCodecPlaybackSupportEvaluator", MediaCodecModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Declaring the evaluator binding lets the graph link and validate it before this
            // provider is called.
            getBindings.add(evaluator);
        }

        @Override
        public PlaybackSupportEvaluator get() {
            // Each call takes a fresh instance from the evaluator binding unless that binding is
            // scoped, because this binding itself is unscoped.
            return module.providePlaybackSupportEvaluator(evaluator.get());
        }
    }
}
