/*
 * Creates DownloadServiceDownloadTracker instances that all share one set of collaborators. These
 * are the download service, the executor, the content store and the playback config, along with a
 * fragment validator, exception utils and prioritization utils built once in the constructor. Each
 * call supplies only the session context, the controller and a scheduled executor. The tracker is
 * initialized with these before it is returned.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

class DownloadTrackerFactory {

    private final SmoothStreamingContentStore mContentStore;
    private final DownloadService mDownloadService;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final ExecutorService mExecutor;
    private final FragmentValidator mValidator;
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;

    public DownloadTrackerFactory(final DownloadService downloadService,
                                  final ExecutorService executor,
                                  final FragmentParser fragmentParser,
                                  final SmoothStreamingPlaybackConfig playbackConfig,
                                  final SmoothStreamingContentStore contentStore) {
        mContentStore = contentStore;
        mDownloadService = downloadService;
        mPlaybackConfig = playbackConfig;
        mExecutor = executor;
        // Built once from the parser and config, then handed to every tracker this factory
        // creates.
        mValidator = new FragmentValidator(fragmentParser, playbackConfig);
        mExceptionUtils = new SmoothStreamingDownloadExceptionUtils();
        mPrioritizationUtils = new SmoothStreamingRequestPrioritizationUtils();
    }

    /**
     * Every call returns a new tracker. Only the context, the controller and the scheduled
     * executor vary from call to call.
     */
    public DownloadServiceDownloadTracker newDownloadTracker(final ContentSessionContext context,
                                                             final FragmentDownloadController controller,
                                                             final ScheduledExecutorService scheduledExecutor) {
        final DownloadServiceDownloadTracker handler =
                new DownloadServiceDownloadTracker(mDownloadService,
                                                   mExecutor,
                                                   mValidator,
                                                   mContentStore,
                                                   mExceptionUtils,
                                                   mPrioritizationUtils,
                                                   mPlaybackConfig,
                                                   scheduledExecutor);
        // Bound to its context and controller before it is returned, so callers never receive an
        // uninitialized tracker.
        handler.initialize(context, controller);
        return handler;
    }
}
