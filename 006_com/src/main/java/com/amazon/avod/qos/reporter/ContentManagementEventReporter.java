package com.amazon.avod.qos.reporter;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.qos.internal.LowMemoryReceiver;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.model.StreamSwitchContext;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tracks and reports events related to the delivery of a video to the
 * user's device. This includes events for stream switching, download aborts
 * and completions, and other errors.
 */
public class ContentManagementEventReporter extends EventReporterBase {
    private final DurationTimer mDownloadTimer = new DurationTimer();
    private long mReadyToWatchTime = UNINITIALIZED_TIME_VALUE;
    private final LowMemoryReceiver mLowMemoryReceiver;
    private final String mServerConfigVersion;
    /**
     * Next download percentage that triggers an AmountDownloaded event. It starts at 25 and rises
     * by 25 each time an event is sent.
     */
    private double mNextReportInterval = AMOUNT_DOWNLOADED_REPORT_INTERVAL;

    private static final String SLOW_FRAGMENT_DOWNLOAD_SUBTYPE = "SlowFragmentDownload";
    private static final String SLOW_FRAGMENT_DOWNLOAD_FORMAT = "Fragment download took %d ms";

    private static final String INITIAL_LOAD_ABANDONED_NOTE = "Initial load";
    /**
     * 0 doubles as "ready-to-watch not yet reported". An elapsed time of exactly 0 ms leaves the
     * field at this value, so a later sendReadyToWatchMetric call reports again.
     */
    private static final long UNINITIALIZED_TIME_VALUE = 0;
    private static final double AMOUNT_DOWNLOADED_REPORT_INTERVAL = 25.0f;

    /**
     * Creates a reporter that also registers for low memory notifications once a download starts.
     */
    public ContentManagementEventReporter(final QoSConfig qosConfig, final DeviceConfiguration deviceConfig,
                                   final QoSMetricEventSender eventSender, final DeviceProperties deviceProperties,
                                   final DataConnection dataConnection, final LowMemoryReceiver lowMemoryReceiver) {
        super(qosConfig, deviceConfig, eventSender, deviceProperties, dataConnection);

        mLowMemoryReceiver = lowMemoryReceiver;
        mServerConfigVersion = qosConfig.getReportingConfigVersion();
    }

    /**
     * Report some metadata information about the content to be played back.
     *
     * @param deliveryType The type of delivery of the content (Stream, Download)
     * @param duration The duration of the content
     */
    public void reportContentMetadata(@Nonnull final DeliveryType deliveryType,
                                      @Nonnull final TimeSpan duration) {

        getReporterContext().setTitleMetadata(deliveryType, duration);
    }

    /**
     * Report initial CDN information.
     *
     * @param urlSetID the url set Id (also known as the URL:Set:ID)
     * @param cdnId The cdn id capable of serving the content
     * @param contentUrl The location of the content represented by this event.
     */
    public void reportInitialCdnConnection(@Nullable final String urlSetID,
                                           @Nonnull final String cdnId, @Nonnull final String contentUrl) {

        getReporterContext().setCdnInfo(urlSetID, cdnId, contentUrl);
    }

    /**
     * @return True if the player is in the process of switching audio tracks.
     */
    public boolean isAudioTrackSwitching() {
        return getReporterContext().isAudioTrackSwitching();
    }

    /**
     * Report that an audio track switch happened.
     *
     * @param language The language switched to
     * @param newUrlSetId The new URL:ID
     */
    public void handleAudioTrackSwitch(@Nonnull final String language, @Nonnull final String newUrlSetId) {
        // Throws IllegalArgumentException unless an audio track switch is in progress in the
        // reporter context.
        Preconditions.checkArgument(isAudioTrackSwitching());

        final StreamSwitchContext streamSwitchData = getReporterContext().getStreamSwitchContext();
        final String note = String.format("SwitchStream from: %s, audiotrackid: %s, to: %s, audiotrackid: %s",
                streamSwitchData.getLanguage(), streamSwitchData.getOldAudioTrackId(), language, streamSwitchData.getNewAudioTrackId());
        // The current time goes into the event-duration field of the switch event.
        this.reportStreamSwitch(TimeSpan.now(), note, newUrlSetId);
        // The switch is cleared only after the event is sent. If reporting throws, the switch
        // stays marked as in progress.
        getReporterContext().finishAudioTrackSwitch();
    }

    /**
     * Report a switch between CDNs.
     *
     * @param newUrlSessId - Unique identifier for the new session on the CDN
     * @param cdnAbbreviation - Abbreviation of the new CDN
     * @param contentUrl - The complete URL to which the CDN switched
     * @param note - Optional contextual message about the stream switch
     */
    public void reportCdnSwitch(final String newUrlSessId,
                                final String cdnAbbreviation,
                                final String contentUrl,
                                final String note) {
        // Both events are sent before setCdnInfo, so the context still holds the previous CDN
        // details while they are built.
        reportMetric(QOSEventName.CDNSwitch.name(), null, TimeSpan.now(), note);
        reportSession(TimeSpan.now());
        getReporterContext().setCdnInfo(newUrlSessId, cdnAbbreviation, contentUrl);
    }

    /** Report bitrate changes of the currently playing content.
     *
     * @param bitrateKbps the bitrate in kilobits per second of the current (playing) stream.
     */
    public void reportCurrentBitrateKbps(final long bitrateKbps) {
        getReporterContext().updateCurrentBitrateKbps(bitrateKbps);
    }

    /**
     * Report that the initial load has been abandoned.
     *
     * @param cancelTime Time when the download was cancelled
     */
    public void reportInitialLoadAbandoned(TimeSpan cancelTime) {
        final MetricsBuilder sb = getMetricsBuilder();

        // Measured from the start time set by reportDownloadStartMetrics.
        sb.eventDuration(mDownloadTimer.elapsedMillisUntil(cancelTime))
            .note(INITIAL_LOAD_ABANDONED_NOTE);

        reportMetric(QoSMetric.DownloadCancelled, sb);
    }

    /**
     * Report that the fragment download was extraordinarily slow.
     *
     * @param url the streaming video url that we were attempting to access
     * @param timeToDownloadMS the time it took to download the segment in milliseconds
     */
    public void reportSlowFragmentDownload(final String url, final long timeToDownloadMS) {
        final MetricsBuilder sb = getMetricsBuilder();
        // This goes straight to reportMetric, not through onError, so the error count never
        // changes here.
        sb.errorMessage(String.format(SLOW_FRAGMENT_DOWNLOAD_FORMAT, timeToDownloadMS))
            .errorSeverity(4)
            .eventDuration(timeToDownloadMS)
            .eventSubtype(SLOW_FRAGMENT_DOWNLOAD_SUBTYPE)
            .url(url);

        reportMetric(QoSMetric.DownloadException, sb);
    }

    /**
     * Reports an error event. Severities of 2 or lower count as errors.
     *
     * @param eventSubtype the subtype of the error event
     * @param errorMessage the error message
     * @param severity the severity of the error
     * @param note Comments to send with the event
     */
    public void onError(@Nonnull final String eventSubtype, final String errorMessage, final int severity, final String note) {
        // Only severities of 2 or lower count as errors. Severity 4, as used for low memory, is
        // reported but not counted.
        if (severity <= 2) {
            getReporterContext().incrementErrorCount();
        }

        final MetricsBuilder sb = getMetricsBuilder();
        sb.errorMessage(errorMessage)
            .errorSeverity(severity)
            .eventSubtype(eventSubtype)
            .note(note);

        reportMetric(QoSMetric.DownloadException, sb);
    }

    /**
     * This is to handle everything attendant on the initialization of a download.
     * Only the first call is reported.
     * @param isResumableDownload whether the download is being resumed
     * @param addToPrecache whether the download is added to the precache
     * @param downloadStartTime time when download was started
     */
    public void reportDownloadStartMetrics(final boolean isResumableDownload, final boolean addToPrecache, final TimeSpan downloadStartTime) {
        // The download-started flag lives in the reporter context. Only the first call sets the
        // timer, sends DownloadStart and registers for low memory.
        if (!getReporterContext().getDownloadStarted()) {
            getReporterContext().setDownloadStarted(true);
            mDownloadTimer.setStartTime(downloadStartTime);

            final String eventSubtype = isResumableDownload ? "ResumeDownload" : "StartDownload";
            final String note = addToPrecache ? "Precache" : null;
            final MetricsBuilder sb = getMetricsBuilder()
                    .eventSubtype(eventSubtype)
                    .note(note);
            reportMetric(QoSMetric.DownloadStart, sb);
            // Paired with the unregister call in reportDownloadSessionMetric.
            mLowMemoryReceiver.register(this);
        }
    }


    /**
     * Signals that a complete download session has taken place.
     * @param downloadStartTime when a download started, may be null
     * @param downloadFinishTime time when download was finished
     * @param note could be useful notes about the session being reported
     */
    public void reportDownloadSessionMetric(final TimeSpan downloadStartTime,  final TimeSpan downloadFinishTime, final String note) {
        final MetricsBuilder sb = getMetricsBuilder();

        // The timer-based session start is a fallback. When downloadStartTime is non-null,
        // sessionStartTime is set again below.
        sb.sessionEndTime(downloadFinishTime.getTotalMilliseconds())
            .sessionStartTime(-mDownloadTimer.elapsedMillisUntil(TimeSpan.ZERO))
            .downloadParameters(mServerConfigVersion)
            .note(note);

        if (downloadStartTime != null) {
            sb.sessionStartTime(downloadStartTime.getTotalMilliseconds());
        }
        // Added only once sendReadyToWatchMetric has stored a non-zero time.
        if (mReadyToWatchTime != UNINITIALIZED_TIME_VALUE) {
            sb.playbackBufferFullTimeSec(mReadyToWatchTime);
        }

        reportMetric(QoSMetric.DownloadSession, sb);

        // Releases the low-memory registration made when the download started.
        mLowMemoryReceiver.unregister();
    }

    /**
     * Report the time taken from the download start until the content was ready to watch.
     * Only reported once.
     *
     * @param rtwTime The time at which the content became ready to watch.
     */
    public void sendReadyToWatchMetric(final TimeSpan rtwTime) {
        // Only the first call with a non-zero elapsed time is stored and reported.
        if (mReadyToWatchTime == UNINITIALIZED_TIME_VALUE) {
            mReadyToWatchTime = mDownloadTimer.elapsedMillisUntil(rtwTime);
            final MetricsBuilder sb = getMetricsBuilder();

            sb.eventDuration(mReadyToWatchTime);
            reportMetric(QoSMetric.ReadyToWatch, sb);
        }
    }

    /**
     * Report download completion and the total time that the download took.
     * If the download has not reached 100%, an incomplete message is sent.
     *
     * @param finishTime the time at which the download finished.
     * @param note Comments to send with the event
     */
    public void reportDownloadFinished(final TimeSpan finishTime, final String note) {
        final MetricsBuilder sb = getMetricsBuilder();

        sb.eventDuration(mDownloadTimer.elapsedMillisUntil(finishTime))
            .note(note);

        // Complete means the stored percentage is exactly 100; 99.9 counts as incomplete.
        if (isDownloadComplete()) {
            sb.eventSubtype("DownloadComplete");
        } else {
            sb.eventSubtype("DownloadInComplete");
        }

        reportMetric(QoSMetric.DownloadCompletion, sb);
    }

    /**
     * Reports a DownloadCancelled event if the download has not yet completed.
     */
    public void reportDownloadCancelled() {
        // Nothing is sent for streaming delivery or for a download already at 100%.
        if (isDownloadComplete()
                || !isDeliveryTypeDownload()) {
            return;
        }

        final MetricsBuilder sb = getMetricsBuilder();
        reportMetric(QoSMetric.DownloadCancelled, sb);
    }

    /**
     * Reports a DownloadPaused event if the download has not yet completed.
     */
    public void reportDownloadPaused() {
        // Same guard as reportDownloadCancelled: only unfinished downloads are reported as paused.
        if (isDownloadComplete()
                || !isDeliveryTypeDownload()) {
            return;
        }

        final MetricsBuilder sb = getMetricsBuilder();
        reportMetric(QoSMetric.DownloadPaused, sb);
    }

    /**
     * Report an event for every quartile of download completion that we cross as the
     * download continues.
     *
     * @param percentDownloadComplete The number of percent of the download that has
     * been completed.
     */
    public void reportDownloadProgress(final int percentDownloadComplete) {
        // Out-of-range values are not stored, but they are still compared against the threshold
        // below. For example, 150 can trigger an event.
        setDownloadPercentage(percentDownloadComplete);
        // Only one event is sent per call, even if several quartiles are crossed. For example, a
        // jump from 10 to 60 sends one event and moves the threshold to 50. The next call at 61
        // sends another event and moves it to 75.
        if (percentDownloadComplete >= mNextReportInterval
                && isDeliveryTypeDownload()) {
            // The threshold still advances when getMetricsBuilder or reportMetric throws, so that
            // quartile is not retried.
            mNextReportInterval += AMOUNT_DOWNLOADED_REPORT_INTERVAL;
            final MetricsBuilder sb = getMetricsBuilder();
            reportMetric(QoSMetric.AmountDownloaded, sb);
        }
    }

    /**
     * Report a stream switch.
     *
     * @param eventDuration The time of the switch, may be null
     * @param note Comments to send with the event
     * @param newUrlSetId the identifier of the url to which we switched
     */
    public void reportStreamSwitch(@Nullable final TimeSpan eventDuration, final String note, @Nullable final String newUrlSetId) {
        final MetricsBuilder sb = getMetricsBuilder();

        // A null eventDuration leaves the duration field null rather than 0.
        sb.eventDuration((eventDuration != null) ? eventDuration.getTotalMilliseconds() : null)
            .note(note)
            .newUrlSetId(newUrlSetId)
            .sourceEventType(QOSEventName.MultiTrackAudio.name());

        reportMetric(QoSMetric.StreamSwitch, sb);
    }

    /**
     * Reports the quality used for a downloaded chunk.
     *
     * @param chunkIndex the index of the chunk
     * @param qualityName the name of the quality level
     */
    public void reportWanUsage(final int chunkIndex, final String qualityName) {
        final MetricsBuilder sb = getMetricsBuilder();
        // The quality name travels in the note, and the chunk index in the from-timecode field.
        sb.note(qualityName)
            .fromTimecode(chunkIndex);
         reportMetric(QoSMetric.StreamingBitrateChange, sb);
    }

    /**
     * This is called when there is memory pressure.
     */
    @Override
    public void reportLowMemory() {
        // Severity 4 is above the error threshold in onError, so low memory does not raise the
        // error count.
        onError("LowMemory", null, 4, null);
    }

    /**
     * Sets the download percentage to this value.  The value is tested to be between
     * 0 and 100.
     * @param pct percentage to set for download.
     */
    public void setDownloadPercentage(final float pct) {
        // NaN fails both comparisons, so it is rejected here along with values below 0 or above
        // 100. Rejected values leave the previous percentage in place.
        if (pct >= 0.0f && pct <= 100.0f) {
            getReporterContext().setDownloadPercentage(pct);
        } else {
            DLog.warnf("Qos got an unexpected error percentange %s, ignoring", pct);
        }
    }

    private boolean isDeliveryTypeDownload() {
        return getReporterContext().getDeliveryType() == DeliveryType.DOWNLOAD;
    }

    /**
     * @return True if the download is 100% complete
     */
    @VisibleForTesting
    boolean isDownloadComplete() {
        // Exact float comparison: only a stored value of 100 counts.
        return getReporterContext().getDownloadPercentage() == 100.f;
    }
}
