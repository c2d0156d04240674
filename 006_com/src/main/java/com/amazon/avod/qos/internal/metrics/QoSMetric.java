/*
 * Fixes, for each QoS metric, the group it belongs to and the event name it is reported under.
 * Both values are passed once to the constructor and read back through the two getters.
 */
package com.amazon.avod.qos.internal.metrics;

import com.amazon.avod.qos.metadata.QOSEventName;

/**
 * Generic enum of the different QoSMetrics that are to be supported via QoS.
 * 
 * Maps each qos metric to its metric type and schema event name in one place.
 */
public enum QoSMetric {
    /**
     * Only AppLoad, PurchaseTimeout, SmoothStreaming and Metric are in the Miscellaneous group;
     * every other constant is Download or Playback.
     */
    AppLoad(QoSMetricType.Miscellaneous, QOSEventName.AppLoad),
    AmountDownloaded(QoSMetricType.Download, QOSEventName.AmountDownloaded),
    CacheStatus(QoSMetricType.Playback, QOSEventName.WhisperCache),
    ConnectionError(QoSMetricType.Download, QOSEventName.HTTPError),
    DownloadCancelled(QoSMetricType.Download, QOSEventName.CancelDownload),
    DownloadCompletion(QoSMetricType.Download, QOSEventName.StopDownload),
    /**
     * Eight constants share QOSEventName.Error across the Download, Playback and Miscellaneous
     * groups, so the event name alone cannot tell which metric raised an error; only the constant
     * itself identifies it.
     */
    DownloadError(QoSMetricType.Download, QOSEventName.Error),
    DownloadPaused(QoSMetricType.Download, QOSEventName.PauseDownload),
    DownloadTimeout(QoSMetricType.Download, QOSEventName.HTTPTimeout),
    DownloadException(QoSMetricType.Download, QOSEventName.Error),
    DownloadStart(QoSMetricType.Download, QOSEventName.StartDownload),
    DownloadSession(QoSMetricType.Download, QOSEventName.DownloadSession),
    /**
     * DrmAcquired and DrmRequest both report as DRMLicense in the Download group, so only the
     * constant tells them apart.
     */
    DrmAcquired(QoSMetricType.Download, QOSEventName.DRMLicense),
    DrmAcquisitionError(QoSMetricType.Download, QOSEventName.Error),
    DrmDownloadError(QoSMetricType.Download, QOSEventName.Error),
    DrmPlaybackError(QoSMetricType.Playback, QOSEventName.Error),
    DrmRequest(QoSMetricType.Download, QOSEventName.DRMLicense),
    PlaybackBuffering(QoSMetricType.Playback, QOSEventName.Buffering),
    PlaybackError(QoSMetricType.Playback, QOSEventName.Error),
    PlaybackStart(QoSMetricType.Playback, QOSEventName.StartPlayback),
    PlaybackUpdate(QoSMetricType.Playback, QOSEventName.AmountStreamed),
    PlaybackStop(QoSMetricType.Playback, QOSEventName.StopPlayback),
    ReachedEndOfDownloadedRegion(QoSMetricType.Playback, QOSEventName.ReachedEndOfDownloadedRegion),
    ReadyToWatch(QoSMetricType.Download, QOSEventName.ReadyToWatch),
    RetryConnection(QoSMetricType.Download, QOSEventName.RetryConnection),
    PlaybackSession(QoSMetricType.Playback, QOSEventName.PlaybackSession),
    PurchaseTimeout(QoSMetricType.Miscellaneous, QOSEventName.Error),
    SmoothStreaming(QoSMetricType.Miscellaneous, QOSEventName.SmoothStream),
    StreamingBitrateChange(QoSMetricType.Playback, QOSEventName.StreamingBitrateChange),
    TryConnection(QoSMetricType.Download, QOSEventName.TryConnection),
    SeekTableError(QoSMetricType.Download, QOSEventName.Error),
    TimedText(QoSMetricType.Playback, QOSEventName.TimedText),
    Metric(QoSMetricType.Miscellaneous, QOSEventName.Metric),
    MultiTrackAudio(QoSMetricType.Playback, QOSEventName.MultiTrackAudio),
    StreamSwitch(QoSMetricType.Playback, QOSEventName.StreamSwitch);
    
    /**
     * Assigned only in the constructor and exposed only through getters, so each constant keeps
     * the pair given in its entry above.
     */
    private QoSMetricType eventGroup;
    private QOSEventName eventName;
    
    QoSMetric(final QoSMetricType eventGroup, final QOSEventName eventName) {
        this.eventGroup = eventGroup;
        this.eventName = eventName;
    }
    
    public QoSMetricType getEventGroup() {
        return eventGroup;
    }
    
    public QOSEventName getEventName() {
        return eventName;
    }
}
