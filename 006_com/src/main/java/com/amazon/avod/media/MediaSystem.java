/*
 * Builds one Dagger object graph from a base module and the first rendering module that can be
 * created out of three fallbacks, then initializes the shared context and every injected
 * component. initialize may run only once. A latch is released when its main steps end, whether
 * they succeeded or failed, and getComponent waits on that latch before reading the graph. After
 * the latch is released, the outcome is reported through an event reporter taken from the graph,
 * and any stored failure is then rethrown as IllegalStateException.
 */
package com.amazon.avod.media;

import android.content.Context;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.MediaSystemLoadReporter;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import dagger.ObjectGraph;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Public API for all of media.
 */
@MediaApi
@Singleton
public final class MediaSystem {

    @VisibleForTesting
    static final String BASE_MEDIA_MODULE_NAME = "com.amazon.avod.playback.smoothstream.SmoothStreamingModule_Dagger";

    /*
     * Preferred rendering module. If it cannot be instantiated, the MediaCodec module is tried next.
     */
    @VisibleForTesting
    static final String HARDWARE_MEDIA_MODULE_NAME = "com.amazon.avod.playback.renderer.guice.OMXILModule_Dagger";

    /*
     * This is a secondary rendering module that will be loaded if the module specified in
     * HARDWARE_MEDIA_MODULE_NAME cannot be instantiated.  If both
     * are missing, the final rendering module will be used.
     */
    @VisibleForTesting
    static final String MEDIA_CODEC_MODULE_NAME = "com.amazon.avod.playback.renderer.guice.MediaCodecModule_Dagger";

    /*
     * Software rendering module, the last fallback when neither the hardware nor the MediaCodec
     * rendering module can be instantiated.
     */
    @VisibleForTesting
    static final String SOFTWARE_MEDIA_MODULE_NAME = "com.amazon.avod.playback.renderer.guice.VisualOnRendererModule_Dagger";

    /**
     * Filled by mMediaObjectGraph.inject(this) during initialize; each member is initialized in
     * the set's iteration order.
     */
    @Inject
    Set<MediaComponent> mComponents;

    /**
     * Stays null if module or graph creation fails, so a later getComponent call throws instead of
     * returning a component.
     */
    private ObjectGraph mMediaObjectGraph;

    private MediaSystemSharedContext mSharedContext;

    /**
     * Set on the first initialize call and never cleared, so a second call throws, and
     * getComponent uses it to refuse calls made before initialize.
     */
    private final AtomicBoolean mInitializeInvoked = new AtomicBoolean(false);
    private final DaggerObjectFactory mObjectGraphFactory;
    /**
     * Counted down exactly once, after the main steps of initialize, so threads waiting in
     * getComponent do not read the graph before it is assigned.
     */
    private final CountDownLatch mInitializationLatch;

    /**
     * Trace names for the three timed phases of initialize.
     */
    private static class ProfilerTags {
        private static final String CLASS_PREFIX = "MediaSystem";

        public static final String CREATE_OBJECT_GRAPH = CLASS_PREFIX + ".createObjectGraph";
        public static final String INJECT_MEMBERS = CLASS_PREFIX + ".injectMembers";
        public static final String INITIALIZE_COMPONENTS = CLASS_PREFIX + ".initializeComponents";
    }

    @Nonnull
    public static MediaSystem getInstance() {
        // The nested holder class is loaded on the first getInstance call, which creates the
        // single instance lazily.
        return Holder.INSTANCE;
    }

    /**
     * Use this only for testing.
     */
    @VisibleForTesting
    MediaSystem(@Nonnull final DaggerObjectFactory factory, final CountDownLatch initLatch) {
        mObjectGraphFactory = factory;
        mInitializationLatch = initLatch;
    }

    /**
     * Use getInstance() instead, unless you're doing dependency injection.
     */
    /*package*/ MediaSystem() {
        // Used by Holder and by the generated injector; a latch count of 1 means a single
        // countDown releases every waiter.
        this(new DaggerObjectFactory(), new CountDownLatch(1));
    }

    /**
     * Initializes the media system. This must be called once before {@link #getComponent(Class)}.
     */
    public void initialize(@Nonnull final Context appContext) {
        Preconditions.checkNotNull(appContext);
        // getAndSet checks and marks in one atomic step, so if two threads call at once only one
        // proceeds.
        if (mInitializeInvoked.getAndSet(true)) {
            throw new IllegalStateException("MediaSystem should be initialized exactly once.");
        }

        Exception storedInitializationException = null;
        PlaybackSupportEvaluator playbackEvaluator = null;
        EventReporterFactory eventReporterFactory = null;
        try {
            // newModule returns null when the class is missing or cannot be instantiated;
            // checkState turns that into an IllegalStateException, which the catch below stores.
            final Object baseModule = mObjectGraphFactory.newModule(BASE_MEDIA_MODULE_NAME);
            Preconditions.checkState(baseModule != null, "Failed to create base module %s", BASE_MEDIA_MODULE_NAME);

            // Modules are tried in a fixed order: hardware, then MediaCodec, then software. For
            // example, if the hardware class is missing but the MediaCodec class loads, MediaCodec
            // is used and software is never tried.
            Object renderingModule = mObjectGraphFactory.newModule(HARDWARE_MEDIA_MODULE_NAME);
            if (renderingModule == null) {
                DLog.logf("Could not create hardware module %s, reverting to MediaCodec rendering.",
                        HARDWARE_MEDIA_MODULE_NAME);
                renderingModule = mObjectGraphFactory.newModule(MEDIA_CODEC_MODULE_NAME);
                if (renderingModule == null) {
                    DLog.logf("Could not create MediaCodec module %s, reverting to software.",
                            MEDIA_CODEC_MODULE_NAME);
                    renderingModule = mObjectGraphFactory.newModule(SOFTWARE_MEDIA_MODULE_NAME);
                }
            }
            Preconditions.checkState(renderingModule != null, "Failed to create rendering module %s, %s, or %s",
                    HARDWARE_MEDIA_MODULE_NAME, MEDIA_CODEC_MODULE_NAME, SOFTWARE_MEDIA_MODULE_NAME);

            {
                Profiler.beginTrace(ProfilerTags.CREATE_OBJECT_GRAPH, 2);
                mMediaObjectGraph = mObjectGraphFactory.newObjectGraph(
                        baseModule, renderingModule);
                Profiler.endTrace(ProfilerTags.CREATE_OBJECT_GRAPH, 2);
            }

            {
                Profiler.beginTrace(ProfilerTags.INJECT_MEMBERS, 2);
                // The shared context is fetched and given the app context before inject(this)
                // fills mComponents and before any component's initialize runs.
                mSharedContext = mMediaObjectGraph.get(MediaSystemSharedContext.class);
                mSharedContext.initialize(appContext);
                mMediaObjectGraph.inject(this);
                Profiler.endTrace(ProfilerTags.INJECT_MEMBERS, 2);
            }

            {
                Profiler.beginTrace(ProfilerTags.INITIALIZE_COMPONENTS, 2);
                // If one component throws, the loop stops, the rest stay uninitialized, and the
                // exception is stored below.
                for (final MediaComponent component : mComponents) {
                    DLog.logf("Initializing media component %s", component.getClass().getSimpleName());
                    component.initialize();
                }
                Profiler.endTrace(ProfilerTags.INITIALIZE_COMPONENTS, 2);
            }
        } catch (final Exception e) {
            DLog.error("Failed to initialize the media system: ", e);
            // Stored instead of rethrown so the latch release and the load report below still
            // happen.
            storedInitializationException = e;
        }

        // Released even on failure, otherwise getComponent callers would block forever.
        mInitializationLatch.countDown();

        // Components are fetched separately so the load result can still be reported
        // when initialization above has failed.
        try {
            // getComponent is safe to call here because the latch is already released, so it does
            // not wait; a failure in it is caught so reporting is skipped, not fatal.
            playbackEvaluator = getComponent(PlaybackSupportEvaluator.class);
            eventReporterFactory = getComponent(EventReporterFactory.class);
        } catch (final Exception innerException) {
            DLog.error("Failed to get media system components: ", innerException);
        }
        if (eventReporterFactory != null) {
            // A random UUID gives each initialization report its own session id.
            final String sessionId = String.format("MediaSystemInitialization_%s",
                    UUID.randomUUID().toString());

            final MediaSystemLoadReporter loadReporter =
                    new MediaSystemLoadReporter(eventReporterFactory, sessionId);

            // A stored failure takes precedence over the success metric.
            if (storedInitializationException != null) {
                loadReporter.reportLoadError(storedInitializationException);
            } else if (playbackEvaluator != null) {
                loadReporter.reportLoadMetric(playbackEvaluator);
            } else {
                DLog.error("Failed to load the playback evaluator");
            }
        } else {
            DLog.error("Failed to load the event reporter");
        }

        if (storedInitializationException != null) {
            // Rethrown only after reporting, with the original exception kept as the cause.
            throw new IllegalStateException(storedInitializationException);
        }
    }

    /**
     * Fetch a media component. Must be called after {@link #initialize(Context)}.
     */
    @Nonnull
    public <T> T getComponent(@Nonnull final Class<T> clazz) {
        Preconditions.checkState(mInitializeInvoked.get(), "Cannot be called before initialize()");
        // Only classes annotated with MediaApi may be fetched; any other class fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(clazz.getAnnotation(MediaApi.class) != null,
                "Class %s is not part of the media API and cannot be retrieved through getComponent",
                clazz.getSimpleName());

        // Waits, ignoring interrupts, until initialize releases the latch; a call from another
        // thread made while initialize is running blocks here.
        Uninterruptibles.awaitUninterruptibly(mInitializationLatch);

        return mMediaObjectGraph.get(clazz);
    }

    private static class Holder {
        private static MediaSystem INSTANCE = new MediaSystem();
    }

    @VisibleForTesting
    static class DaggerObjectFactory {
        /**
         * Returns null when the class cannot be loaded or when its first public constructor cannot
         * be invoked with no arguments, including when the class has no public constructor at all,
         * since that array access fails inside the try.
         */
        public Object newModule(final String moduleClassName) {
            Class<?> moduleClass = null;

            try {
                moduleClass = Class.forName(moduleClassName);
            } catch (final ClassNotFoundException ignored) {
                return null;
            }

            Object module = null;

            try {
                //@formatter:off
                module = moduleClass
                         .getConstructors()[0]
                         .newInstance();
                //@formatter:on
            } catch (final Exception ignored) { }

            return module;
        }

        public ObjectGraph newObjectGraph(final Object baseModule,
                final Object rendererModule) {
            // Both modules feed one graph, so bindings from the base module and the chosen
            // renderer resolve together.
            return ObjectGraph.create(baseModule, rendererModule);
        }
    }
}
