package com.amazon.avod.qos;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.CacheStatusEvent;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.event.PlaybackRightsValidatedEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.LowFpsEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.amazon.avod.playback.smoothstream.RestartBeginEvent;
import com.amazon.avod.qos.listeners.QosEventListenerBase;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.ExecutorService;

/**
 * Implements an Event Listener to bridge Player events to events expected by the QOSReporter.
 */
class PlaybackEventListener extends QosEventListenerBase {

    /** Service for interfacing with QOS Reporting mechanism */
    private PlaybackEventReporter mReporter;

    /** Service for converting events into error codes for QOS reporting */
    private final ErrorReportingConfiguration mErrorConfig = new ErrorReportingConfiguration();

    private final ExecutorService mExecutor;
    

    public PlaybackEventListener(final ExecutorService executorService) {
        Preconditions.checkNotNull(executorService);
        mExecutor = executorService;
    }
    
    /**
     * Tie the listener to its event bus and the reporter to it.
     */
    public void bind(final PlaybackEventTransport playbackEventTransport, final PlaybackEventReporter reporter) {
        // Every handler dereferences mReporter, so it is assigned before binding to the transport;
        // an event handled before bind would fail on a null reporter.
        mReporter = reporter;
        super.bind(playbackEventTransport);
    }

    @Subscribe
    public void playbackRightsValidatedEvent(final PlaybackRightsValidatedEvent event) {
        mReporter.onPlaybackAuthorityDetermined(event.getPlaybackAuthorityId());
    }

    /**
     * Handles the event which indicates that the player has been launched.
     */
    @Subscribe
    public void playbackLaunchedEvent(final PlaybackLaunchedEvent event) {
        // Report the connection event as a session metric
        mReporter.onMediaPlayerStart(event.getEventTimeStamp(), event.getEpochTimeStamp());

        // Report the init status event as a counter metric
        final String cacheStatus = event.wasPreparedAtLaunch() ? "PreinitHit" : "PreinitMiss";
        // Uses the same WhisperCache metric name as cacheStatusEvent, with PreinitHit or
        // PreinitMiss as the subtype.
        mReporter.reportMetric(QOSEventName.WhisperCache.name(), cacheStatus, null, null);
    }
    
    @Subscribe
    public void startBufferEvent(final BufferStartEvent event) {
        mReporter.reportBufferStart(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }
    
    @Subscribe
    public void stopBufferEvent(final BufferStopEvent event) {
        mReporter.reportBufferEnd(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    @Subscribe
    public synchronized void startSeekEvent(final SeekStartEvent event) {
        // A seek start is also reported as play before the seek start itself. Both seek handlers
        // are synchronized on this listener, so a seek start and a seek end never run their
        // reporter calls at the same time.
        mReporter.onPlay(event.getEventTimeStamp(), event.getEpochTimeStamp());
        mReporter.reportSeekStart(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    @Subscribe
    public synchronized void endSeekEvent(final SeekEndEvent event) {
        // The seek end carries the target seek time, not the event time stamp used by the seek
        // start.
        mReporter.reportSeekEnd(event.getTargetSeekTime(), event.getEpochTimeStamp());
    }

    @Subscribe
    public void startPlaybackEvent(final PlaybackStartEvent event) {
        /*
         * The first event in Playback means we can store the initial position and 
         * send the start playback event. Both are reported on the executor.
         */
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final long index = event.getEventTimeStamp().getTotalSeconds();
                // The initial position is recorded before the start is reported, both inside one
                // task, so that order always holds.
                mReporter.onInitialPlaybackIndex(index);
                mReporter.onPlaybackStart(event.getEventTimeStamp(), event.getEpochTimeStamp(), 
                        null, event.getDeviceCapability());
            }
        });
    }
    
    @Subscribe
    public void stopPlaybackEvent(final PlaybackStopEvent event) {
        final TimeSpan stopTime = event.getEpochTimeStamp();
        // Stop is reported before the session summary, and both use the same epoch time.
        mReporter.onPlaybackStop(stopTime);
        mReporter.reportSession(stopTime);
    }
    
    /**
     * Processes status event from the player.
     */
    @Subscribe
    public void statusEvent(final StatusEvent event) {
        mReporter.onPlaybackIndex(event.getEventTimeStamp().getTotalSeconds());
        final RendererPerformanceData rendererPerformanceData = event.getRendererPerformanceData();
        // Performance data is optional; the drop counts and average frame rate are only reported
        // when it is present.
        if (rendererPerformanceData != null) {
            mReporter.onPerformanceDataReported(rendererPerformanceData.getRenderDropNum(),
                    rendererPerformanceData.getTotalRenderDropNum(), rendererPerformanceData.getAverageFramesPerSecond());
        }
        
        final TimeSpan updateTime = event.getEpochTimeStamp();
        // Update and periodic session reporting share one epoch time stamp.
        mReporter.onPlaybackUpdate(updateTime);
        mReporter.onPeriodicPlaybackSession(updateTime);
    }

    @Subscribe 
    public void pauseEvent(final PauseEvent event) {
        mReporter.onPause(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    @Subscribe 
    public void resumeEvent(final ResumeEvent event) {
        mReporter.onPlay(event.getEventTimeStamp(), event.getEpochTimeStamp());
    }

    /**
     * Reports that the rendered frame rate stayed low for a number of consecutive seconds.
     */
    @Subscribe
    public void lowFpsEvent(final LowFpsEvent event) {
        // For example: "Rendered time: 800ms, Real time: 1000ms".
        final String fpsContext = String.format(
                "Rendered time: %sms, Real time: %sms",
                event.getRenderedDuration().getTotalMilliseconds(),
                event.getRealtimeDuration().getTotalMilliseconds());

        final String messageString = String.format(
                "Low FPS for %s consecutive seconds", 
                event.getConsecutiveCount());

        mReporter.onLowFps(event.getEpochTimeStamp(), fpsContext, messageString);
    }

    /**
     * Reports a playback performance concern when its severity is above NONE.
     */
    @Subscribe
    public void playbackPerformanceEvent(final PlaybackPerformanceEvent event) {
        final PlaybackPerformanceReport report = event.getPlaybackPerformanceReport();
        // A null report and severity NONE are both dropped.
        if (report != null && report.getSeverity() != PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE) {
            mReporter.onLowPerformanceReported(report, event.getEventTimeStamp());
        }
    }
    
    /**
     * Reports a playback error with the severity derived from the error configuration.
     */
    @Subscribe
    public void errorEvent(final PlaybackErrorEvent playbackErrorEvent) {
        final MediaException mediaException = playbackErrorEvent.getPlaybackException();
        final String contextString = mediaException.toString();
        // The value reported as the error code is the severity the configuration derives from the
        // exception and whether it can be retried.
        final int errorCode = mErrorConfig.getSeverityFor(mediaException, playbackErrorEvent.isRetriable());

        mReporter.onPlaybackError(playbackErrorEvent.getEpochTimeStamp(), errorCode, contextString, null);
    }

    @Subscribe
    public void videoQualityChangeEvent(final VideoQualityChangeEvent event) {
        // The event bitrate is taken as a count of bits.
        mReporter.onBitrateChange(new DataRate(event.getBitrate(), DataUnit.BITS));
    }

    @Subscribe
    public void audioQualityChangeEvent(final AudioQualityChangeEvent event) {
        mReporter.setIsDolbyDigitalPlusStream(event.isDolbyDigitalPlusStream());
    }

    /**
     * Reports a metric on how well the WhisperCache disk cache covered the requested start of playback.
     */
    @Subscribe
    public void cacheStatusEvent(final CacheStatusEvent event) {
        //This format is used to allow for easier debugging of the metric
        final StringBuilder metricContext = new StringBuilder();
        final TimeSpan suggestedStartTime = event.getVideoSpec().getStartTime();
        final CacheRecord record = event.getRecord();
        final String eventSubtype;
        if (record != null) {
            metricContext.append(record).append("|");

            // A record that begins elsewhere is reported as CachedAtOtherStartPoint whatever its
            // cache state.
            if (!record.beginsAtTimestamp(suggestedStartTime)) {
                eventSubtype = "CachedAtOtherStartPoint";
            } else {
                switch (record.getCacheState()) {
                case FULLY_CACHED:
                    eventSubtype = "FullyCached";
                    break;
                case IN_PROGRESS:
                    eventSubtype = "PartiallyCached";
                    break;
                // Any cache state other than the two above falls here.
                default:
                    eventSubtype = "SuggestedButNotCached";
                }
            }
        } else {
            //No record was found
            eventSubtype = "CacheMiss";
        }

        // Context looks like "<record>|Requested start time = <time>", or only the second part
        // when no record was found.
        metricContext.append("Requested start time = ").append(suggestedStartTime);
        mReporter.reportMetric(QOSEventName.WhisperCache.name(),
                eventSubtype, null, metricContext.toString());
    }

    /** 
     * Reports the start of an audio track switch.
     */
    @Subscribe
    public void changeAudioTrackEvent(final RestartBeginEvent event) {
        String prevLanguageCode = "unknown";
        String newLanguageCode = "unknown";

        // Only the first audio track id is used; "unknown" stays when a spec has no track ids.
        if (!event.getOldSpec().getAudioTrackIds().isEmpty()) {
            prevLanguageCode = event.getOldSpec().getAudioTrackIds().get(0); 
        }

        if (!event.getNewSpec().getAudioTrackIds().isEmpty()) {
            newLanguageCode = event.getNewSpec().getAudioTrackIds().get(0);
        }

        mReporter.handleAudioTrackSwitchStart(
                event.getLanguage(),
                prevLanguageCode,
                newLanguageCode);
    }
}
