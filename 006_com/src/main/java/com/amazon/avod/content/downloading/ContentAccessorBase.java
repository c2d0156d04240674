package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.event.ContentEventBase;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentRequested;
import com.amazon.avod.content.event.ContentEventStartDownloading;
import com.amazon.avod.content.event.ContentEventStopDownloading;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.util.DataUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the base class for subscribing to {@link DownloadTask} notifications and initialization.
 */
public abstract class ContentAccessorBase implements ContentAccessor, DownloadEventsListener {
    /** Default maximum size (100 gigabytes) */
    private static final long DEFAULT_MAX_BYTES = DataUnit.MEGABYTES.toBytes(100000.0f);

    /** The ContentSessionContext */
    protected ContentSessionContext mSessionContext;

    /** Active DownloadTask for this content */
    protected DownloadTask mDownloadTask;

    /** Event Dispatcher */
    private final ContentManagementEventBus mEventDispatcher;

    /** Indicates whether the content accessor has been started/initialized */
    private volatile boolean mIsStarted = false;

    /** Factory for building the series of download tasks. */
    private final DownloadTaskFactory mDownloadTaskFactory;

    /**
     * Instance to manage downloaded stream content.
     */
    protected final DownloadService mDownloadService;

    /** Resolves the URLs which will be used to retrieve data */
    private final ContentUrlSelector mContentUrlSelector;

    /**
     * Sets up this {@link ContentAccessor} to receive events
     *
     * @param eventDispatcher EventDispatcher implementation to use for receiving events
     * @param downloadService An instance of {@link DownloadService}
     * @param contentUrlSelector Resolves the URLs which will be used to retrieve data
     * @param downloadTaskFactory A factory for {@link DownloadTask}
     */
    protected ContentAccessorBase(@Nonnull final ContentManagementEventBus eventDispatcher,
            @Nonnull final DownloadTaskFactory downloadTaskFactory,
            @Nonnull final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelector) {
        mEventDispatcher = eventDispatcher;
        mDownloadTaskFactory = downloadTaskFactory;
        mDownloadService = downloadService;
        mContentUrlSelector = contentUrlSelector;
    }

    /**
     * Stops the ContentAccessor.
     *
     */
    @Override
    public final void stop() {
        // Assumes start() has already run: mDownloadTask and mSessionContext are only assigned in
        // start(), and this method does not check mIsStarted.
        mDownloadTask.cancel();

        mEventDispatcher.postEvent(new ContentEventStopDownloading(
                mSessionContext.getContent(), mSessionContext.getSessionType()));
    }

    /**
     * Initialize and start the download tasks for the stream.
     *
     * @param sessionContext Data and inputs that the content session needs in order to fetch the content
     * @throws ContentException for issues during startup
     */
    @Override
    public void start(@Nonnull final ContentSessionContext sessionContext) throws ContentException {
        // Set first, because the task factory below receives it and the start event reads content
        // and session type from it.
        mSessionContext = sessionContext;

        // initialize the download task chain
        mDownloadTask = mDownloadTaskFactory.newDownloadTask(mSessionContext, mContentUrlSelector, this);
        // The task is created with this accessor as its listener only after mSessionContext is
        // set, so the listener callbacks below can read the context.
        mDownloadTask.start();

        // enable subscription for stream load notifications and start getting them triggered
        postEvent(new ContentEventStartDownloading(
                mSessionContext.getContent(), mSessionContext.getSessionType()));
        // Set last. If anything above throws, the flag stays false and every guarded method keeps
        // returning its "not started" default. Because the flag is volatile, a thread that reads
        // true also sees the mDownloadTask assigned before it.
        mIsStarted = true;
    }

    /**
     * Callback from {@link ContentSession} to indicate that the {@link ContentSessionContext} has changed
     */
    @Override
    public void onContentContextChanged() {
        // Before start there is no task to forward to, so a context change is dropped rather than
        // queued.
        if (mIsStarted) {
            mDownloadTask.onContentContextChanged();
        }
    }

    /**
     * Returns an {@link EventDispatcher} instance to use for queuing download events
     *
     * @return EventDispatcher implementation
     */
    @Override
    public final EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /**
     * Attempts to retrieve a handle to a SmoothStream associated with the given URI
     *
     * @param ssURI The {@link SmoothStreamingURI} which identifies the stream
     * @param buffer The buffer to retrieve the stream into
     * @return A handle to a stream or null if stream data is not available
     */
    @Override
    @Nullable
    public final FragmentStreamRequestResult getFragmentStream(@Nonnull final SmoothStreamingURI ssURI, @Nonnull final GrowableBuffer buffer) {
        // Returning null before start matches the "stream data is not available" contract instead
        // of touching an unassigned task.
        return mIsStarted ? mDownloadTask.requestFragment(ssURI, buffer) : null;
    }

    /**
     * Notifies a stream has failed validation
     *
     * @param ssURI The {@link SmoothStreamingURI} which identifies the stream
     */
    @Override
    public void notifyFragmentStreamCorrupt(@Nonnull final SmoothStreamingURI ssURI) {
        // Corruption reports that arrive before start are ignored.
        if (mIsStarted) {
            mDownloadTask.notifyFragmentCorrupt(ssURI);
        }
    }

    /**
     * Notifies that an error has occurred and the download may have to be retried.
     *
     * @param downloadUri URI of the fragment that failed to download
     * @param error An {@link ContentException} mapping to a reported error code
     * @param failedTries Number of failed download attempts
     */
    @Override
    public void onDownloadError(final SmoothStreamingURI downloadUri, final ContentException error,
            final int failedTries) {
        // The failed-try count is passed through unchanged so that event consumers can decide
        // whether to keep retrying.
        final ContentEventErrorBase errorEvent = new RetriableContentEventError(
                mSessionContext.getContent(), mSessionContext.getSessionType(), error, downloadUri, failedTries);

        postEvent(errorEvent);
    }

    /**
     * Notifies that a fragment download has been requested.
     *
     * @param downloadUri URI of the requested fragment
     */
    @Override
    public void onFragmentDownloadRequested(final SmoothStreamingURI downloadUri) {
        postEvent(new ContentEventFragmentRequested(
                mSessionContext.getContent(), mSessionContext.getSessionType(), downloadUri));
    }

    /**
     * Notifies that a fragment has completed downloading.
     *
     * @param downloadUri URI of the downloaded fragment
     * @param bandwidthBitsPerSecond bandwidth bps for the download
     * @param averagedBandwidthBitsPerSecond average bandwidth bps for the download
     * @param numberOfRetries number of retries before downloading the fragment
     * @param downloadDuration how long it took to download
     * @param dataSize byte size of downloaded fragment
     */
    @Override
    public void onFragmentDownloadFinished(final SmoothStreamingURI downloadUri,
            final int bandwidthBitsPerSecond, final int averagedBandwidthBitsPerSecond,
            final int numberOfRetries, final TimeSpan downloadDuration, final int dataSize) {
        postEvent(new ContentEventFragmentDownloaded(mSessionContext.getContent(), mSessionContext.getSessionType(),
                downloadUri, downloadUri.getManifest(), bandwidthBitsPerSecond, averagedBandwidthBitsPerSecond,
                numberOfRetries, downloadDuration, dataSize));
    }

    /**
     * Intentionally empty here. It is not final, so subclasses may react to a full buffer.
     */
    @Override
    public void onBufferFilled() {
        // no-op
    }

    @Override
    public void onBufferSizeChange(final TimeSpan totalBufferStatus, final SmoothStreamingStreamIndex streamIndex) {
        // For playback sessions, report the time downloaded past the playhead to the download service
        final ContentSessionType sessionType = mSessionContext.getSessionType();
        // Only session types that play back have a playhead. DOWNLOAD and CONTENT_CACHE sessions
        // do not report to the download service.
        if (sessionType == ContentSessionType.STREAMING || sessionType == ContentSessionType.PROGRESSIVE_PLAYBACK) {
            final TimeSpan playhead = mSessionContext.getState().getPlayPosition();
            // totalBufferStatus and streamIndex are not used. The value is recomputed from the
            // play position and is zero before start.
            final TimeSpan minBufferLength = getDownloadedTimeAfterPosition(playhead);
            mDownloadService.updatePrimaryContentBuffer(minBufferLength);
        }
    }

    /**
     * Protected so that subclasses post on the same bus. stop() posts on mEventDispatcher
     * directly, which has the same effect.
     */
    protected void postEvent(final ContentEventBase event) {
        mEventDispatcher.postEvent(event);
    }

    /**
     * Retrieve the duration that has been downloaded for the video beyond the current time.
     *
     * @param playheadPosition The position to calculate the downloaded time relative to
     * @return the downloaded time after the playhead position or zero if playback has not started
     */
    @Override
    public TimeSpan getDownloadedTimeAfterPosition(final TimeSpan playheadPosition) {
        // Zero before start, so nothing counts as buffered ahead of the playhead.
        return mIsStarted ? mDownloadTask.getDownloadedTimeAfterPosition(playheadPosition) : TimeSpan.ZERO;
    }

    /**
     * Returns true if the video is fully downloaded from the current
     * playhead position to the end of the video
     *
     * @param playheadPosition The position to start checking if download is complete
     * @return true if video is fully downloaded from the current playhead
     * position
     */
    @Override
    public boolean isFullyDownloadedFrom(final TimeSpan playheadPosition) {
        // Before start nothing counts as fully downloaded.
        return mIsStarted ? mDownloadTask.isFullyDownloadedFrom(playheadPosition) : false;
    }

    /**
     * The remaining needed content size to download in bytes
     *
     * @return The remaining size in bytes.
     */
    @Override
    public long getRemainingNeededSizeInBytes() {
        // Before start this reports DEFAULT_MAX_BYTES (100000 MB, about 100 GB) rather than zero,
        // so an unstarted accessor never looks as if it needs no space.
        return mIsStarted ? mDownloadTask.getRemainingNeededSizeInBytes() : DEFAULT_MAX_BYTES;
    }

    /**
     * The total needed content size to download in bytes
     *
     * @return The total needed size in bytes.
     */
    @Override
    public long getTotalNeededSizeInBytes() {
        // Same upper-bound default as the remaining size, so total and remaining agree before
        // start.
        return mIsStarted ? mDownloadTask.getTotalNeededSizeInBytes() : DEFAULT_MAX_BYTES;
    }

    /**
     * Retrieve the last available time for display.
     *
     * @return last available time or zero if playback has not started
     */
    @Override
    public TimeSpan getLastAvailableTime() {
        // Zero before start, in line with getDownloadedTimeAfterPosition.
        return mIsStarted ? mDownloadTask.getLastAvailableTime() : TimeSpan.ZERO;
    }

    @Override
    public int getAverageVideoBandwidthBps() {
        // Zero before start, when no fragments have been downloaded to average over.
        return mIsStarted ? mDownloadTask.getAverageVideoBandwidthBps() : 0;
    }

    /**
     * Intentionally empty here and not forwarded to mDownloadTask. Only subclasses that override
     * this apply a quality restriction.
     */
    @Override
    public void restrictToQuality(@Nonnull SmoothStreamingQualityLevel qualityLevel, @Nonnull TimeSpan mediaStart) {
        // no-op
    }
}
