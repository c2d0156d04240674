/*
 * Adapts one stream's concurrent downloader, reader state and size estimator to the DownloadTask
 * interface. Size and time queries pass straight to the estimator. requestFragment polls the
 * reader state and, between tries, waits on a private monitor that the registered observer wakes
 * on every stream state change, each wait capped by mMaxWaitTime. A synchronized lifecycle
 * (NOT_STARTED, then RUNNING and PAUSED in either order, then SHUTDOWN) starts and stops the
 * downloader, and requestFragment gives null once the task is neither RUNNING nor PAUSED. The
 * chunk expected next is tracked, so a request for any other chunk is first reported to the reader
 * state as a seek.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.DownloadTask;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.streamstate.ContentSizeEstimator;
import com.amazon.avod.content.smoothstream.streamstate.StreamReaderState;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateObserver;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DownloadTaskAdapter implements DownloadTask {

    /**
     * Maximum time to wait for a stream state change before checking again
     * whether the requested fragment is available.
     */
    private static final TimeSpan MAX_WAIT_TIME = TimeSpan.fromSeconds(1.0);

    private final ContentSessionContext mContext;
    private final SmoothStreamingStreamIndex mStreamIndex;
    private final ContentSizeEstimator mSizeEstimator;
    private final StreamReaderState mStreamState;
    private final ConcurrentFragmentDownloader mStreamDownloader;
    /**
     * Lock used only for the fragment wait and its wake-up. It is separate from this object's own
     * lock, which guards mCurrentState, so a thread waiting in requestFragment never holds up
     * start, cancel or onContentContextChanged.
     */
    private final Object mMonitor = new Object();
    private final TimeSpan mMaxWaitTime;
    /**
     * Guarded by this object's lock: written only in the synchronized lifecycle methods and read
     * through isActive().
     */
    private TaskState mCurrentState = TaskState.NOT_STARTED;
    /**
     * Chunk the reader is expected to ask for next. It is compared against each request to detect
     * seeks.
     */
    private SmoothStreamingURI mPredictedNextUri;

    private final StreamStateObserver mObserver = new StreamStateObserver() {
        @Override
        public void onStreamPositionChanged() {
            // do nothing
        }

        @Override
        public void onStreamStateChanged() {
            // notifyAll must run while holding mMonitor, otherwise it throws
            // IllegalMonitorStateException. It wakes every waiting requestFragment call, so each
            // retries getFragment at once instead of sitting out the rest of its timeout.
            synchronized (mMonitor) {
                mMonitor.notifyAll();
            }
        }
    };

    @VisibleForTesting
    public DownloadTaskAdapter(final ContentSessionContext context,
                               final SmoothStreamingStreamIndex streamIndex,
                               final ContentSizeEstimator sizeEstimator,
                               final StreamReaderState streamState,
                               final ConcurrentFragmentDownloader streamDownloader,
                               final TimeSpan maxWaitTime) {
        mContext = context;
        mStreamIndex = streamIndex;
        mSizeEstimator = sizeEstimator;
        mStreamState = streamState;
        // Registered before any request can arrive, so no state change is missed while a reader
        // waits.
        mStreamState.registerObserver(mObserver);
        mStreamDownloader = streamDownloader;
        mMaxWaitTime = maxWaitTime;
        // Seeds the prediction with the chunk covering the current play position. For example, if
        // that is chunk 5, a first request for chunk 5 goes through as is, while a first request
        // for chunk 9 triggers onSeek.
        mPredictedNextUri = new SmoothStreamingURI(mContext.getManifest(),
                                                   mStreamIndex,
                                                   mStreamIndex.getChunkIndex(context.getState().getPlayPosition()));
    }

    public DownloadTaskAdapter(final ContentSessionContext context,
                               final SmoothStreamingStreamIndex streamIndex,
                               final ContentSizeEstimator sizeEstimator,
                               final StreamReaderState streamState,
                               final ConcurrentFragmentDownloader streamDownloader) {
        this(context, streamIndex, sizeEstimator, streamState, streamDownloader, MAX_WAIT_TIME);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This call is delegated to the {@link ContentSizeEstimator}.
     */
    @Override
    public TimeSpan getDownloadedTimeAfterPosition(final TimeSpan position) {
        return mSizeEstimator.getDownloadedTimeAfterPosition(position);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This call is delegated to the {@link ContentSizeEstimator}.
     */
    @Override
    public boolean isFullyDownloadedFrom(final TimeSpan position) {
        return mSizeEstimator.isFullyDownloadedFrom(position);
    }

    /**
     * {@inheritDoc }.
     * <p>
     * This call is delegated to the {@link ContentSizeEstimator}.
     */
    @Override
    public long getRemainingNeededSizeInBytes() {
        return mSizeEstimator.getRemainingNeededSizeInBytes();
    }

    /**
     * {@inheritDoc }.
     * <p>
     * This call is delegated to the {@link ContentSizeEstimator}.
     */
    @Override
    public long getTotalNeededSizeInBytes() {
        return mSizeEstimator.getTotalNeededSizeInBytes();
    }

    /**
     * {@inheritDoc }.
     * <p>
     * This call is delegated to the {@link ContentSizeEstimator}.
     */
    @Override
    public TimeSpan getLastAvailableTime() {
        return mSizeEstimator.getLastAvailableTime();
    }

    /**
     * {@inheritDoc}.
     * <p>
     * This call is delegated to the {@link StreamReaderState}.  While the task
     * is active, this call blocks until the fragment is available, waiting up to
     * the maximum wait time between checks.
     *
     * @return A {@link FragmentStreamRequestResult} instance or <code>null</code>
     * if a response cannot be provided.
     */
    @Override
    public FragmentStreamRequestResult requestFragment(final SmoothStreamingURI uri,
                                                       final GrowableBuffer buffer) {
        // Rejects a URI whose stream type differs from this task's stream index, for example an
        // audio URI sent to the video task, with IllegalArgumentException.
        Preconditions.checkArgument(canServiceRequest(uri),
                "Can't service this request!");

        // Any chunk other than the predicted one counts as a seek. The reader state is moved to
        // the requested presentation time before the fetch is tried.
        if (mPredictedNextUri != null
                && mPredictedNextUri.getChunkIndex() != uri.getChunkIndex()) {
            DLog.logf("Seek detected!  Next fragment is %s", uri);
            mStreamState.onSeek(uri.getPresentationTime());
        }

        FragmentStreamRequestResult result;
        while (true) {
            // Checked on every pass. Because cancel() does not notify mMonitor, a waiting caller
            // notices shutdown only after its current wait ends, at most mMaxWaitTime later (one
            // second by default).
            if (!isActive()) {
                result = null;
                break;
            }

            if ((result = this.mStreamState.getFragment(buffer, uri)) == null) {
                synchronized (this.mMonitor) {
                    try {
                        // Waking early, through a notify or a spurious wakeup, is harmless because
                        // the loop checks isActive and getFragment again. A wait that times out
                        // simply starts another try.
                        this.mMonitor.wait(mMaxWaitTime.getTotalMilliseconds());
                    } catch (final InterruptedException e) {
                        // An interrupt abandons the request with a null result instead of going on
                        // waiting.
                        result = null;
                        break;
                    }
                }

            } else {
                // Only a served fragment moves the prediction forward. A request that ends in null
                // leaves it where it was, so a retry of the same URI is not treated as a seek.
                mPredictedNextUri = uri.getNextURI();
                break;
            }
        }

        return result;
    }

    /**
     * Tells the {@link StreamReaderState} that a fragment is corrupt.
     */
    @Override
    public void notifyFragmentCorrupt(final SmoothStreamingURI uri) {
        Preconditions.checkArgument(canServiceRequest(uri),
                "Can't service this request!");
        this.mStreamState.markAsErrored(uri);
    }

    @Override
    public synchronized void start() {
        // A task can be started only once. A cancelled task cannot be restarted, since it never
        // returns to NOT_STARTED.
        Preconditions.checkState(mCurrentState == TaskState.NOT_STARTED, "Can't start if already running!");

        this.mCurrentState = TaskState.RUNNING;
        this.mStreamDownloader.start();
    }

    @Override
    public synchronized void cancel() {
        Preconditions.checkState(mCurrentState != TaskState.SHUTDOWN, "Can't cancel if already shutdown!");

        // Only RUNNING has a live downloader here. PAUSED has already stopped it, and NOT_STARTED
        // never started it, so both go straight to SHUTDOWN. A second cancel throws
        // IllegalStateException.
        if (mCurrentState == TaskState.RUNNING) {
            this.mStreamDownloader.stop();
        }

        this.mCurrentState = TaskState.SHUTDOWN;
    }

    @Override
    public synchronized void onContentContextChanged() {
        if (isActive()) {
            // Downloading pauses while playback is limited to already-buffered content and resumes
            // when that limit is lifted.
            final boolean shouldRun = !this.mContext.getState().isPlaybackRestrictedToBufferedContent();

            // Only moves between RUNNING and PAUSED. Before start() or after cancel() isActive()
            // is false, so a context change does nothing.
            if (mCurrentState == TaskState.RUNNING && !shouldRun) {
                mCurrentState = TaskState.PAUSED;

                this.mStreamDownloader.stop();

            } else if (mCurrentState == TaskState.PAUSED && shouldRun) {
                mCurrentState = TaskState.RUNNING;

                this.mStreamDownloader.start();
            }
        }
    }

    private synchronized boolean isActive() {
        return mCurrentState == TaskState.RUNNING || mCurrentState == TaskState.PAUSED;
    }

    @Override
    public boolean canServiceRequest(final SmoothStreamingURI uri) {
        return uri.getStream().getType() == this.mStreamIndex.getType();
    }

    @Override
    public int getAverageVideoBandwidthBps() {
        // Non-video streams report zero, so only the video task adds to the average bandwidth.
        return this.mStreamIndex.isVideo() ? mStreamDownloader.getBandwidthBps() : 0;
    }

    @Override
    public void restrictToQuality(@Nonnull final SmoothStreamingQualityLevel qualityLevel, @Nonnull final TimeSpan position) {
        if (this.mStreamIndex.isVideo()) {
            // Quality limits apply only to video. For other streams the call is ignored.
            mStreamState.restrictToQuality(qualityLevel, position);
        }
    }

    private enum TaskState {
        NOT_STARTED,
        PAUSED,
        RUNNING,
        SHUTDOWN;
    }
}
