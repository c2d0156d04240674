/*
 * Bundles the collaborators that the lifecycle states call into, so that
 * PlayerLifecycleStateMachine can build one instance and hand it to all four states. The
 * constructor stores each argument in a final field, and each getter returns that field unchanged,
 * so nothing here is created lazily or checked for null. States read what they need while entering
 * or exiting. ActiveState uses the download manager, download service, event transport, executor,
 * URL policy manager and event reporter, and the base state uses the profiler and the event
 * transport.
 */
package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * Dependencies that are injected direct dependencies to implementations of {@link PlayerLifecycleState}.
 *
 */
class PlayerLifecycleStateDependencies {

    /* Bitrate change adapter is responsible for rate adaptation. */
    private final SmoothStreamingBitrateChangeAdapter mBitrateChangeAdapter;

    /* External services */
    private final ContentSessionFactory mContentSessionFactory;
    private final DiagnosticDataCollector mDataCollector;
    private final DownloadManager mDownloadManager;
    /**
     * ActiveState runs the playback-rights validation as a task on this executor so it does not
     * block the transition. The public PlayerLifecycleStateMachine constructor queues its triggers
     * on a separate executor that it creates itself.
     */
    private final ExecutorService mExecutor;
    /**
     * The base state wraps every state entry in a start/stop pair keyed by the state class name,
     * for example "ActiveState.onEnter()".
     */
    private final MediaProfiler mProfiler;
    /**
     * Held as a provider rather than as an engine, so callers decide when to obtain an engine.
     */
    private final Provider<VideoPlaybackEngine> mPlaybackProvider;
    /**
     * ActiveState registers itself on this transport on entry, so its Subscribe handlers receive
     * events, and unregisters on exit. handleError posts a FatalPlaybackErrorEvent here before
     * triggering teardown.
     */
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final AVODContentUrlPolicyManager mContentUrlPolicyManager;
    private final VideoCacheManager mCacheManager;
    private final DownloadService mDownloadService;
    private final SmoothStreamingVideoPresentationEventReporter mEventReporter;
    private final PlaybackSupportEvaluator mPlaybackEvaluator;

    /**
     * The parameter order differs from the field order. PlayerLifecycleStateMachine passes its
     * arguments in this parameter order.
     */
    public PlayerLifecycleStateDependencies(ExecutorService executor,
            ContentSessionFactory contentSessionFactory,
            DownloadManager downloadManager,
            MediaProfiler profiler,
            Provider<VideoPlaybackEngine> playbackProvider,
            PlaybackEventTransport playbackEventTransport,
            DiagnosticDataCollector dataCollector,
            SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter,
            AVODContentUrlPolicyManager contentUrlPolicyManager,
            VideoCacheManager cacheManager,
            DownloadService downloadService,
            SmoothStreamingVideoPresentationEventReporter eventReporter,
            PlaybackSupportEvaluator playbackEvaluator) {
        mPlaybackProvider = playbackProvider;
        mContentSessionFactory = contentSessionFactory;
        mBitrateChangeAdapter = bitrateChangeAdapter;
        mPlaybackEventTransport = playbackEventTransport;
        mExecutor = executor;
        mDataCollector = dataCollector;
        mContentUrlPolicyManager = contentUrlPolicyManager;
        mDownloadManager = downloadManager;
        mProfiler = profiler;
        mCacheManager = cacheManager;
        mDownloadService = downloadService;
        mEventReporter = eventReporter;
        mPlaybackEvaluator = playbackEvaluator;
    }

    public SmoothStreamingBitrateChangeAdapter getBitrateChangeAdapter() {
        return mBitrateChangeAdapter;
    }

    public ContentSessionFactory getContentSessionFactory() {
        return mContentSessionFactory;
    }

    public DiagnosticDataCollector getDataCollector() {
        return mDataCollector;
    }

    /**
     * On activation, ActiveState pauses downloads through this manager and keeps the returned
     * token in the context.
     */
    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public PlaybackEventTransport getPlaybackEventTransport() {
        return mPlaybackEventTransport;
    }

    public MediaProfiler getProfiler() {
        return mProfiler;
    }

    /**
     * ActiveState calls validate on this object after playback starts. A MediaException from that
     * call leads to handleError, which tears the player down.
     */
    public AVODContentUrlPolicyManager getContentUrlPolicyManager() {
        return mContentUrlPolicyManager;
    }

    public VideoCacheManager getCacheManager() {
        return mCacheManager;
    }

    public DownloadService getDownloadService() {
        return mDownloadService;
    }

    /**
     * Supplies the user watch session id that ActiveState passes into the rights validation.
     */
    public SmoothStreamingVideoPresentationEventReporter getEventReporter() {
        return mEventReporter;
    }

    public PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        return mPlaybackEvaluator;
    }

    /**
     * Returns the provider itself, not an engine.
     */
    public Provider<VideoPlaybackEngine> getVideoPlaybackEngineProvider() {
        return mPlaybackProvider;
    }

}
