/*
 * Registers the three provider methods of SmoothStreamingModule_Dagger with Dagger's binding
 * graph: one plain binding for the presentation event reporter, plus one contribution each to the
 * set of presentation factories and the set of media components. Each nested adapter follows the
 * same call order: attach looks up its single dependency by key, getDependencies reports it for
 * graph validation, and get builds the value by passing that dependency to the module method. The
 * binding field stays null until attach has run, so get must not be called earlier.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.guice.ContentModule_Dagger;
import com.amazon.avod.drm.DrmModule_Dagger;
import com.amazon.avod.media.contentcache.ContentCachingModule_Dagger;
import com.amazon.avod.media.download.DownloadModule_Dagger;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.guice.ContentOverrideModule_Dagger;
import com.amazon.avod.media.guice.MediaModule_Dagger;
import com.amazon.avod.media.guice.MediaOverrideModule_Dagger;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qos.QoSModule_Dagger;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter;
import com.amazon.avod.qos.SmoothStreamingQosManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger module adapter for SmoothStreamingModule_Dagger.
 */
public final class SmoothStreamingModule_Dagger$$ModuleAdapter extends ModuleAdapter<SmoothStreamingModule_Dagger> {
    /**
     * Both arrays are empty, so this module asks for no member injection and no static injection;
     * it only supplies bindings.
     */
    private static final String[] INJECTS = { };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    /**
     * These modules are pulled into the graph together with this one, so the dependencies
     * requested below can be resolved from them.
     */
    private static final Class<?>[] INCLUDES = {
        QoSModule_Dagger.class,
        DrmModule_Dagger.class,
        DownloadModule_Dagger.class,
        MediaModule_Dagger.class,
        MediaOverrideModule_Dagger.class,
        ContentModule_Dagger.class,
        ContentOverrideModule_Dagger.class,
        ContentCachingModule_Dagger.class,
    };

    public SmoothStreamingModule_Dagger$$ModuleAdapter() {
        // In Dagger's ModuleAdapter order, the arguments are: no override of other bindings, the
        // includes above, not complete on its own, and marked as a library so unused bindings are
        // not reported.
        super(SmoothStreamingModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public SmoothStreamingModule_Dagger newModule() {
        return new SmoothStreamingModule_Dagger();
    }

    @Override
    public void getBindings(BindingsGroup map, SmoothStreamingModule_Dagger module) {
        // The string key must match the fully qualified type name exactly, since Dagger resolves
        // bindings by this text.
        map.contributeProvidesBinding("com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter", new ProvideVideoPresentationEventReporterProvidesAdapter(module));
        // SetBinding.add contributes one element to a set keyed by Set<...>, so other modules can
        // add to the same set without conflict.
        SetBinding.add(map, "java.util.Set<com.amazon.avod.media.playback.VideoPresentationFactory>", new ProvideSmoothStreamingVideoPresentationFactoryProvidesAdapter(module));
        SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideQOSManagerProvidesAdapter(module));
    }

    /**
     * A provides methods implementation for
     *
     *      com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger.provideVideoPresentationEventReporter()
     *
     * injected by Dagger.
     */
    public static final class ProvideVideoPresentationEventReporterProvidesAdapter extends ProvidesBinding<VideoPresentationEventReporter> implements Provider<VideoPresentationEventReporter> {
        private final SmoothStreamingModule_Dagger module;

        private Binding<SimpleVideoPresentationEventReporter> reporter;

        public ProvideVideoPresentationEventReporterProvidesAdapter(SmoothStreamingModule_Dagger module) {
            // The false argument means not a singleton: every get call runs the module's provide
            // method again.
            super("com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter", false, "com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger", "provideVideoPresentationEventReporter");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The unchecked cast relies on the requested key naming the same type as the field;
            // requiredBy and the class loader are used for lookup and error messages.
            reporter = (Binding<SimpleVideoPresentationEventReporter>) linker.requestBinding("com.amazon.avod.qos.SimpleVideoPresentationEventReporter", SmoothStreamingModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reporting the dependency lets the linker check that it exists before any get call.
            getBindings.add(reporter);
        }

        @Override
        public VideoPresentationEventReporter get() {
            // Delegates construction to the module, handing in the resolved reporter; the module
            // chooses what is returned.
            return module.provideVideoPresentationEventReporter(reporter.get());
        }
    }

    /**
     * A provides methods implementation for
     *
     *      com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger.provideSmoothStreamingVideoPresentationFactory()
     *
     * injected by Dagger.
     */
    public static final class ProvideSmoothStreamingVideoPresentationFactoryProvidesAdapter extends ProvidesBinding<VideoPresentationFactory> implements Provider<VideoPresentationFactory> {
        private final SmoothStreamingModule_Dagger module;

        private Binding<SmoothStreamingVideoPresentationFactory> factory;

        public ProvideSmoothStreamingVideoPresentationFactoryProvidesAdapter(SmoothStreamingModule_Dagger module) {
            super("com.amazon.avod.media.playback.VideoPresentationFactory", false, "com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger", "provideSmoothStreamingVideoPresentationFactory");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The concrete factory is resolved here; the module exposes it in the set under the
            // VideoPresentationFactory element type.
            factory = (Binding<SmoothStreamingVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.playback.smoothstream.SmoothStreamingVideoPresentationFactory", SmoothStreamingModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(factory);
        }

        @Override
        public VideoPresentationFactory get() {
            // Each call yields one set element, built from a freshly fetched factory binding
            // value.
            return module.provideSmoothStreamingVideoPresentationFactory(factory.get());
        }
    }

    /**
     * A provides methods implementation for
     *
     *      com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger.provideQOSManager()
     *
     * injected by Dagger.
     */
    public static final class ProvideQOSManagerProvidesAdapter extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
        private final SmoothStreamingModule_Dagger module;

        private Binding<SmoothStreamingQosManager> manager;

        public ProvideQOSManagerProvidesAdapter(SmoothStreamingModule_Dagger module) {
            super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger", "provideQOSManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The QoS manager comes from one of the included modules and is added to the
            // MediaComponent set.
            manager = (Binding<SmoothStreamingQosManager>) linker.requestBinding("com.amazon.avod.qos.SmoothStreamingQosManager", SmoothStreamingModule_Dagger.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(manager);
        }

        @Override
        public MediaComponent get() {
            // Returns the module's MediaComponent built from the resolved manager.
            return module.provideQOSManager(manager.get());
        }
    }
}
