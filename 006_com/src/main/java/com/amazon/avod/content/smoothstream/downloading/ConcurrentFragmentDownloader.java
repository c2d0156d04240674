package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelector;
import com.amazon.avod.content.smoothstream.streamstate.StreamDownloaderState;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateObserver;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that wraps a {@link StreamDownloaderState} and keeps a configurable maximum number of requests from it outstanding.
 * It keeps the content store and {@link StreamDownloaderState} in sync (selecting the next appropriate URL, and keeping
 * track of what is in the store).
 */
public class ConcurrentFragmentDownloader implements StreamStateObserver, FragmentDownloadController {

    private final Stopwatch mLogTimer = Stopwatch.createUnstarted();
    /**
     * Keyed by chunk index, so there is at most one tracker per chunk whatever quality it fetches.
     * The map's size is the number of outstanding requests, and every access synchronizes on the
     * map itself.
     */
    private final Map<Integer, DownloadServiceDownloadTracker> mUriRequestMap = Maps.newHashMap();
    private final DownloadTrackerFactory mHandlerFactory;
    private final ContentUrlSelector mContentUrlSelector;

    @Nonnull
    private ContentSessionContext mContext;
    private SmoothStreamingStreamIndex mStreamIndex;
    private StreamingBitrateSelector mBitrateSelector;
    private DownloadEventsListener mEventsListener;
    private StreamDownloaderState mStreamState;
    private ScheduledExecutorService mScheduledExecutor;
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private final int mBandwidthAverageWindowSize;
    private final int mNumConcurrentDownloads;
    private final TimeSpan mLogInterval;

    private IntRollingStatisticsAggregator mBandwidthSampleAggregator;
    private int mCompletedDownloadsInLogInterval = 0;


    @VisibleForTesting
    /* test */ ConcurrentFragmentDownloader(final DownloadTrackerFactory handlerFactory,
                    final ContentUrlSelector contentUrlSelector, final int bandwidthAverageWindowSize,
                    final int numberConcurrentDownloadRequests, final TimeSpan logInterval) {
        mHandlerFactory = handlerFactory;
        mContentUrlSelector = contentUrlSelector;
        mBandwidthAverageWindowSize = bandwidthAverageWindowSize;
        mNumConcurrentDownloads = numberConcurrentDownloadRequests;
        mLogInterval = logInterval;
    }

    /**
     * The concurrent fragment downloader centralizes downloading fragment functionality. It talks to {@link StreamStateObserver}
     * to know when to get more downloads and talks to {@link DownloadServiceDownloadTracker} to start each download. Each
     * {@link DownloadServiceDownloadTracker} is responsible message back to the ConcurrentFragmentDownloader (using
     * {@link FragmentDownloadController}) to report download stats.
     *
     * @param handlerFactory Creates {@link DownloadServiceDownloadTracker}s which are responsible for downloading via DownloadService
     */
    public ConcurrentFragmentDownloader(final DownloadTrackerFactory handlerFactory, final ContentUrlSelector contentUrlSelector,
                                        final SmoothStreamingPlaybackConfig playbackConfig) {
        this(handlerFactory, contentUrlSelector, playbackConfig.getBandwidthAverageCount(), playbackConfig.getConcurrentDownloadTaskNumberOfRequests(),
                playbackConfig.getLogFragmentInfoAfterTime());
    }

    /**
     * Initialize properties given context
     */
    public void initialize(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex streamIndex,
                           @Nonnull final StreamDownloaderState streamState, @Nonnull final StreamingBitrateSelector bitrateSelector,
                           @Nonnull final DownloadEventsListener eventsListener) {
        // This must run before start(), because start() immediately uses the stream state and the
        // events listener.
        mContext = context;
        mStreamIndex = streamIndex;
        mStreamState = streamState;
        mStreamState.registerObserver(this);
        mBitrateSelector = bitrateSelector;
        mEventsListener = eventsListener;
    }

    /**
     * Start downloads.
     */
    public void start() {
        // compareAndSet forces start() and stop() to alternate, so a second start() without a
        // stop() throws IllegalStateException.
        Preconditions.checkState(mIsRunning.compareAndSet(false, true), "Can't call start() twice in a row!");
        mLogTimer.reset().start();

        // A new executor is created on each start because stop() shuts the previous one down with
        // shutdownNow, and a shut-down executor cannot take new retries.
        mScheduledExecutor = NamedExecutors.newScheduledThreadPool(1, "Fragment Retry Scheduler", Profiler.TRACE_LV_3);
        // The rolling average restarts on every start(). getBandwidthBps and the success and
        // failure callbacks rely on this field having been set here.
        mBandwidthSampleAggregator = new IntRollingStatisticsAggregator(mBandwidthAverageWindowSize);

        // Start downloading
        updateActiveRequests();
    }

    /**
     * Stop and cancel all currently active downloads.
     */
    public void stop() {
        Preconditions.checkState(mIsRunning.compareAndSet(true, false), "Can't call stop() twice in a row!");

        // Passing null cancels every tracker, because every chunk index is greater than
        // Integer.MIN_VALUE.
        cancelRequestsAfter(null);
        mScheduledExecutor.shutdownNow(); // Stop trying to retry any failed downloads.
    }

    /**
     * Gets the bandwidth average.
     *
     * @return The bandwidth average.
     */
    public int getBandwidthBps() {
        return mBandwidthSampleAggregator.getAverage();
    }

    /**
     * Whenever the StreamInfo changes, it either is not playing, so we still need a listener, or the position changed too, so we don't care anymore
     */
    @Override
    public void onStreamStateChanged() {
        synchronized (mUriRequestMap) {
            // When requests are in flight, each completion calls updateActiveRequests through
            // notifyDownloadSuccess, so refilling here would be redundant.
            if (mUriRequestMap.isEmpty()) {
                updateActiveRequests();
            }
            // Otherwise the active requests will request more downloads as they finish
        }
    }

    @Override
    public void onStreamPositionChanged() {
        // After a seek, data buffered past the old position no longer counts, so the buffer is
        // reported as empty.
        updateBufferSize(TimeSpan.ZERO);
        // Whenever the position changes, we resend new requests
        cancelRequestsAfter(null);
        updateActiveRequests();
    }

    /**
     * Fill request queue with new download requests (up until the max number of concurrently active requests)
     *
     * Called on startup as well as any time a request completes or has its state change.
     */
    private void updateActiveRequests() {
        // Ensure that we have capacity to request additional fragments
        if (mIsRunning.get() && hasAdditionalCapacity()) {
            SmoothStreamingURI currentUri = mStreamState.getNextRequest();
            // No next request means there is nothing left to fetch. The loop below is then
            // skipped.
            if (currentUri == null) {
                mEventsListener.onBufferFilled();
            }
            synchronized (mUriRequestMap) {
                // get new URLs until we reach max limit on concurrent requests or max playback buffer size
                while (currentUri != null && hasAdditionalCapacity() && mStreamState.shouldDownloadUri(currentUri)) {
                    // if this uri is already downloaded or being downloaded, skip it
                    if ((!mStreamState.isUriDownloaded(currentUri)) && (!isCurrentlyDownloading(currentUri))) {
                        DownloadServiceDownloadTracker downloadHandler = mHandlerFactory.newDownloadTracker(mContext, this, mScheduledExecutor);
                        // The entry is added before download() so that it already exists when any
                        // completion callback tries to remove it.
                        mUriRequestMap.put(currentUri.getChunkIndex(), downloadHandler);
                        downloadHandler.download(currentUri);
                    }

                    // get next URI in list
                    currentUri = currentUri.getNextURI();
                }
            }
        }
    }

    /**
     * Cancel all in-flight requests and do not request any new requests for URIs after the one specified.
     * Note that this automatically accounts for the correct URI when <code>uri</code> is null.
     * @param uri URI of last request to leave in-flight for download.
     */
    private void cancelRequestsAfter(@Nullable final SmoothStreamingURI uri) {
        // For a non-null uri, requests at or before its chunk index stay in flight. For example,
        // with uri index 5 and chunks 4, 5, 6 and 7 in flight, only 6 and 7 are cancelled.
        final int targetIndex = (uri == null) ? Integer.MIN_VALUE : uri.getChunkIndex();
        synchronized (mUriRequestMap) {
            Iterator<Integer> requestIterator = mUriRequestMap.keySet().iterator();
            while (requestIterator.hasNext()) {
                int nextRequest = requestIterator.next();
                if (nextRequest > targetIndex) {
                    mUriRequestMap.get(nextRequest).cancel();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the key set.
                    requestIterator.remove();
                }
            }
        }
    }

    /**
     * Determines if we have capacity to start another request.
     *
     * @return If the number of pending downloads is less than the max we allow for concurrent requests.
     */
    private boolean hasAdditionalCapacity() {
        synchronized (mUriRequestMap) {
            return (mUriRequestMap.size() < mNumConcurrentDownloads);
        }
    }

    /**
     * Check if we are currently downloading or requesting the uri representing the specified chunk index.
     *
     * @param targetUri The uri we are trying to determine is currently being downloaded or not.
     *
     * @return If we are currently downloading or requesting this chunk or not.
     */
    private boolean isCurrentlyDownloading(@Nonnull final SmoothStreamingURI targetUri) {
        synchronized (mUriRequestMap) {
            return mUriRequestMap.containsKey(targetUri.getChunkIndex());
        }
    }

    /**
     * Updates the state when the buffer size changes.
     *
     * @param bufferSize The new buffer size.
     */
    private void updateBufferSize(@Nonnull final TimeSpan bufferSize) {
        mBitrateSelector.updateBufferSize(bufferSize);
        mEventsListener.onBufferSizeChange(bufferSize, mStreamIndex);
    }

    /**
     * Pushes the new bandwidth to the rolling bandwidth aggregator and the
     * {@link StreamingBitrateSelector} held internally.
     *
     * @param bandwidthBps The new bandwidth.
     *
     * @return The new average bandwidth.
     */
    private int updateBandwidth(final int bandwidthBps) {
        mBandwidthSampleAggregator.addSample(bandwidthBps);
        final int averageBandwidthBps = mBandwidthSampleAggregator.getAverage();

        mBitrateSelector.updateBandwidth(bandwidthBps, averageBandwidthBps);

        return averageBandwidthBps;
    }

    /**
     * Count the number of fragments downloaded and log a message every log interval with the number of fragments downloaded since last
     * message.
     */
    private void logFragmentsDownloaded(@Nonnull final SmoothStreamingURI lastUri) {
        // Completion callbacks can arrive on different threads, so the counter and the timer reset
        // are guarded together.
        synchronized (mLogTimer) {
            mCompletedDownloadsInLogInterval++;
            long elapsed = mLogTimer.elapsed(TimeUnit.SECONDS);
            // elapsed is in whole seconds and must exceed the interval. With a 30 second interval,
            // the first message appears once 31 seconds have passed.
            if (elapsed > mLogInterval.getTotalSeconds()) {
                DLog.logf("Downloaded %s (%d fragments downloaded in last %d seconds)", lastUri, mCompletedDownloadsInLogInterval, elapsed);
                mLogTimer.reset().start();
                mCompletedDownloadsInLogInterval = 0;
            }
        }
    }

    @Override
    public FragmentDownloadParameters getDownloadParameters(@Nonnull final SmoothStreamingURI uri, final int numberOfTries) {
        FragmentDownloadParameters parameters = mBitrateSelector.getDownloadParameters(uri, numberOfTries);
        // The listener receives the URI chosen by the bitrate selector, which can differ from the
        // uri that was asked for.
        mEventsListener.onFragmentDownloadRequested(parameters.getSmoothStreamingURI());
        return parameters;
    }

    /**
     * Get the manifest URL that should be used for downloading given fragment.
     */
    @Override
    @Nonnull
    public ContentUrl getManifestUrl() {
        return mContentUrlSelector.getCurrentContentUrl();
    }

    @Override
    public void onSuccess(@Nonnull final SmoothStreamingURI uri, final int downloadNumber, @Nonnull final TimeSpan downloadDuration,
                                final int fragmentSizeBytes, final int bandwidthBps) {
        // The bandwidth sample is recorded first, so the selector already holds it when
        // notifyDownloadSuccess starts the next downloads.
        final int averageBandwidthBps = updateBandwidth(bandwidthBps);
        notifyDownloadSuccess(uri);
        mEventsListener.onFragmentDownloadFinished(uri, bandwidthBps, averageBandwidthBps, downloadNumber, downloadDuration, fragmentSizeBytes);
    }

    @Override
    public void notifyDownloadSuccess(@Nonnull final SmoothStreamingURI uri) {
        updateBufferSize(mStreamState.getDurationAfterPosition(mContext.getState().getPlayPosition()));
        logFragmentsDownloaded(uri);
        // The chunk is marked downloaded before its slot is freed, so the refill below skips it
        // instead of requesting it again.
        mStreamState.onSuccessfulDownload(uri);
        synchronized (mUriRequestMap) {
            mUriRequestMap.remove(uri.getChunkIndex());
            updateActiveRequests();
        }
    }

    @Override
    public void onFailure(@Nonnull final SmoothStreamingURI uri, @Nonnull final ContentUrl manifestUrl, @Nonnull final ContentException failureCause,
                                final int downloadNumber, final int bandwidthBps) {
        // Failed tries still feed the bandwidth average and the buffer level.
        updateBandwidth(bandwidthBps);
        updateBufferSize(mStreamState.getDurationAfterPosition(mContext.getState().getPlayPosition()));
        mContentUrlSelector.notifyDownloadFailure(failureCause, manifestUrl, downloadNumber, uri.getPresentationTime());

        DLog.warnf("Download for %s  (url: %s) failed with error %s (try number %d)", uri,
                uri.getAbsoluteUrl(manifestUrl.getUrl()), failureCause, downloadNumber);

        mEventsListener.onDownloadError(uri, failureCause, downloadNumber);
        // The failed chunk keeps its tracker because its index is not greater, so its retry still
        // runs. Later chunks are dropped, and they are requested again only on a later
        // updateActiveRequests call.
        cancelRequestsAfter(uri);
    }

}
