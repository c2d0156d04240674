package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Downloads fragment for a single DL task using the DownloadService. This class is responsible
 * for the retry logic. The Download queue is managed by
 * {@link ConcurrentFragmentDownloader}.
 *
 */
class DownloadServiceDownloadTracker implements DownloadListener {
    protected ContentSessionContext mContext;
    protected FragmentDownloadController mDownloadController;
    protected SmoothStreamingLazyFragmentRequest mRequest;
    private TimeSpan mRetryDelayBackoff;

    // Setup class state flag
    protected boolean mIsCancelled = false;

    // Initialize retry info
    private int mTryCount = 0;
    /**
     * Time is summed over every try of this fragment and is reported as the download duration on
     * success.
     */
    private TimeSpan mAggregateTime = TimeSpan.ZERO;

    /**
     * This lock guards mIsCancelled and mRequest so that cancel() cannot interleave with
     * submitting a request or scheduling a retry.
     */
    private final Object mStateMutex = new Object();

    // Download related services
    private final SmoothStreamingContentStore mContentStore;
    private final DownloadService mDownloadService;
    protected final ExecutorService mExecutor;
    private final FragmentValidator mValidator;
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;

    // Config references
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final TimeSpan mMaximumRetryDelay;

    private final ScheduledExecutorService mScheduledRetryExecutor;

    DownloadServiceDownloadTracker(final DownloadService downloadService,
                                   final ExecutorService executor,
                                   final FragmentValidator fragmentValidator,
                                   final SmoothStreamingContentStore contentStore,
                                   final SmoothStreamingDownloadExceptionUtils exceptionUtils,
                                   final SmoothStreamingRequestPrioritizationUtils prioritizationUtils,
                                   final SmoothStreamingPlaybackConfig playbackConfig,
                                   final ScheduledExecutorService scheduledExecutor) {
        mContentStore = contentStore;
        mDownloadService = downloadService;
        mExecutor = executor;
        mValidator = fragmentValidator;
        mExceptionUtils = exceptionUtils;
        mPrioritizationUtils = prioritizationUtils;
        mPlaybackConfig = playbackConfig;
        mMaximumRetryDelay = mPlaybackConfig.getMaximumRetryDelay();
        mScheduledRetryExecutor = scheduledExecutor;
    }

    /**
     * Pass initialization parameters
     */
    public void initialize(@Nonnull final ContentSessionContext context, @Nonnull final FragmentDownloadController controller) {
        mContext = context;
        mDownloadController = controller;
        // initialize must run before download(). The retry backoff depends on the session type.
        mRetryDelayBackoff = mPlaybackConfig.getRetryDelayBackoff(context.getSessionType());
    }

    /**
     * Start download for specified fragment
     */
    protected void download(@Nonnull final SmoothStreamingURI targetUri) {
        final SmoothStreamingURI cachedUri = checkCache(targetUri);

        if (cachedUri != null) {
            /*
            The request we wanted to download was already in the cache. Notify the download controller
            that we are done so they can schedule another download (otherwise a download here, doesn't
            have any net effect, as no new download is kicked off and this one is marked as done, so it
            would be as if we have a pending download request with no download requested for it.
            */

            // Submit notification to allow other threads to complete their work (as this was invoked on the calling thread)
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // download() is called from inside the controller's request loop. Calling this
                    // inline would re-enter that loop and remove the entry it just added.
                    mDownloadController.notifyDownloadSuccess(cachedUri);
                }
            });

        } else {
            // The requested URI is not in the cache, submit for download.
            queueDownload(targetUri, 0);
        }
    }

    public void cancel() {
        synchronized (mStateMutex) {
            // The flag is set under the lock before cancelling, so any retry that fires later
            // finds it in queueDownload and submits nothing.
            mIsCancelled = true;
            // Cancel if already outstanding request
            if (mRequest != null) {
                mDownloadService.cancelDownloadRequest(mRequest);
            }
        }
    }

    @Override
    public void onSuccess(@Nonnull final DownloadRequest request, @Nonnull final DownloadStatistics stats) {
        // mRequest is replaced on every try, so callbacks from an earlier request fail this check.
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        // Record time spent and increment retry counter
        mAggregateTime = TimeSpan.add(mAggregateTime, stats.getTotalTime());
        // The count includes this try, so a first-try success reports 1.
        ++mTryCount;
        mDownloadController.onSuccess(
                mRequest.getAdjustedUri(),
                mTryCount,
                mAggregateTime,
                (int)stats.getBytesSaved(),
                (int)stats.getThroughput());
    }

    @Override
    public void onFailure(@Nonnull final DownloadRequest request, @Nonnull final Exception failureCause,
                          @Nonnull final DownloadStatistics stats) {
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        // Record time spent and increment retry counter
        mAggregateTime = TimeSpan.add(mAggregateTime, stats.getTotalTime());
        ++mTryCount;

        // The controller hears about the failure before the retry is scheduled. Its
        // cancelRequestsAfter keeps this tracker because its own index is not greater.
        mDownloadController.onFailure(
                mRequest.getAdjustedUri(),
                mRequest.getManifestUrl(),
                translateException(failureCause, stats),
                mTryCount,
                (int) stats.getBandwidth());

        // Compute delay as linear backoff based on number of tries, capped at the maximum retry delay
        final long waitTimeMilliseconds = Math.min(
                (mRetryDelayBackoff.getTotalMilliseconds() * mTryCount),
                mMaximumRetryDelay.getTotalMilliseconds());

        synchronized (mStateMutex) {
            // Check if task was cancelled since download finished
            if (!mIsCancelled) {
                // Schedule retry after the computed delay
                mScheduledRetryExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Queue the download task with the incremented try count
                        queueDownload(mRequest.getAdjustedUri(), mTryCount);
                    }
                }, waitTimeMilliseconds, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onCancel(@Nonnull final DownloadRequest request) {
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        // Cancellation is expected only after cancel(), so any other cancel trips this check.
        Preconditions.checkState(mIsCancelled, "Shouldn't get cancelled unless we requested it!");
    }

    /**
     * Check if there is a suitable quality already downloaded and return that or null if none yet
     */
    @Nullable
    protected SmoothStreamingURI checkCache(@Nonnull final SmoothStreamingURI uri) {
        // If reading the best quality fails, this falls through to null and the fragment is
        // downloaded again.
        if (mContentStore.isAnyFragmentAvailable(mContext, uri)) {
            try {
                return mContentStore.getBestQualityAvailable(mContext, uri);
            } catch (final ContentException e) {
                DLog.warnf("Failed to get existing fragment quality...");
                // We should queue this up for download anyway....
            }
        }
        return null;
    }

    /**
     * Queue for download on the download service
     */
    protected void queueDownload(@Nonnull final SmoothStreamingURI uri, final int tryCount) {
        synchronized (mStateMutex) {
            if (!mIsCancelled) {
                // Each try gets a new request object. The old one stops being mRequest, so its
                // late callbacks fail the equals check.
                mRequest = new SmoothStreamingLazyFragmentRequest(
                        mValidator,
                        mContentStore,
                        mPrioritizationUtils);
                mRequest.initialize(mContext, uri, tryCount, mDownloadController, this);
                mDownloadService.submitDownloadRequest(mRequest);
            }
        }
    }

    /**
     * Map exception from the download service into a CE that is recognized by the content stack
     */
    protected ContentException translateException(final Exception failureCause, final DownloadStatistics statistics) {
        final ContentException ce;
        // Timeouts carry the bytes received and the download time in the message. All other
        // failures are translated by mExceptionUtils.
        if (failureCause instanceof TimeoutException) {
            // Create slightly enhanced ContentException for time out, to get more info
            ce = new ContentException(
                    ContentException.ContentError.NETWORK_ERROR,
                    String.format("Fragment %s timed out (got %s bytes in %s).", mRequest.getAdjustedUri(), statistics.getBytesDownloaded(), statistics.getDownloadTime()),
                    failureCause);
        } else {
            // Translate other exceptions to CE
            ce = mExceptionUtils.translateException(failureCause);
        }
        return ce;
    }
}
