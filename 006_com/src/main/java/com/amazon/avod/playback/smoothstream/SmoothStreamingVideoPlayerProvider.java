/*
 * Builds a new SmoothStreamingVideoPlayer, with its own set of per-playback collaborators, each
 * time get is called. Long-lived services arrive once through the injected constructor and are
 * kept in fields. The constructor also builds one diagnostics controller factory from the shared
 * context and the playback config. get creates a fresh event transport and wires it into the
 * diagnostics collector, bitrate change adapter, URL policy manager, playback engine provider,
 * lifecycle state machine and the player itself. All parts of one player therefore use the same
 * transport, while separate players each get their own.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.internal.playback.smoothstream.fsm.PlayerLifecycleStateMachine;
import com.amazon.avod.media.internal.playback.smoothstream.fsm.VideoPlaybackEngineProvider;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollectorProvider;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticsControllerProvider;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates players for Smooth streaming (instances of {@link SmoothStreamingVideoPlayer}).
 */
public class SmoothStreamingVideoPlayerProvider implements Provider<SmoothStreamingVideoPlayer> {

    /**
     * Name passed to the wake lock factory for every player's screen lock.
     */
    public static final String SCREEN_LOCK_NAME = "VideoPlayerScreenWakeLock";

    /**
     * Read from the config singleton rather than injected. The same config feeds the diagnostics
     * controller factory and each new diagnostic collector.
     */
    private final SmoothStreamingPlaybackConfig mSmoothPlaybackConfig;
    private final ContentSessionFactory mContentManager;
    private final MediaSystemSharedContext mSharedContext;
    private final MediaProfiler mProfiler;
    private final PowerManagementLockFactory mLockFactory;
    private final BaseDrmSystem mDrmSystem;
    /**
     * Built once in the constructor and reused for every player; only the collector handed to
     * newController differs from one player to the next.
     */
    private final DiagnosticsControllerProvider mDiagControllerFactory;
    private final DownloadQueueManager mDownloadManager;
    private final VideoCacheManager mCacheManager;
    private final DownloadService mDownloadService;
    private final DataConnection mDataConnection;

    /**
     * Held as providers so each get call asks them for the reporter and URL fetcher. The renderer
     * provider is not called here but passed on to the playback engine provider.
     */
    private final Provider<SmoothStreamingVideoPresentationEventReporter> mReporterProvider;
    private final Provider<VideoRenderer> mRendererProvider;
    private final Provider<ContentUrlFetcher> mUrlFetcherProvider;

    private final PlaybackSupportEvaluator mPlaybackEvaluator;

    @Inject
    // CHECKSTYLE:OFF HiddenField
    SmoothStreamingVideoPlayerProvider(final MediaSystemSharedContext sharedContext,
                                       final ContentSessionFactory contentManager,
                                       final DownloadQueueManager downloadManager,
                                       final MediaProfiler profiler,
                                       final PowerManagementLockFactory lockFactory,
                                       final BaseDrmSystem drmSystem,
                                       final VideoCacheManager cacheManager,
                                       final DownloadService downloadService,
                                       final DataConnection dataConnection,
                                       final Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider,
                                       final Provider<VideoRenderer> rendererProvider,
                                       final Provider<ContentUrlFetcher> urlFetcherProvider,
                                       final PlaybackSupportEvaluator playbackEvaluator) {

        mSharedContext = sharedContext;
        mContentManager = contentManager;
        mDownloadManager = downloadManager;
        // Assigned before the diagnostics controller factory is built below, because that step
        // reads this field.
        mSmoothPlaybackConfig = SmoothStreamingPlaybackConfig.INSTANCE;
        mProfiler = profiler;
        mDrmSystem = drmSystem;
        mRendererProvider = rendererProvider;
        mDiagControllerFactory = new DiagnosticsControllerProvider(mSmoothPlaybackConfig,
                sharedContext.getAppContext(), sharedContext.getDeviceConfiguration());
        mCacheManager = cacheManager;
        mDownloadService = downloadService;
        mLockFactory = lockFactory;
        mReporterProvider = reporterProvider;
        mDataConnection = dataConnection;
        mUrlFetcherProvider = urlFetcherProvider;
        mPlaybackEvaluator = playbackEvaluator;
    }

    // CHECKSTYLE:ON HiddenField

    /** {@inheritDoc} */
    @Override
    public SmoothStreamingVideoPlayer get() {
        // One transport per player. Every collaborator built below that takes a transport receives
        // this same instance, and so does the returned player.
        final PlaybackEventTransport playbackEventTransport = new PlaybackEventTransport();

        final PlaybackListenerProxy proxy = new PlaybackListenerProxy();
        final DiagnosticDataCollector collector = new DiagnosticDataCollectorProvider(
                mSmoothPlaybackConfig, playbackEventTransport).newCollector();
        // The collector built just above is shared by this controller and by the lifecycle state
        // machine.
        final DiagnosticsController controller = mDiagControllerFactory.newController(collector);
        final SmoothStreamingBitrateChangeAdapter changeAdapter =
                new SmoothStreamingBitrateChangeAdapter(playbackEventTransport);

        final AVODContentUrlPolicyManager urlPolicyManager =
                new AVODContentUrlPolicyManager(mUrlFetcherProvider.get(), playbackEventTransport, mCacheManager);

        // Fetched once so that the state machine and the returned player hold the same reporter
        // object.
        final SmoothStreamingVideoPresentationEventReporter reporter = mReporterProvider.get();
        // The state machine receives this provider rather than an engine. The provider itself is
        // given this player's transport, the renderer provider and the injected services.
        final Provider<VideoPlaybackEngine> playbackProvider = new VideoPlaybackEngineProvider(
                mDownloadManager, mProfiler, mDrmSystem, mDataConnection, mRendererProvider, mPlaybackEvaluator, playbackEventTransport);

        // Runs on the shared executor service and receives most of the per-player objects built
        // above, together with the injected services.
        final PlayerLifecycleStateMachine session = new PlayerLifecycleStateMachine(mSharedContext.getExecutorService(),
                mContentManager, mDownloadManager, mProfiler, playbackProvider, playbackEventTransport, collector,
                changeAdapter, urlPolicyManager, mCacheManager, mDownloadService, reporter, mPlaybackEvaluator);
        final TimelineUtils timelineUtils = new TimelineUtils();
        // A new screen wake lock is created for each player, and the player receives both this
        // lock and the factory itself.
        final PowerManagementLockFactory.PowerManagementLock screenLock = mLockFactory.newScreenWakeLock(SCREEN_LOCK_NAME);

        return new SmoothStreamingVideoPlayer(playbackEventTransport, proxy, controller, session, screenLock, mLockFactory, reporter, timelineUtils);
    }
}
