package com.amazon.avod.playback.smoothstream.diagnostics;

import android.os.Handler;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentFpsEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.Subscribe;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is responsible for registering with the Content PlaybackEventTransport and accumulating diagnostic data.
 * Data can then be queried synchronously (e.g. getVideoQualityCount()) or asynchronously (diagnostic data view) by
 * registering as a {@code DiagnosticUpdateListener}.
 * Each diagnostic update triggered by this class will occur on the UI Thread.
 */
public class DefaultDiagnosticDataCollector implements DiagnosticDataCollector {
    /**
     * Each TreeSet keeps at most this many points. Beyond that, the lowest timestamps are evicted
     * first.
     */
    private static final int DATA_CAPACITY = 500;
    /**
     * Lower edge of the post-seek window. For example, seeking to 60 s skips a first fragment
     * older than 55 s.
     */
    private static final TimeSpan SEEK_MARGIN = TimeSpan.fromMilliseconds(5000);

    private final Set<DiagnosticUpdateListener> mDiagnosticUpdateListeners = new HashSet<DiagnosticUpdateListener>();
    private EventDispatcher mContentEventBus = null;
    private ContentSessionContext mContext;
    private TimeSpan mPlayHead = TimeSpan.ZERO;
    private int mVideoQualityCount = 0;
    private int mAudioQualityCount = 0;
    private int mLastVideoBitrate;
    private int mLastAudioBitrate;

    private final TreeSet<DiagnosticDataPoint> mDataPoints = new TreeSet<DiagnosticDataPoint>();
    private final TreeSet<ErrorDataPoint> mErrorDataPoints = new TreeSet<ErrorDataPoint>();
    private final TreeSet<BufferingDataPoint> mBufferingDataPoints = new TreeSet<BufferingDataPoint>();
    private final TreeSet<CdnSwitchedDataPoint> mCdnSwitchedDataPoints = new TreeSet<CdnSwitchedDataPoint>();

    private TimeSpan mLastSubmittedVideoToNative = TimeSpan.ZERO;
    private TimeSpan mLastDownloaded = TimeSpan.ZERO;

    private TimeSpan mMinTimeStamp = TimeSpan.ZERO;
    private TimeSpan mMaxTimeStamp = TimeSpan.MAX_VALUE;

    private final Handler mHandler;

    private double mFramesPerSecond = 0.0;

    private final PlaybackEventTransport mPlaybackEventTransport;

    /**
     * Constructs {@code DefaultDiagnosticDataCollector}.
     * @param playbackEventTransport
     *            The event bus to use for sending events to interested components in the rendering pipeline.
     */
    public DefaultDiagnosticDataCollector(final PlaybackEventTransport playbackEventTransport) {
        this(playbackEventTransport, Handlers.getUIHandler());
    }

    @VisibleForTesting
    DefaultDiagnosticDataCollector(final PlaybackEventTransport playbackEventTransport, final Handler uiHandler) {
        this.mHandler = uiHandler;

        mPlaybackEventTransport = playbackEventTransport;
        // Registered for the collector's whole lifetime. Only shutdown() unregisters it.
        mPlaybackEventTransport.registerEventBusHandler(this);
    }

    @Override
    public void initialize(final EventDispatcher eventBus, final ContentSessionContext context) {
        this.mContentEventBus = eventBus;
        this.mContext = context;

        // Unregistered in shutdown(), which checks for null because initialize() may never have
        // run.
        this.mContentEventBus.registerEventBusHandler(this);

        // Counts are the lengths of the selected streams' sorted quality-level arrays. They stay
        // fixed until initialize() runs again.
        mAudioQualityCount = context.getStreamSelections().getAudioStream().getSortedQualityLevels().length;
        mVideoQualityCount = context.getStreamSelections().getVideoStream().getSortedQualityLevels().length;
    }

    @Override
    public void shutdown() {
        if (null != mContentEventBus) {
            this.mContentEventBus.unregisterEventBusHandler(this);
        }

        mPlaybackEventTransport.unregisterEventBusHandler(this);

        clearDataPoints();
    }

    @Override
    public ContentSessionContext getContext() {
        return mContext;
    }

    @Subscribe
    public void handleSeekEvents(final SeekStartEvent event) {
        // Points from before the seek no longer describe the buffer, so the graph restarts empty.
        clearDataPoints();

        mPlayHead = TimeSpan.ZERO;
        // A zero value makes addDiagnosticDataPoint report zero buffers until the next StatusEvent
        // arrives.
        mLastSubmittedVideoToNative = TimeSpan.ZERO;

        final TimeSpan targetTime = event.getTargetTime();

        /* Copy the value out explicitly because it could be changed out from beneath us since access isn't
         * synchronized. */
        final TimeSpan tmpLastDownloaded = TimeSpan.fromMilliseconds(mLastDownloaded.getTotalMilliseconds());

        /* Account for backwards seeking to avoid removing values we expect to have in the rendering pipeline. */
        mMinTimeStamp = TimeSpan.difference(targetTime, SEEK_MARGIN);

        /* If we're seeking forward everything that was downloaded is now past the min time stamp. If we're seeking
         * backwards in a fragmented manifest, its possible that the fragments which are ahead of targetTime haven't
         * been downloaded yet thus we cannot use mLastDownloaded. We don't amend the min time stamp as it already
         * accounts for situations when we're seeking backwards; however we also don't want to remove data until
         * the seek is completed so we set it to be huge in this situation.
         */
        if (tmpLastDownloaded.compareTo(targetTime) < 0) {
            // Example: target 60 s, last downloaded 90 s gives the window 55 s to 90 s for the
            // next fragment. Last downloaded 40 s leaves the upper edge unbounded.
            mMaxTimeStamp = TimeSpan.MAX_VALUE;
        } else {
            mMaxTimeStamp = tmpLastDownloaded;
        }

        notifyListener();
    }

    @Subscribe
    public void handleStatusEvent(final StatusEvent event) {
        // Status events are the only source of the playhead and last-submitted values between
        // seeks.
        mPlayHead = event.getEventTimeStamp();
        mLastSubmittedVideoToNative = event.getLastSubmittedVideoToNative();
        notifyListener();
    }

    @Subscribe
    public void handleFpsStatusEvent(final ContentFpsEvent event) {
        mFramesPerSecond = event.getFramesPerSecond();

        notifyListener();
    }

    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded downloadedFragment) {
        final SmoothStreamingURI ssUri  = downloadedFragment.getUri();
        this.addDiagnosticDataPoint(ssUri, downloadedFragment.getBandwidthBitsPerSecond(),
                downloadedFragment.getAveragedBandwidthBitsPerSecond());
    }

    @Subscribe
    public void handleFragmentDownloadFailed(final RetriableContentEventError event) {
        final SmoothStreamingURI ssUri  = event.getSmoothStreamingUri();
        this.addErrorDataPoint(ssUri);
    }

    @Subscribe
    public void handleBufferStartEvent(final BufferStartEvent bufferEvent) {
        this.addBufferingDataPoint(bufferEvent.getEventTimeStamp());
    }

    @Subscribe
    public void handleCdnSwitchedEvent(final CdnSwitchedEvent cdnSwitchedEvent) {
        this.addCdnSwitchedDataPoint(cdnSwitchedEvent.getOldContentUrl().getCdnName(),
                                     cdnSwitchedEvent.getNewContentUrl().getCdnName(),
                                     cdnSwitchedEvent.getEventTimeStamp());
        this.notifyListener();
    }

    @Subscribe
    public void handleVideoQualityChange(final VideoQualityChangeEvent qualityChangedEvent) {
        this.mLastVideoBitrate = qualityChangedEvent.getBitrate();
        this.notifyListener();
    }

    @Subscribe
    public void handleAudioQualityChange(final AudioQualityChangeEvent qualityChangedEvent) {
        this.mLastAudioBitrate = qualityChangedEvent.getBitrate();
        this.notifyListener();
    }

    private void clearDataPoints() {
        synchronized (mDataPoints) {
            mDataPoints.clear();
        }
        synchronized (mErrorDataPoints) {
            mErrorDataPoints.clear();
        }
        synchronized (mBufferingDataPoints) {
            mBufferingDataPoints.clear();
        }
    }

    private void addDiagnosticDataPoint(final SmoothStreamingURI ssUri, final int bandwidthBitsPerSecond,
            final int averagedBandwidthBitsPerSecond) {
        // Only video fragments are recorded. Audio fragments never move mLastDownloaded.
        if (!ssUri.isVideo()) {
            return;
        }

        final SmoothStreamingQualityLevel ql = ssUri.getQualityLevel();
        final TimeSpan fragmentTime = ssUri.getPresentationTime();

        // Updated before the window check, so a skipped fragment still counts as the last download
        // for the next seek.
        mLastDownloaded = fragmentTime;

        /* Due to the fact we don't update mLastSubmittedVideoToNative while seeks are occurring it's possible for the
         * in-progress fragment to be too old/new for the active seek which is accounted for via the mMinTimeStamp and
         * mMaxTimeStamp respectively. */
        boolean skipFragment = (fragmentTime.compareTo(mMinTimeStamp) < 0) || (fragmentTime.compareTo(mMaxTimeStamp) > 0);

        // The seek window only applies to the first fragment after a seek
        mMinTimeStamp = TimeSpan.ZERO;
        mMaxTimeStamp = TimeSpan.MAX_VALUE;

        if (skipFragment) {
            DLog.logf("Skipping uri: %s, time: %s", ssUri, fragmentTime);
            return;
        }

        final TimeSpan playHead = mPlayHead;
        TimeSpan nativeBuffer = TimeSpan.ZERO;
        TimeSpan memoryBuffer = TimeSpan.ZERO;

        /*  We can only guess the content of nativeBuffer & memoryBuffer once the first video fragment is submitted
            as we can only estimate how much fragments would consume.
         */
        if (!mLastSubmittedVideoToNative.isZero()) {
            nativeBuffer = TimeSpan.difference(playHead, mLastSubmittedVideoToNative);
            memoryBuffer = TimeSpan.difference(fragmentTime, mLastSubmittedVideoToNative);
        }

        final DiagnosticDataPoint dataPoint = new DiagnosticDataPoint(fragmentTime, ql.getBitrate(), bandwidthBitsPerSecond, averagedBandwidthBitsPerSecond, nativeBuffer, memoryBuffer);

        // addDataPoint notifies listeners only when the point is actually stored.
        addDataPoint(mDataPoints, dataPoint);
    }

    /**{@inheritDoc} */
    @Override
    public int getVideoQualityCount() {
        return mVideoQualityCount;
    }

    /** {@inheritDoc} */
    @Override
    public int getAudioQualityCount() {
        return mAudioQualityCount;
    }

    /** {@inheritDoc} */
    @Override
    public int getLastVideoBitrate() {
        return mLastVideoBitrate;
    }

    /** {@inheritDoc} */
    @Override
    public int getLastAudioBitrate() {
        return mLastAudioBitrate;
    }

    private void addErrorDataPoint(final SmoothStreamingURI ssUri) {
        if (!ssUri.isVideo()) {
            return;
        }

        final SmoothStreamingQualityLevel ql = ssUri.getQualityLevel();
        final TimeSpan fragmentTime = ssUri.getPresentationTime();

        final ErrorDataPoint dataPoint = new ErrorDataPoint(fragmentTime, ql.getBitrate());

        addDataPoint(mErrorDataPoints, dataPoint);
    }

    private void addBufferingDataPoint(final TimeSpan timeStamp) {
        final BufferingDataPoint dataPoint = new BufferingDataPoint(timeStamp);
        addDataPoint(mBufferingDataPoints, dataPoint);
    }

    private void addCdnSwitchedDataPoint(final String oldCdn, final String newCdn, final TimeSpan presentationTime) {
        final CdnSwitchedDataPoint dataPoint = new CdnSwitchedDataPoint(presentationTime, oldCdn, newCdn);
        addDataPoint(mCdnSwitchedDataPoints, dataPoint);
    }

    /**
     * Writers lock on the set itself. Readers of the sets returned by the getters must lock on the
     * same object to see a consistent view.
     */
    private <T extends DataPoint> void addDataPoint(final TreeSet<T> dataPoints, final T newPoint) {
        synchronized (dataPoints) {

            // If a point has already been added that matches we can safely disregard this new point
            if (dataPoints.contains(newPoint)) {
                return;
            }

            dataPoints.add(newPoint);

            // Ring buffer the data
            while (dataPoints.size() > DATA_CAPACITY) {
                // Drops the lowest timestamp. With 500 points stored, adding a later one evicts
                // the earliest.
                dataPoints.pollFirst();
            }
        }

        // Called outside the lock so listener posting never holds a set's monitor.
        notifyListener();
    }

    private void notifyListener() {
        // Each call posts a separate Runnable, so listeners always run on the handler's thread,
        // the UI thread by default.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final DiagnosticUpdateListener listener : mDiagnosticUpdateListeners) {
                    listener.diagnosticDataUpdated(DefaultDiagnosticDataCollector.this);
                }
            }
        });
    }

    @Override
    public TimeSpan getPlayHead() {
        return mPlayHead;
    }

    @Override
    public double getFramesPerSecond() {
        return mFramesPerSecond;
    }

    @Override
    public TreeSet<DiagnosticDataPoint> getDiagnosticDataPoints() {
        // Returns the live set, not a copy.
        return mDataPoints;
    }

    @Override
    public TreeSet<ErrorDataPoint> getErrorDataPoints() {
        return mErrorDataPoints;
    }

    @Override
    public TreeSet<BufferingDataPoint> getBufferingDataPoints() {
        return mBufferingDataPoints;
    }

    @Override
    public TreeSet<CdnSwitchedDataPoint> getCdnSwitchedDataPoints() {
        return mCdnSwitchedDataPoints;
    }

    @Override
    public void registerDiagnosticUpdateListener(final DiagnosticUpdateListener listener) {
        // Kept in a HashSet, so registering the same listener twice has no extra effect.
        mDiagnosticUpdateListeners.add(listener);
    }
}
