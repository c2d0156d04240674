package com.amazon.avod.qos.reporter;

import com.amazon.avod.events.EventManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.framework.platform.ExternalDevices;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.capability.BatteryInfo;
import com.amazon.avod.playback.capability.BatteryInfoProvider;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.qos.EventThrottle;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.HdmiReceiver;
import com.amazon.avod.qos.internal.LowMemoryReceiver;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.model.StreamSwitchContext;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.sequence.AbstractIntSequence;
import com.amazon.avod.util.sequence.ArithmeticIntSequence;
import com.amazon.avod.util.sequence.CompositeIntSequence;
import com.amazon.avod.util.sequence.ConstantIntSequence;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles reporting of playback events.
 */
public class PlaybackEventReporter extends EventReporterBase {

    /**
     * Guards onLowFps. The sequence values 15, doubling to 300, are in this throttle's default
     * unit, because no TimeUnit is passed here.
     */
    private final EventThrottle mFpsEventThrottle = new EventThrottle(new ExponentialSequence(15, 2.0, 300));

    /**
     * Guards PlaybackUpdate, in minutes. It has an exponential phase that ends at 15, then an
     * arithmetic phase from 15 whose limit of Integer.MAX_VALUE leaves it unbounded for a session.
     */
    private final EventThrottle mAmountStreamedThrottle = new EventThrottle(new CompositeIntSequence(Lists.newArrayList(
            new ExponentialSequence(1, 2.0, 15),
            new ArithmeticIntSequence(15, 15, Integer.MAX_VALUE))), TimeUnit.MINUTES);
    /**
     * Last non-null bitrate seen. It stays null until the first one, so that first change counts
     * as neither an upshift nor a downshift.
     */
    private DataRate mBitrate = null;
    private final HdmiReceiver mHdmiReceiver;
    private final LowMemoryReceiver mLowMemoryReceiver;
    private final ExternalDevices mExternalDevices;
    private final Provider<BatteryInfo> mBatteryInfoProvider;
    
    /**
     * Sequence throttler used by {@link #onPeriodicPlaybackSession(TimeSpan)} to preventing sending playback sessions too often.
     */
    private final EventThrottle mPlaybackSessionThrottle;

    /**
     * Sequence throttler used by {@link #onLowPerformanceReported(String, String)} to preventing sending performance reports too often.
     */
    private final EventThrottle mLowPerformanceEventThrottle;
    
    public PlaybackEventReporter(
            final QoSConfig config,
            final DeviceConfiguration deviceConfig,
            final QoSMetricEventSender metricSender,
            final DeviceProperties deviceProperties,
            final DataConnection dataConnection,
            final ExternalDevices externalDevices,
            final HdmiReceiver hdmiReceiver,
            final LowMemoryReceiver lowMemoryReceiver,
            final Provider<BatteryInfo> batteryInfoProvider) {
        super(config, deviceConfig, metricSender, deviceProperties, dataConnection);
        mHdmiReceiver = hdmiReceiver;
        mLowMemoryReceiver = lowMemoryReceiver;
        mExternalDevices = externalDevices;
        mBatteryInfoProvider = batteryInfoProvider;
        // The interval comes from config in whole minutes. A config value of 10 minutes gives a
        // constant gap of 10.
        mPlaybackSessionThrottle = new EventThrottle(
                new ConstantIntSequence(config.getIntervalBetweenPlaybackSessionUploads().getTotalMinutes()), TimeUnit.MINUTES);
        
        // Throttling is only turned on by config. Otherwise a constant zero sequence lets every
        // low-performance event through.
        final AbstractIntSequence sequencer;
        if (config.shouldThrottlePerformanceEvents()) {
            sequencer = new ExponentialSequence(15, 2.0, 300);
        } else {
            sequencer = new ConstantIntSequence(0);
        }
        mLowPerformanceEventThrottle = new EventThrottle(sequencer);
    }
    
    /**
     * Public constructor for injection.
     */
    @Inject
    public PlaybackEventReporter(
            @Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final DeviceProperties deviceProperties,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final ExternalDevices externalDevices,
            @Nonnull final BatteryInfoProvider batteryInfoProvider) {
        // Every instance built here shares QoSConfig.INSTANCE and gets its own receivers bound to
        // the application context.
        this(QoSConfig.INSTANCE,
                sharedContext.getDeviceConfiguration(),
                new QoSMetricEventSender(QoSConfig.INSTANCE, EventManager.getInstance()),
                deviceProperties,
                dataConnection,
                externalDevices,
                new HdmiReceiver(sharedContext.getAppContext()),
                new LowMemoryReceiver(sharedContext.getAppContext()),
                batteryInfoProvider);
    }
    
    /**
     * Should be called when audio track switches.
     */
    public void handleAudioTrackSwitchStart(final String attemptId,
            final String fromAudioTrackId, 
            final String toAudioTrackId) {
        // The context records the switch before the metric is sent, so later reporting can see the
        // switch in progress.
        StreamSwitchContext streamSwitchData = new StreamSwitchContext(attemptId, fromAudioTrackId, toAudioTrackId);
        getReporterContext().startAudioTrackSwitching(streamSwitchData);
        reportMetric(QOSEventName.MultiTrackAudio.name(), null, TimeSpan.now(), streamSwitchData.toString());
    }
    
    
    /**
     * Call when the media player starts.
     * 
     * @param contentLocation Content time at which playback started
     * @param epochTimeOfStart Epoch time at which we started
     */
    public void onMediaPlayerStart(final TimeSpan contentLocation, final TimeSpan epochTimeOfStart) {
        // onPlaybackStop checks this flag. Without it, neither the stop metric nor the summary is
        // sent and the receivers are never unregistered.
        getReporterContext().setPlaybackStarted(true);
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.START, contentLocation, epochTimeOfStart);
    }
    
    /**
     * Call when playback authority is determined.
     * 
     * @param playbackAuthorityOriginInfo the playback authority info originating the manifest being requested
     */
    public void onPlaybackAuthorityDetermined(final String playbackAuthorityOriginInfo) {
        getReporterContext().setPlaybackAuthorityInfo(playbackAuthorityOriginInfo);
    }
    
    /**
     * Call when the 'Play' (not seeking play) button is pressed to start playback.
     * 
     * @param contentPlayLocation Content time at which play has been pressed
     * @param playTime Epoch time of the start of the play event
     */
    public void onPlay(final TimeSpan contentPlayLocation, final TimeSpan playTime) {
        // Pressing Play closes the PAUSE timer that onPause opened.
        getReporterContext().timedEventEnd(ReporterContext.TimedEventType.PAUSE, contentPlayLocation, playTime);
    }
    
    
    /**
     * Call when the 'Pause' (not seeking pause) button is pressed to start pausing.
     * 
     * @param contentPauseLocation Content time at which Pause has been pressed
     * @param pauseTime Epoch time of the start of the pause event
     */
    public void onPause(final TimeSpan contentPauseLocation, final TimeSpan pauseTime) {
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.PAUSE, contentPauseLocation, pauseTime);
    }
    
    /**
     * Call when the the actual initial playback position for the very first movie content is known
     */
    public void onInitialPlaybackIndex(long seconds) {
        getReporterContext().setInitialPlaybackIndexSeconds(seconds);
    }
    
    /**
     * Call when the actual final playback position of a movie content is known
     */
    public void onPlaybackIndex(long seconds) {
        getReporterContext().setFinalPlaybackIndexSeconds(seconds);
    }
    
    /**
     * Call when playback starts.
     * 
     * This method also registers the {@link #mHdmiReceiver} and the low memory receiver.
     * 
     * @param contentStartLocation Content time at which Play has been pressed
     * @param playTime Epoch time of the start of the play event
     * @param startTimeNote Note to attach describing the start time
     * @param deviceCapability Device chipset information
     */
    public void onPlaybackStart(final TimeSpan contentStartLocation,
            final TimeSpan playTime,
            final String startTimeNote,
            final DeviceCapability deviceCapability) {
        // The builder is taken up front, but it is only filled and sent when the START timer was
        // running.
        final MetricsBuilder builder = getMetricsBuilder();

        // Stop the playback-start timer; a PlaybackStart metric is only reported if it was running.
        final TimeSpan playbackStartEventTime = getReporterContext().timedEventEnd(ReporterContext.TimedEventType.START,
                contentStartLocation, playTime);
        if (playbackStartEventTime != null) {
            final JSONObject jsonObj = new JSONObject();

            // If a put fails, only the log line is written. The metric still goes out with
            // whatever the note held so far.
            try {
                if (startTimeNote != null) {
                    jsonObj.put("startTimeNote", startTimeNote);
                }
                if (deviceCapability != null) {
                    jsonObj.put("coreFrequency", deviceCapability.getCoreFrequency());
                    jsonObj.put("hwAcceleration", deviceCapability.getHardwareAcceleration());
                    jsonObj.put("neonSupport", deviceCapability.getNeonSupport());
                    jsonObj.put("coreCount", deviceCapability.getNumberOfCores());
                }

                final BatteryInfo batteryInfo = mBatteryInfoProvider.get();
                if (batteryInfo != null) {
                    addBatteryInfoToJson(jsonObj, batteryInfo);
                    // The level saved here is the baseline for batLevelDrop at stop. It is only
                    // saved when the START timer was running and a battery reading exists.
                    getReporterContext().setBatteryInfo(batteryInfo);
                }

                final String bluetoothNote = getBluetoothNote();
                if (bluetoothNote != null) {
                    jsonObj.put("bluetooth", bluetoothNote);
                }
            } catch (JSONException e) {
                DLog.error("Could not create Json");
            }

            builder.eventDuration(playbackStartEventTime.getTotalMilliseconds())
                    .note(jsonObj.toString())
                    .eventSubtype(getReporterContext().getPlaybackType());

            reportMetric(QoSMetric.PlaybackStart, builder);
        }

        // Start timing the play event.
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.PLAY, contentStartLocation, playTime);
        // Each start registers both receivers. Only onPlaybackStop unregisters them, and only once
        // playback has started.
        mHdmiReceiver.register(getReporterContext());
        mLowMemoryReceiver.register(this);
        // Marks both throttles at playback start. onPlaybackUpdate and onPeriodicPlaybackSession
        // only send when these throttles allow it.
        mAmountStreamedThrottle.onEvent();
        mPlaybackSessionThrottle.onEvent();
    }

    /**
     * Report an updated set of metrics about playback.
     */
    public void onPlaybackUpdate(final TimeSpan update) {
        // onEvent runs before the metric is built, so each allowed update moves the throttle on
        // one step.
        if (mAmountStreamedThrottle.shouldSendEvent()) {
            mAmountStreamedThrottle.onEvent();

            final MetricsBuilder builder = getMetricsBuilder();
            // The note is null when no Bluetooth devices are connected.
            builder.millisecondsStreamed(getReporterContext().getPlayedDuration(update))
                    .note(getBluetoothNote());

            reportMetric(QoSMetric.PlaybackUpdate, builder);
        }
    }

    /**
     * Report a playback session.
     *
     * This will not be sent on every invocation, as it is throttled by {@link #mPlaybackSessionThrottle}.
     *
     * @param update the current playback time
     */
    public void onPeriodicPlaybackSession(final TimeSpan update) {
        // Sessions are spaced by the configured constant interval, measured from the last send or
        // from playback start.
        if (mPlaybackSessionThrottle.shouldSendEvent()) {
            mPlaybackSessionThrottle.onEvent();
            reportSession(update);
        }
    }

    /**
     * Reports the Playback stop event if playback has started.
     * 
     * Also reports an aggregated "Session Performance Summary" playback error event
     * with the number of performance events, and unregisters the receivers.
     * 
     * @param currentEpochTime Epoch time of the stop event
     */
    public void onPlaybackStop(final TimeSpan currentEpochTime) {
        // A stop without a prior start reports nothing and leaves the receivers alone.
        if (getReporterContext().getPlaybackStarted()) {
            final BatteryInfo batteryInfo = mBatteryInfoProvider.get();

            final MetricsBuilder playbackStopBuilder = getMetricsBuilder();
            final JSONObject jsonObj = new JSONObject();
            try {
                if (batteryInfo != null) {
                    addBatteryInfoToJson(jsonObj, batteryInfo);
                    // This is the battery reading stored at playback start, if any.
                    final BatteryInfo droppedLevel = getReporterContext().getBatteryInfo();
                    if (droppedLevel != null) {
                        // Current level minus starting level. A start at 80 and a stop at 65 gives
                        // -15, so a drain shows as a negative number.
                        jsonObj.put("batLevelDrop", batteryInfo.getLevel() - droppedLevel.getLevel());
                    }
                }

                final String bluetoothNote = getBluetoothNote();
                if (bluetoothNote != null) {
                    jsonObj.put("bluetooth", bluetoothNote);
                }

            } catch (JSONException e) {
                DLog.error("Could not create Json");
            }

            playbackStopBuilder.note(jsonObj.toString()).eventSubtype(getReporterContext().getPlaybackType());
            reportMetric(QoSMetric.PlaybackStop, playbackStopBuilder);

            final ReporterContext reporterContext = getReporterContext();
            // This count includes MINOR reports, which never produce an error event of their own.
            final int playbackPerfEventsCount = reporterContext.getPerformanceEventCount();
            
            // Sent on every started stop, even when the count is 0.
            processErrorEvent(
                    currentEpochTime,
                    3,
                    "SessionPerformanceSummary",
                    Integer.toString(playbackPerfEventsCount),
                    String.format("Playback session end performance summary: %s performance degradation events",
                            playbackPerfEventsCount));

            mHdmiReceiver.unregister();
            mLowMemoryReceiver.unregister();
        }
    }
    
    /**
     * Report low playback performance.
     *
     * @throws IllegalArgumentException if performanceReport has severity NONE
     */
    public void onLowPerformanceReported(@Nonnull final PlaybackPerformanceReport performanceReport, @Nonnull TimeSpan eventTimeStamp) {
        Preconditions.checkNotNull("performanceReport", performanceReport);
        Preconditions.checkNotNull("eventTimeStamp", eventTimeStamp);
        // NONE is rejected with IllegalArgumentException before anything is counted.
        Preconditions.checkArgument(performanceReport.getSeverity() != PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE);
        
        // MINOR severity skips the error event but still reaches the counter below.
        if (performanceReport.getSeverity() != PlaybackPerformanceReport.PlaybackPerformanceSeverity.MINOR) {
            final String lowPerformanceReason = String.format("Rendered time: %s, Performance severity: %s Reason: %s",
                    eventTimeStamp,
                    performanceReport.getSeverity().getDescription(),
                    performanceReport.getReason());
            final String lowPerformanceDetails = String.format("Detailed info: %s", performanceReport.getDetails());
            
            onLowPerformanceReported(lowPerformanceReason, lowPerformanceDetails);
        }
        
        final ReporterContext reporterContext = getReporterContext();
        // Counted whether or not the throttle later lets the event out, so the stop summary
        // reflects every report.
        reporterContext.incrementPerfCount(performanceReport.getSeverity());
    }
    
    @VisibleForTesting
    public void onLowPerformanceReported(@Nonnull final String lowPerformanceReason, @Nonnull final String lowPerformanceDetails) {
        Preconditions.checkNotNull(lowPerformanceReason);
        Preconditions.checkNotNull(lowPerformanceDetails);
        
        // Reports that the throttle holds back are dropped, not queued.
        if (mLowPerformanceEventThrottle.shouldSendEvent()) {
            mLowPerformanceEventThrottle.onEvent();

            DLog.logf("Low playback performance reported: %s - Details: %s", lowPerformanceReason, lowPerformanceDetails);
            // Uses the current time rather than the report's rendered time, which only appears
            // inside the reason text.
            processErrorEvent(TimeSpan.now(), 3, "ExcessiveDroppedFrames", lowPerformanceReason, lowPerformanceDetails);
        }
    }

    public void onLowFps(final TimeSpan eventTime, final String message, final String detail) {
        // Low-FPS reports are sent under the same MediaPlayerError name as playback errors, but
        // only as often as mFpsEventThrottle allows.
        if (mFpsEventThrottle.shouldSendEvent()) {
            mFpsEventThrottle.onEvent();
            processErrorEvent(eventTime, 3, "MediaPlayerError", message, detail);
        }
    }

    public void onPlaybackError(final TimeSpan eventTime,
            final int severity,
            final String message, 
            final String detail) {
        // Not throttled. The caller chooses the severity.
        processErrorEvent(eventTime, severity, "MediaPlayerError", message, detail);
    }

    public void setIsDolbyDigitalPlusStream(final boolean isDolbyDigitalPlusStream) {
        final TimeSpan now = TimeSpan.now();
        if (isDolbyDigitalPlusStream) {
            // No content location is passed, so only wall-clock time is tracked for this timer.
            getReporterContext().timedEventStart(ReporterContext.TimedEventType.DOLBYDIGITAL, null, now);
        } else {
            getReporterContext().timedEventEnd(ReporterContext.TimedEventType.DOLBYDIGITAL, null, now);
        }
    }

    /**
     * Called when bitrate changes.
     * @param newBitrate The new bitrate.
     */
    public void onBitrateChange(final @Nullable DataRate newBitrate) {
        
        // A null bitrate is ignored and does not reset the last known rate.
        if (null == newBitrate) {
            return;
        }
        
        if (null != mBitrate) {
            // An equal bitrate changes neither count but still replaces the stored value.
            if (newBitrate.getBitsPerSecond() > mBitrate.getBitsPerSecond()) {
                getReporterContext().incrementUpshiftCount();
            } else if (newBitrate.getBitsPerSecond() < mBitrate.getBitsPerSecond()) {
                getReporterContext().incrementDownshiftCount();
            }
        }

        mBitrate = newBitrate;
    }

    /**
     * Called when resolution changes.
     * @param newResolution The new resolution.
     */
    public void onResolutionChanged(final @Nullable VideoResolution newResolution) {

        // A null resolution leaves the previously set resolution unchanged.
        if (null == newResolution) {
            return;
        }

        getReporterContext().setResolution(
                newResolution.getWidth(), newResolution.getHeight());
    }

    public void onPerformanceDataReported(final int droppedFrames,
            final int totalDroppedFrames,
            final double fps) {
        // Negative counts or fps throw IllegalArgumentException before the context is updated.
        Preconditions.checkArgument(droppedFrames >= 0);
        Preconditions.checkArgument(totalDroppedFrames >= 0);
        Preconditions.checkArgument(fps >= 0.0);

        getReporterContext().updatePerformanceData(droppedFrames, totalDroppedFrames, fps);
    }

    /**
     * Called when seek starts.
     * @param position The content location where the seek started.
     * @param epochTimeOfSeekStart The Unix-style time the seek started.
     */
    public void reportSeekStart(final TimeSpan position, final TimeSpan epochTimeOfSeekStart) {
        getReporterContext().timedEventStart(ReporterContext.TimedEventType.SEEK, position, epochTimeOfSeekStart);
    }

    /**
     * Called when seek ends.
     * @param position The content location where the seek ended.
     * @param epochTimeOfSeekEnd The Unix-style time the seek ended.
     */
    public void reportSeekEnd(final TimeSpan position, final TimeSpan epochTimeOfSeekEnd) {
        final MetricsBuilder builder = getMetricsBuilder();
        // Read before the SEEK timer is ended. It is only dereferenced when that timer returns a
        // duration.
        final TimeSpan contentLocationWhenSeekStarted = getReporterContext().getSeekStartTime();
        final TimeSpan duration = getReporterContext().timedEventEnd(ReporterContext.TimedEventType.SEEK, position, epochTimeOfSeekEnd);      

        // A null duration means no SEEK timer was running, so nothing is reported.
        if (duration != null) {           
            builder.millisecondsStreamed(getReporterContext().getPlayedDuration(epochTimeOfSeekEnd))
                    .fromTimecode(contentLocationWhenSeekStarted.getTotalSeconds())
                    .toTimecode(position.getTotalSeconds())
                    .eventDuration(duration.getTotalMilliseconds())
                    .eventSubtype("Seeking")
                    .note("Seeking");

            // Seeks are reported under the buffering metric and told apart by the "Seeking"
            // subtype.
            reportMetric(QoSMetric.PlaybackBuffering, builder);
        }
    }

  /**
   * Called when buffering starts.
   * @param position The content location where the buffering started.
   * @param epochTimeOfBufferStart The Unix-style time the buffering started.
   */
  public void reportBufferStart(final TimeSpan position, final TimeSpan epochTimeOfBufferStart) {
      getReporterContext().timedEventStart(ReporterContext.TimedEventType.BUFFER, position, epochTimeOfBufferStart);
  }

  /**
   * Called when buffering ends.
   * @param position The content location where the buffering ended.
   * @param epochTimeOfBufferEnd The Unix-style time the buffering ended.
   */
  public void reportBufferEnd(final TimeSpan position, final TimeSpan epochTimeOfBufferEnd) {
      final MetricsBuilder builder = getMetricsBuilder();
      final TimeSpan duration = getReporterContext().timedEventEnd(ReporterContext.TimedEventType.BUFFER, position, epochTimeOfBufferEnd);

      // A null duration means no BUFFER timer was running, so nothing is reported.
      if (duration != null) {
          builder.millisecondsStreamed(getReporterContext().getPlayedDuration(epochTimeOfBufferEnd))
                  .eventDuration(duration.getTotalMilliseconds())
                  .eventSubtype("Buffer")
                  .note("Buffer");

          reportMetric(QoSMetric.PlaybackBuffering, builder);
      }
  }

    private String getBluetoothNote() {
        final List<String> bluetoothDevices = mExternalDevices.getBluetoothDeviceNames();
        // Returns null rather than an empty string when there are no devices, so callers skip the
        // key. Devices "A" and "B" give "Bluetooth objects: A:B".
        return !bluetoothDevices.isEmpty() ? "Bluetooth objects: " + Joiner.on(':').join(bluetoothDevices) : null;
    }

    @Nonnull
    private void addBatteryInfoToJson(@Nonnull final JSONObject jsonObject, @Nonnull final BatteryInfo batteryInfo) throws JSONException {
        // Status, health and power source are written as enum names.
        jsonObject.put("batStatus", batteryInfo.getStatus().name());
        jsonObject.put("batHealth", batteryInfo.getHealth().name());
        jsonObject.put("batPowerSource", batteryInfo.getPowerSource().name());
        jsonObject.put("batLevel", batteryInfo.getLevel());
        jsonObject.put("batTemp", batteryInfo.getTemperature());
        jsonObject.put("batVoltage", batteryInfo.getVoltage());
    }
}
