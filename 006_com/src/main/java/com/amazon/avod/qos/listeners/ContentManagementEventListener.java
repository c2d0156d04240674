/*
 * Turns content-session events into QoS metrics. Methods marked @Subscribe receive events from the
 * dispatcher passed to bind, and as a download-service callback the object also gets status
 * changes from the DownloadManager, but only for download sessions. bind must come first, since
 * every handler uses the reporters it sets. The session-starting event then sets the context,
 * title id, resume offset and protocol that the later fragment, error and status handlers read.
 * Per-session state lives in fields and is updated as fragments arrive: the once-only
 * download-start flag, the ready-to-watch flag, completion percentages, buffer fullness per stream
 * and the last WAN state.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.content.ContentException;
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
import com.amazon.avod.qos.ErrorReportingConfiguration;
import com.amazon.avod.qos.EventThrottle;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.WanFragmentDownloadCounter;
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

// Translates events from the content management layer to metrics
public class ContentManagementEventListener extends QosEventListenerBase implements IDownloadServiceCallback {

    private final DownloadManager mDownloadManager;
    private final DataConnection mDataConnection;
    /**
     * Configuration singleton, read at session start for the future buffer size.
     */
    private final SmoothStreamingPlaybackConfig mSmoothStreamingConfig = SmoothStreamingPlaybackConfig.INSTANCE;
    private ContentManagementEventReporter mReporter;
    private String mAsin;
    private ContentSessionContext mContext;
    private PlaybackSessionProtocol mProtocol;
    private TimeSpan mDownloadStartTime;
    /**
     * Last completion percentage seen on a video fragment; progress reports use the lower of this
     * and the audio value.
     */
    private int mVideoDownloadCompletionPercent;
    private int mAudioDownloadCompletionPercent;
    private SmoothStreamingReporter mSmoothStreamingReporter;
    /**
     * Fragments whose download time is equal to or above this threshold are reported as slow.
     */
    private final TimeSpan mFragmentDownloadTimeReportingThreshold = QoSConfig.INSTANCE.getFragmentDownloadTimeThreshold();
    private final ErrorReportingConfiguration mErrorConfig = new ErrorReportingConfiguration();
    /**
     * Counts fragments by whether a WAN connection was present; its notes go into the
     * download-session metric at stop.
     */
    private final WanFragmentDownloadCounter mWanTracker = new WanFragmentDownloadCounter();
    /**
     * Set by the first video fragment request, so download-start metrics are reported once for
     * this listener; it also gates the stop report.
     */
    private final AtomicBoolean mDownloadStartedEventSent = new AtomicBoolean(false);
    /**
     * Limits how often retriable errors are reported; each downloaded fragment resets it.
     */
    private final EventThrottle mRetriableErrorEventThrottle = new EventThrottle(new ExponentialSequence(1, 2.0, 60));
    /**
     * Play position at session start; ready-to-watch is judged from this time.
     */
    private TimeSpan mResumeOffset;
    /**
     * Becomes true once ready-to-watch is reached, or for downloads when the DownloadInfo already
     * says so; after that the metric is not sent again.
     */
    private boolean mReadyToWatch = false;
    /**
     * Both fullness values start at zero and the reported value is their minimum, so it stays zero
     * until each stream has reported at least once.
     */
    private TimeSpan mVideoBufferFullness = TimeSpan.ZERO;
    private TimeSpan mAudioBufferFullness = TimeSpan.ZERO;
    /**
     * Starts false, so the first fragment fetched over a WAN connection counts as a change and is
     * reported.
     */
    private boolean mIsDownloadingOverWan = false;

    /**
     * Groups content error codes into reported subtypes; codes missing here fall back to the
     * UNKNOWN_ERROR entry in processError.
     */
    private static final ImmutableMap<ContentException.ContentError, String> ERROR_SUBTYPE_MAP = new ImmutableMap.Builder<ContentException.ContentError, String>()
            .put(ContentException.ContentError.DISK_ERROR, "DiskIOError")
            .put(ContentException.ContentError.DISK_FULL, "DiskIOError")
            .put(ContentException.ContentError.FILE_MISSING, "DiskIOError")
            .put(ContentException.ContentError.SERVICE_ERROR, "NetworkError")
            .put(ContentException.ContentError.NETWORK_ERROR, "NetworkError")
            .put(ContentException.ContentError.CDN_ERROR, "NetworkError")
            .put(ContentException.ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR, "DataConnectionUnavailableError")
            .put(ContentException.ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS, "ConcurrencyError")
            .put(ContentException.ContentError.NO_AVAILABLE_ONLINE_STREAMS, "ConcurrencyError")
            .put(ContentException.ContentError.TEMPORARILY_UNAVAILABLE, "ConcurrencyError")
            .put(ContentException.ContentError.UNKNOWN_ERROR, "DownloadErrorUnknown")
            .build();

    /**
     * Maps session type to reported delivery type; a type absent from the map yields null from
     * get.
     */
    private static final ImmutableMap<ContentSessionType, DeliveryType> CONSUMPTION_TYPE_MAP = new ImmutableMap.Builder<ContentSessionType, DeliveryType>()
            .put(ContentSessionType.STREAMING, DeliveryType.STREAMING)
            .put(ContentSessionType.DOWNLOAD, DeliveryType.DOWNLOAD)
            .put(ContentSessionType.PROGRESSIVE_PLAYBACK, DeliveryType.DOWNLOAD)
            .put(ContentSessionType.CONTENT_CACHE, DeliveryType.PRECACHE)
            .build();

    public ContentManagementEventListener(final DownloadManager downloadManager, final DataConnection dataConnection) {
        mDownloadManager = downloadManager;
        mDataConnection = dataConnection;
    }

    /**
     * The reporter fields are assigned before the base class receives the bus, so they are set
     * before any handler can use them.
     */
    public void bind(final EventDispatcher contentEventBus,
            final ContentManagementEventReporter reporter,
            final SmoothStreamingReporter ssReporter) {
        mReporter = reporter;
        mSmoothStreamingReporter = ssReporter;
        super.bind(contentEventBus);
    }

    @Subscribe
    public void handleSessionStartingEvent(final ContentEventSessionStarting event) {
        // Checked before mContext is replaced. The switch is reported with the new event's audio
        // language, or "unknown" when it has none, and with its URL session id.
        if (mReporter.isAudioTrackSwitching()) {
            SmoothStreamingStreamIndex audioStream = event.getContext().getStreamSelections().getAudioStream();
            final String newLanguage = MoreObjects.firstNonNull(audioStream.getLanguage(), "unknown");
            final String newUrlSetId = event.getContext().getContentUrl().getSessionId();
            mReporter.handleAudioTrackSwitch(newLanguage, newUrlSetId);
        }

        mContext = event.getContext();
        mAsin = event.getTitleId();
        // Captured once per session start; the ready-to-watch check in
        // handleFragmentDownloadedEvent compares against it.
        mResumeOffset = mContext.getState().getPlayPosition();
        mProtocol = event.getProtocol();

        // A session type missing from the map passes null as the delivery type.
        final DeliveryType consumptionType = CONSUMPTION_TYPE_MAP.get(mContext.getSessionType());
        mReporter.reportContentMetadata(consumptionType, mContext.getDuration());

        ContentUrl contentUrl = mContext.getContentUrl();
        mReporter.reportInitialCdnConnection(contentUrl.getSessionId(), contentUrl.getCdnName(), contentUrl.getUrl());

        // Registering here means onDownloadStatusChanged only reaches this listener for download
        // sessions; the listener removes itself when the status leaves DOWNLOADING.
        if (mContext.isDownload()) {
            // Download sessions listen for DownloadManager events
            mDownloadManager.listenToDownloadEvent(this);

            DownloadInfo info = mDownloadManager.getDownloadInfo(mAsin);
            // An already watchable download suppresses a repeat ready-to-watch metric; with no
            // DownloadInfo the flag stays false.
            mReadyToWatch = (info != null) ? info.isReadyToWatch() : false;
        }

        // The future buffer size is configured in seconds; the reporter takes milliseconds
        final long maxBufferFullnessMillis = TimeSpan.fromSeconds(mSmoothStreamingConfig.getStreamingFutureBufferSizeSeconds()).getTotalMilliseconds();
        mSmoothStreamingReporter.setMaxBufferFullnessMillis(maxBufferFullnessMillis);
    }

    @Subscribe
    public void handleCdnSwitch(final CdnSwitchedEvent cdnSwitchedEvent) {
        final ContentUrl newContentUrl = cdnSwitchedEvent.getNewContentUrl();
        final ContentUrl oldContentUrl = cdnSwitchedEvent.getOldContentUrl();
        final String newUrlSessionId = newContentUrl.getSessionId();
        final String newCdnName = newContentUrl.getCdnName();
        final String newUrl = newContentUrl.getUrl();
        // Old and new CDN details plus the failure cause's message are packed into one note string
        // for the switch report.
        final String note = String.format("newUrlSessId: %s | newCdnName: %s | oldUrlSessId: %s | oldCdnName: %s | failureCause: %s", newUrlSessionId, newCdnName, oldContentUrl.getSessionId(), oldContentUrl.getCdnName(),
                cdnSwitchedEvent.getFailureCause().getMessage());
        mReporter.reportCdnSwitch(newUrlSessionId, newCdnName, newUrl, note);
    }

    @Subscribe
    public void handleDownloadingEvent(final ContentEventStartDownloading downloading) {
        // Kept as the start time for both the download-start metric and the download-session
        // metric.
        mDownloadStartTime = downloading.getEpochTime();
    }

    @Subscribe
    public void handleFragmentRequestedEvent(final ContentEventFragmentRequested requested) {
        final SmoothStreamingURI uri = requested.getRequestedUri();

        // Report bitrate for video only
        if (uri.isVideo()) {
            // Bitrate comes from the requested quality level, converted from bits to kilobits and
            // truncated to a whole number.
            final long bitrateKbps = (long) DataUnit.BITS.toKiloBits(uri.getQualityLevel().getBitrate());
            mReporter.reportCurrentBitrateKbps(bitrateKbps);

            // compareAndSet flips the flag only on the first video request, so exactly one call
            // reports start metrics even when requests arrive concurrently.
            final boolean shouldPostDownloadStart = mDownloadStartedEventSent.compareAndSet(false, true);
            if (shouldPostDownloadStart) {
                // A first request past chunk 0 means the download is being resumed
                final boolean isResume = (uri.getChunkIndex() != 0);
                final boolean isContentCache = (mContext.getSessionType() == ContentSessionType.CONTENT_CACHE);
                mReporter.reportDownloadStartMetrics(isResume, isContentCache, mDownloadStartTime);
            }
        }
    }

    @Subscribe
    public void handleStopEvent(final ContentEventStopDownloading stop) {
        // The stop report needs a prior start report; the flag is never cleared here, so every
        // stop after the first video request reports.
        final boolean shouldPostDownloadStop = mDownloadStartedEventSent.get();
        if (shouldPostDownloadStop) {
            mReporter.reportDownloadSessionMetric(mDownloadStartTime, stop.getEpochTime(), mWanTracker.getNotes());
            mSmoothStreamingReporter.reportSessionEnd();
        }
    }

    @Subscribe
    public void handleRetriableErrorEvent(final RetriableContentEventError error) {
        // When the throttle allows, onEvent records the send before reporting. Otherwise the error
        // is dropped until the throttle permits again or a downloaded fragment resets it.
        if (mRetriableErrorEventThrottle.shouldSendEvent()) {
            mRetriableErrorEventThrottle.onEvent();
            // The note is the error code followed by the retry count, for example the code then "
            // (tryCount = 3)" on the third retry.
            processError(error, String.format("%s (tryCount = %d)", error.getErrorCode(), error.getRetryCount()));
        }
    }

    @Subscribe
    public void handleErrorEvent(final FatalContentEventError error) {
        // Fatal errors bypass the throttle and are reported every time, with the error code's enum
        // name as the note.
        processError(error, error.getErrorCode().name());
    }

    /**
     * Works out the subtype, severity and note, then hands them to the reporter's onError.
     */
    private void processError(final ContentEventErrorBase error, final String note) {
        final String message = error.getException().toString();
        // Codes not in the map get the subtype mapped for UNKNOWN_ERROR.
        String eventSubtype = ERROR_SUBTYPE_MAP.get(error.getErrorCode());
        if (eventSubtype == null) {
            eventSubtype = ERROR_SUBTYPE_MAP.get(ContentException.ContentError.UNKNOWN_ERROR);
        }
        // Severity comes from the error configuration, based on the exception and whether the
        // error is retriable.
        final int severity = mErrorConfig.getSeverityFor(error.getException(), error.isRetriable());

        final SmoothStreamingURI ssUri = error.getSmoothStreamingUri();
        final StringBuilder noteBuilder = new StringBuilder();
        noteBuilder.append(note);
        // The fragment URL is appended after a "|" only when the error names a fragment and a
        // session context exists; it is resolved against the session's content URL.
        if (ssUri != null && mContext != null) {
            noteBuilder.append("|").append(ssUri.getAbsoluteUrl(mContext.getContentUrl().getUrl()));
        }
        mReporter.onError(eventSubtype, message, severity, noteBuilder.toString());
    }

    private String getMediaQualityName() {
        final MediaQuality quality = mContext.getMediaQuality();
        // Returns null when the context has no media quality.
        return quality != null ? quality.name() : null;
    }

    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded fragment) {
        final SmoothStreamingURI ssUri = fragment.getUri();

        // WAN state is sampled once per fragment from the data connection.
        final boolean downloadingOverWan = mDataConnection.hasWANConnection();
        // Reported on every transition, in either direction, with the chunk index of the fragment
        // where it was seen.
        if (mIsDownloadingOverWan != downloadingOverWan) {
            mReporter.reportWanUsage(ssUri.getChunkIndex(), getMediaQualityName());
            mIsDownloadingOverWan = downloadingOverWan;
        }
        mWanTracker.onFragmentDownloaded(downloadingOverWan);

        if (ssUri.isVideo()) {
            // Bandwidth and bitrate are converted to kilobits and cast to int for the
            // smooth-streaming fragment report.
            final int bandwidthKbps = (int) DataUnit.BITS.toKiloBits(fragment.getBandwidthBitsPerSecond());
            final int newBitrateKbps = (int) DataUnit.BITS.toKiloBits(ssUri.getQualityLevel().getBitrate());
            mSmoothStreamingReporter.reportFragment(ssUri.getChunkIndex(),
                                                    bandwidthKbps,
                                                    newBitrateKbps,
                                                    fragment.getFragmentSizeBytes(),
                                                    fragment.getDownloadTime().getTotalMilliseconds());
            mVideoDownloadCompletionPercent = fragment.getDownloadPercentage();
        } else if (ssUri.isAudio()) {
            // we only currently care about the completion percentage
            mAudioDownloadCompletionPercent = fragment.getDownloadPercentage();
        }

        // Overall progress is the lower of the two percentages. Video at 60 and audio at 45
        // reports 45, and before any audio fragment the audio value is still 0, so 0 is reported.
        mReporter.reportDownloadProgress(Math.min(mVideoDownloadCompletionPercent, mAudioDownloadCompletionPercent));

        // Sent once: after the protocol says playback can start from the resume offset, the flag
        // stops further checks.
        if (!mReadyToWatch && mProtocol.canStartWatchingFromTime(mResumeOffset)) {
            mReadyToWatch = true;
            mReporter.sendReadyToWatchMetric(fragment.getEpochTime());
        }

        // Report time it took to download fragment, if at or over threshold
        TimeSpan timeToDownload = fragment.getDownloadTime();
        // compareTo <= 0 means the download time is at least the threshold; if the threshold were
        // 2000 ms, a fragment taking exactly 2000 ms would be reported.
        if (mFragmentDownloadTimeReportingThreshold.compareTo(timeToDownload) <= 0) {
            mReporter.reportSlowFragmentDownload(ssUri.getAbsoluteUrl(mContext.getContentUrl().getUrl()), timeToDownload.getTotalMilliseconds());
        }
        // Reset the EventThrottle so we can send the next reoccurrence of the error right away
        mRetriableErrorEventThrottle.reset();
    }

    @Subscribe
    public void handleBufferFullnessEvent(final ContentEventBufferFullnessChanged bufferFullnessEvent) {
        // Any stream that is not video is treated as audio.
        if (bufferFullnessEvent.getStream().isVideo()) {
            mVideoBufferFullness = bufferFullnessEvent.getBufferFullnessTimeSpan();
        } else {
            mAudioBufferFullness = bufferFullnessEvent.getBufferFullnessTimeSpan();
        }
        // The smaller of the two is reported; video at 8 s and audio at 5 s reports 5 s.
        mSmoothStreamingReporter.reportBufferFullness(TimeSpan.min(mVideoBufferFullness, mAudioBufferFullness));
    }

    @Override
    public void onDownloadProgressChanged(@Nonnull final String asin,
                                          final float percentage, final long readyToWatch) {
        // Download progress is reported from fragment events instead
    }

    @Override
    public void onDownloadStatusChanged(final String asin, final DownloadStatus status) {
        // Make sure status update is for download being tracked
        if (mAsin == null || mAsin.equals(asin)) {
            // Wall-clock time used for the abandoned and finished reports.
            final TimeSpan now = TimeSpan.fromMilliseconds(System.currentTimeMillis());
            switch (status) {
                // A queued download is reported as paused, and since QUEUED is not DOWNLOADING it
                // also ends tracking below.
                case QUEUED:
                    mReporter.reportDownloadPaused();
                    break;
                case DELETED:
                    // Deleting before ready-to-watch counts as an abandoned initial load; deleting
                    // afterwards counts as a cancelled download.
                    if (!mReadyToWatch) {
                        mReporter.reportInitialLoadAbandoned(now);
                    } else {
                        mReporter.reportDownloadCancelled();
                    }
                    break;
                default:
                    break;
            }

            // Any status other than DOWNLOADING ends the tracked download
            if (status != DownloadStatus.DOWNLOADING) {
                // The note carries the status's string form, so a queued download ends with both a
                // paused and a finished report, after which this listener is removed from the
                // download manager.
                mReporter.reportDownloadFinished(now, "Download status is " + status);
                mDownloadManager.stopListenToDownloadEvent(this);
            }
        }
    }
}
