/*
 * Turns content-session events from the event bus, plus download status callbacks from the
 * download manager, into QoS reports. After bind supplies the reporters, a session-starting event
 * records the session context, title, resume position and protocol. The fragment, error and stop
 * handlers read that state later, so the session-starting event must arrive before them. Each
 * downloaded fragment feeds bandwidth, WAN usage, progress, ready-to-watch and slow-download
 * reports, and it also resets the throttle that limits retriable error reports. For download
 * sessions the listener registers with the download manager and unregisters once the status is
 * anything other than DOWNLOADING.
 */
package com.amazon.avod.qos;

import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged;
import com.amazon.avod.content.event.ContentEventErrorBase;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentRequested;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.event.ContentEventStartDownloading;
import com.amazon.avod.content.event.ContentEventStopDownloading;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.qos.listeners.QosEventListenerBase;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.reporter.ContentManagementEventReporter;
import com.amazon.avod.qos.reporter.SmoothStreamingReporter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Listens to the content service events (download / streaming) and reports qos metrics to Qos Service.
 */
class ContentManagementEventListener extends QosEventListenerBase implements IDownloadServiceCallback {
    /**
     * Mapping from {@link ContentError} to the error subtype names specific to content management.
     */
    private static final ImmutableMap<ContentError, String> ERROR_SUBTYPE_MAP = new ImmutableMap.Builder<ContentError, String>()
            .put(ContentError.DISK_ERROR, "DiskIOError")
            .put(ContentError.DISK_FULL, "DiskIOError")
            .put(ContentError.FILE_MISSING, "DiskIOError")
            .put(ContentError.SERVICE_ERROR, "NetworkError")
            .put(ContentError.NETWORK_ERROR, "NetworkError")
            .put(ContentError.CDN_ERROR, "NetworkError")
            .put(ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR, "DataConnectionUnavailableError")
            .put(ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS, "ConcurrencyError")
            .put(ContentError.NO_AVAILABLE_ONLINE_STREAMS, "ConcurrencyError")
            .put(ContentError.TEMPORARILY_UNAVAILABLE, "ConcurrencyError")
            .put(ContentError.UNKNOWN_ERROR, "DownloadErrorUnknown")
            .build();

    /**
     * Mapping from {@link ContentSessionType} to {@link DeliveryType}
     */
    private static final ImmutableMap<ContentSessionType, DeliveryType> CONSUMPTION_TYPE_MAP = new ImmutableMap.Builder<ContentSessionType, DeliveryType>()
            .put(ContentSessionType.STREAMING, DeliveryType.STREAMING)
            .put(ContentSessionType.DOWNLOAD, DeliveryType.DOWNLOAD)
            .put(ContentSessionType.PROGRESSIVE_PLAYBACK, DeliveryType.DOWNLOAD)
            .put(ContentSessionType.CONTENT_CACHE, DeliveryType.PRECACHE)
            .build();

    private final SmoothStreamingPlaybackConfig mSmoothStreamingConfig = SmoothStreamingPlaybackConfig.INSTANCE;
    /**
     * A fragment whose download time is at or above this span is reported as slow.
     */
    private final TimeSpan mFragmentDownloadTimeReportingThreshold = QoSConfig.INSTANCE.getFragmentDownloadTimeThreshold();
    private final DownloadManager mDownloadManager;
    private final ErrorReportingConfiguration mErrorConfig = new ErrorReportingConfiguration();
    private final DataConnection mDataConnection;
    private final WanFragmentDownloadCounter mWanTracker = new WanFragmentDownloadCounter();
    /**
     * Set to true on the first requested video fragment. It guards the one-time start metrics, and
     * it also decides whether a stop event reports session metrics.
     */
    private final AtomicBoolean mDownloadStartedEventSent = new AtomicBoolean(false);
    /**
     * Limits how often retriable errors are reported; each reported error is recorded against it,
     * and each downloaded fragment resets it.
     */
    private final EventThrottle mRetriableErrorEventThrottle = new EventThrottle(new ExponentialSequence(1, 2d, 60));

    private ContentManagementEventReporter mReporter;
    private SmoothStreamingReporter mSmoothStreamingReporter;
    /**
     * Epoch time of the start-downloading event; it stays null if no such event arrived before the
     * first video fragment request or the stop.
     */
    private TimeSpan mDownloadStartTime;
    /**
     * Both percentages start at 0 and progress reports their minimum, so progress stays 0 until
     * fragments from both video and audio have been downloaded.
     */
    private int mVideoDownloadCompletionPercent;
    private int mAudioDownloadCompletionPercent;
    /**
     * For downloads it is seeded from stored download info at session start, so a title that can
     * already be watched does not send the ready metric again. On delete it also decides between
     * load-abandoned and cancelled.
     */
    private boolean mReadyToWatch = false;
    private TimeSpan mResumeOffset;
    private String mAsin;
    private ContentSessionContext mContext;
    private PlaybackSessionProtocol mProtocol;

    /**
     * Both start at zero and the reported fullness is their minimum, so zero is reported until
     * both streams have reported.
     */
    private TimeSpan mVideoBufferFullness = TimeSpan.ZERO;
    private TimeSpan mAudioBufferFullness = TimeSpan.ZERO;
    /** The state of whether downloading on Wan. Initialized to false, to avoid reporting WanUsage in the initial state. */
    private boolean mIsDownloadingOverWan = false;


    public ContentManagementEventListener(final DownloadManager downloadManager, final DataConnection dataConnection) {
        mDownloadManager = downloadManager;
        mDataConnection = dataConnection;
    }

    /**
     * Bind this object
     * @param contentEventBus Event bus on which to listen to the content events
     */
    public void bind(
            @Nonnull final EventDispatcher contentEventBus,
            @Nonnull final ContentManagementEventReporter reporter,
            @Nonnull final SmoothStreamingReporter ssReporter) {
        // The reporters are assigned before the bus is handed to the base class, because every
        // handler dereferences them.
        mReporter = reporter;
        mSmoothStreamingReporter = ssReporter;
        super.bind(contentEventBus);
    }

    /**
     * Handles session starting event fired by content service
     * @param event Content Session starting event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleSessionStartingEvent(final ContentEventSessionStarting event) {
        // Runs before mContext is replaced and reads the incoming event's context; an audio stream
        // with no language is reported as "unknown".
        if (mReporter.isAudioTrackSwitching()) {
            final SmoothStreamingStreamIndex audioStream = event.getContext().getStreamSelections().getAudioStream();
            
            final String newLanguage = MoreObjects.firstNonNull(audioStream.getLanguage(), "unknown");
            final String newUrlSetId = event.getContext().getContentUrl().getSessionId();
            mReporter.handleAudioTrackSwitch(newLanguage, newUrlSetId);
        }

        mContext = event.getContext();
        mAsin = event.getTitleId();
        mResumeOffset = mContext.getState().getPlayPosition();
        mProtocol = event.getProtocol();
        // A session type missing from the map yields null here, and that null is passed to the
        // reporter.
        final DeliveryType consumptionType = CONSUMPTION_TYPE_MAP.get(mContext.getSessionType());
        mReporter.reportContentMetadata(consumptionType, mContext.getDuration());
        
        final ContentUrl contentUrl = mContext.getContentUrl();
        mReporter.reportInitialCdnConnection(contentUrl.getSessionId(), contentUrl.getCdnName(), contentUrl.getUrl());

        // Only download sessions subscribe to download status; if there is no stored info, the
        // title counts as not ready to watch.
        if (mContext.isDownload()) {
            mDownloadManager.listenToDownloadEvent(this);
            final DownloadInfo info = mDownloadManager.getDownloadInfo(mAsin);
            mReadyToWatch = (info != null) ? info.isReadyToWatch() : false;
        }
        
        // The configured buffer size is in seconds and becomes the maximum given to the reporter,
        // e.g. 30 s becomes 30000 ms.
        final long maxBufferFullnessMillis =
                TimeSpan.fromSeconds(mSmoothStreamingConfig.getStreamingFutureBufferSizeSeconds()).getTotalMilliseconds();
        mSmoothStreamingReporter.setMaxBufferFullnessMillis(maxBufferFullnessMillis);
    }

    /**
     * Handles the CDN switch event and reports the new and old CDN to the reporter.
     *
     * @param event cdn switch event
     */
    @Subscribe
    public void handleCdnSwitch(final CdnSwitchedEvent event) {
        final ContentUrl newContentUrl = event.getNewContentUrl();
        final ContentUrl oldContentUrl = event.getOldContentUrl();
        final String newUrlSessionId = newContentUrl.getSessionId();
        final String newCdnName = newContentUrl.getCdnName();
        final String newUrl = newContentUrl.getUrl();
        // The note combines the session ids and CDN names of both URLs with the failure message;
        // the failure cause must not be null, or getMessage throws.
        final String note = String.format("newUrlSessId: %s | newCdnName: %s | oldUrlSessId: %s | oldCdnName: %s | failureCause: %s",
                newUrlSessionId, newCdnName,
                oldContentUrl.getSessionId(), oldContentUrl.getCdnName(),
                event.getFailureCause().getMessage());
        mReporter.reportCdnSwitch(newUrlSessionId, newCdnName, newUrl, note);
    }

    /**
     * Handles download starting event from the content service
     * @param event Content download service event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleDownloadingEvent(final ContentEventStartDownloading event) {
        // Kept for the start metrics sent on the first video fragment request and for the session
        // metric sent on stop.
        mDownloadStartTime = event.getEpochTime();
    }

    /**
     * Handles the fragment requested event.
     */
    @Subscribe
    public void handleFragmentRequestedEvent(final ContentEventFragmentRequested event) {
        final SmoothStreamingURI uri = event.getRequestedUri();
        if (uri.isVideo()) {
            // The bitrate is converted from bits to kilobits and truncated to a long.
            final long bitrateKbps = (long) DataUnit.BITS.toKiloBits(uri.getQualityLevel().getBitrate());
            mReporter.reportCurrentBitrateKbps(bitrateKbps);

            // Send out the download start metrics once, on the first requested video fragment.
            final boolean shouldPostDownloadStart = mDownloadStartedEventSent.compareAndSet(false, true);
            if (shouldPostDownloadStart) {
                // A first video chunk index other than 0 means the session began mid-title, e.g.
                // index 0 is a fresh start and index 37 is a resume; content-cache sessions are
                // flagged as CDN testing.
                final boolean isResume = uri.getChunkIndex() != 0;
                final boolean isCdnTestingMode = mContext.getSessionType() == ContentSessionType.CONTENT_CACHE;
                mReporter.reportDownloadStartMetrics(isResume, isCdnTestingMode, mDownloadStartTime);
            }
        }
    }

    /** Handles the stop download event. Reports the download metrics to the reporter. */
    @Subscribe
    public void handleStopEvent(final ContentEventStopDownloading event) {
        // Session metrics are sent only if start metrics were, that is, only after at least one
        // video fragment was requested.
        final boolean shouldPostDownloadStop = mDownloadStartedEventSent.get();
        if (shouldPostDownloadStop) {
            mReporter.reportDownloadSessionMetric(mDownloadStartTime, event.getEpochTime(), mWanTracker.getNotes());
            mSmoothStreamingReporter.reportSessionEnd();
        }
    }
    
    /**
     * Handles the error event which is throttled.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleRetriableErrorEvent(final RetriableContentEventError event) {
        // When the throttle allows it, the error is recorded against the throttle and reported
        // with its code and retry count; errors the throttle suppresses are dropped, not queued.
        if (mRetriableErrorEventThrottle.shouldSendEvent()) {
            mRetriableErrorEventThrottle.onEvent();
            processError(event, String.format("%s (tryCount = %d)", event.getErrorCode(),
                    event.getRetryCount()));
        }
    }
    
    /**
     * Handles the error event.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleErrorEvent(final FatalContentEventError event) {
        // Fatal errors bypass the throttle, and their notes carry only the error code's name.
        processError(event, event.getErrorCode().name());
    }

    private void processError(final ContentEventErrorBase event, final String notes) {
        final String eventName = event.getException().toString();
        // A code missing from the map falls back to the subtype for UNKNOWN_ERROR,
        // "DownloadErrorUnknown".
        String eventSubtype =  ERROR_SUBTYPE_MAP.get(event.getErrorCode());
        if (eventSubtype == null) {
            eventSubtype = ERROR_SUBTYPE_MAP.get(ContentError.UNKNOWN_ERROR);
        }

        // ErrorReportingConfiguration uses an override for the exception's code or for its
        // MediaException cause; otherwise it returns 3 for retriable errors and 2 for the rest.
        final int severity = mErrorConfig.getSeverityFor(event.getException(), event.isRetriable());
        final SmoothStreamingURI uri = event.getSmoothStreamingUri();
        final StringBuilder notesBuilder = new StringBuilder();
        notesBuilder.append(notes);
        // The absolute fragment URL is appended after a pipe only when the event has a URI and a
        // session context has been recorded.
        if (uri != null && mContext != null) {
            notesBuilder.append("|").append(uri.getAbsoluteUrl(mContext.getContentUrl().getUrl()));
        }

        mReporter.onError(eventSubtype, eventName, severity, notesBuilder.toString());
    }

    /**
     * Get a string representing the current media quality, returns null if
     * the quality cannot be represented as a string.
     */
    private String getMediaQualityName() {
        // This needs a session context; a null quality gives a null name, which the WAN usage
        // report receives as is.
        final MediaQuality mediaQuality = mContext.getMediaQuality();
        String mediaQualityName = null;
        if (mediaQuality != null) {
            mediaQualityName = mediaQuality.name();
        }
        return mediaQualityName;
    }

    /**
     * Handles the fragment downloaded event and reports the fragment metrics. Also reports the overall download progress,
     * as it uses the same event.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded event) {
        final SmoothStreamingURI uri = event.getUri();
        
        // Report if the WAN state changed between fragments
        final boolean downloadingOverWan = mDataConnection.hasWANConnection();
        // A change in either direction is reported along with the chunk index where it was seen,
        // and then remembered for the next fragment.
        if (mIsDownloadingOverWan != downloadingOverWan) {
            mReporter.reportWanUsage(uri.getChunkIndex(), getMediaQualityName());
            mIsDownloadingOverWan = downloadingOverWan;
        }
        
        // Update wan tracker.
        mWanTracker.onFragmentDownloaded(downloadingOverWan);
        
        // Report per fragment metric.
        if (uri.isVideo()) {
            // Bandwidth and bitrate are converted from bits to kilobits per second and truncated
            // to int.
            final int bandwidthKbps = (int)DataUnit.BITS.toKiloBits(event.getBandwidthBitsPerSecond());
            final int newBitrateKbps = (int)DataUnit.BITS.toKiloBits(uri.getQualityLevel().getBitrate());
            mSmoothStreamingReporter.reportFragment(uri.getChunkIndex(), bandwidthKbps, newBitrateKbps,
                    event.getFragmentSizeBytes(), event.getDownloadTime().getTotalMilliseconds());
            mVideoDownloadCompletionPercent = event.getDownloadPercentage();
        } else if (uri.isAudio()) {
            // A fragment that is neither video nor audio leaves both percentages untouched.
            mAudioDownloadCompletionPercent = event.getDownloadPercentage();
        }

        // Download Percentage
        // The overall progress is the lower of the video and audio download percentages.
        mReporter.reportDownloadProgress(Math.min(mVideoDownloadCompletionPercent, mAudioDownloadCompletionPercent));

        // Ready to watch metric
        if (!mReadyToWatch && mProtocol.canStartWatchingFromTime(mResumeOffset)) {
            mReadyToWatch = true;
            mReporter.sendReadyToWatchMetric(event.getEpochTime());
        }

        // Report slow fragment downloaded events if it exceeds the threshold.
        final TimeSpan timeToDownload = event.getDownloadTime();
        // compareTo <= 0 means the download time has reached the threshold, so a time exactly
        // equal to it counts as slow.
        if (mFragmentDownloadTimeReportingThreshold.compareTo(timeToDownload) <= 0) {
            // The full URL is passed to the reporter.
            mReporter.reportSlowFragmentDownload(uri.getAbsoluteUrl(mContext.getContentUrl().getUrl()), timeToDownload.getTotalMilliseconds());
        }

        // Finally reset the throttle.
        mRetriableErrorEventThrottle.reset();
    }
    
    /**
     * Keeps the latest fullness per stream; any stream that is not video is counted as audio.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleBufferFullnessEvent(final ContentEventBufferFullnessChanged bufferFullnessEvent) {
        // Report the lower of the video and audio buffer fullness.
        final boolean isVideo = bufferFullnessEvent.getStream().isVideo();
        if (isVideo) {
            mVideoBufferFullness = bufferFullnessEvent.getBufferFullnessTimeSpan();
        } else {
            mAudioBufferFullness = bufferFullnessEvent.getBufferFullnessTimeSpan();
        }
        
        // For example, video at 20 s and audio at 8 s reports 8 s.
        mSmoothStreamingReporter.reportBufferFullness(TimeSpan.min(mVideoBufferFullness, mAudioBufferFullness));
    }

    @Override
    public void onDownloadStatusChanged(final String asin, final DownloadStatus newStatus) {
        // Callbacks for other titles are ignored; before session start mAsin is null, so the
        // status of any title is handled.
        if (mAsin != null && !mAsin.equals(asin)) {
            return;
        }

        // Wall-clock time is used because the status callback carries no event time.
        final TimeSpan now = TimeSpan.fromMilliseconds(System.currentTimeMillis());
        switch (newStatus) {
            // Download is paused.
            case QUEUED :
                // QUEUED is reported as a pause.
                mReporter.reportDownloadPaused();
                break;

            case DELETED:
                // Report download cancel metrics.
                // Before the content is ready to watch, report load abandoned instead.
                if (!mReadyToWatch) {
                    mReporter.reportInitialLoadAbandoned(now);
                } else {
                    mReporter.reportDownloadCancelled();
                }
                break;

            default:
                break;
        }

        // Every status other than DOWNLOADING, including QUEUED and DELETED, reports the download
        // as finished and unregisters this listener from the download manager.
        if (newStatus != DownloadStatus.DOWNLOADING) {
            mReporter.reportDownloadFinished(now, "Download status is " + newStatus);
            mDownloadManager.stopListenToDownloadEvent(this);
        }
    }

    /**
     * Progress comes from fragment events, so this callback is empty.
     */
    @Override
    public void onDownloadProgressChanged(@Nonnull final String asin, final float percentage, final long readyToWatch) {
    }
}
