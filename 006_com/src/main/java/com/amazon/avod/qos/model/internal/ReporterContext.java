/*
 * Tracks the quality-of-service state of one playback under a single mutex and turns it into
 * metrics. Player callbacks feed it through the setters, through timedEventStart/timedEventEnd for
 * intervals such as buffering, seeking and pausing, and through counters that are delegated to a
 * PrimitiveSessionContext. buildCommonMetrics and buildSessionMetrics later copy this state into a
 * MetricsBuilder. When multi-session reporting is enabled, a later setCdnInfo call starts a fresh
 * primitive session. That session keeps the playback index and restarts any timed intervals still
 * open. Played time is derived as play time minus pause, buffer and seek time.
 */
package com.amazon.avod.qos.model.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.capability.BatteryInfo;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.HostnameResolver;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.model.StreamSwitchContext;
import com.amazon.avod.qos.reporter.internal.data.TimedEventData;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

@ThreadSafe
public class ReporterContext {
    /**
     * Guards every mutable field. The private helpers getPerfCount, buildSessionNote and
     * beginNewSession take no lock of their own and are only called from inside a synchronized
     * block on this object.
     */
    private final Object mMutex = new Object();

    /**
     * A non-null value means an audio track switch is in progress, which isAudioTrackSwitching
     * reports.
     */
    private StreamSwitchContext mStreamSwitchContext;
    private String mUrl;
    private String mUrlSetId;
    private String mCdnName;
    private BatteryInfo mBatteryInfo;
    private String mPlaybackAuthorityId;
    private DeliveryType mDeliveryType;
    /**
     * Content location at which the most recent seek interval actually began; timedEventEnd
     * compares the seek's end location against it to classify the seek as forward or backward.
     */
    private TimeSpan mLastSeekStartTime;
    private TimeSpan mVideoDuration;
    private final Map<String, QosReportingTag<?>> mCustomTags =
            Maps.newHashMap();
    /**
     * Occurrence count per severity; a severity with no key counts as zero.
     */
    private final EnumMap<PlaybackPerformanceReport.PlaybackPerformanceSeverity, Integer> mPerformanceMap =
            Maps.newEnumMap(PlaybackPerformanceReport.PlaybackPerformanceSeverity.class);
    /**
     * Stays null until setResolution is called and is passed to the metrics as null in that case.
     */
    private Integer mVideoWidth = null;
    private Integer mVideoHeight = null;
    private String mAdditionalDeviceProperties;
    private long mBitrateKbps = 0;
    private float mDownloadPercentage = 0.0f;
    private boolean mPlaybackStarted = false;
    private boolean mDownloadStarted = false;

    private final HostnameResolver mHostnameResolver;
    private final QoSConfig mQosConfig;
    private final QosClientContext mQosClientContext;
    private final PrimitiveSessionContext.Factory mPrimitiveContextFactory;
    /**
     * Holds one timer per TimedEventType, fixed at construction; only the timers' contents are
     * reset, never the map itself.
     */
    private final ImmutableMap<TimedEventType, TimedEventData> mTimedEventMap;

    /**
     * Not final because beginNewSession swaps in a new instance; all counters and playback indices
     * go to whichever instance is current.
     */
    private PrimitiveSessionContext mPrimitiveSessionContext;

    /**
     * Timed events types consist of simple events that have a beginning and end time.
     */
    public enum TimedEventType {
        BUFFER,
        SEEK,
        PAUSE,
        PLAY,
        START,
        HDMI,
        DOLBYDIGITAL
    }

    @VisibleForTesting
    ReporterContext(final QoSConfig qosConfig,
                    final HostnameResolver hostnameResolver,
                    final QosClientContext clientContext,
                    final PrimitiveSessionContext.Factory primitiveContextFactory,
                    final TimedEventData bufferTimer,
                    final TimedEventData seekTimer,
                    final TimedEventData pauseTimer,
                    final TimedEventData playTimer,
                    final TimedEventData startTimer,
                    final TimedEventData hdmiTimer,
                    final TimedEventData dolbyTimer) {
        mHostnameResolver = hostnameResolver;
        mQosConfig = qosConfig;
        mQosClientContext = clientContext;
        mPrimitiveContextFactory = primitiveContextFactory;
        // Guava's ImmutableMap builder rejects null values, so every timer argument must be
        // non-null.
        mTimedEventMap = ImmutableMap.<ReporterContext.TimedEventType, TimedEventData>builder()
                .put(TimedEventType.BUFFER, bufferTimer)
                .put(TimedEventType.SEEK, seekTimer)
                .put(TimedEventType.PAUSE, pauseTimer)
                .put(TimedEventType.PLAY, playTimer)
                .put(TimedEventType.START, startTimer)
                .put(TimedEventType.HDMI, hdmiTimer)
                .put(TimedEventType.DOLBYDIGITAL, dolbyTimer)
                .build();
        // The first primitive session exists from construction, so the delegating methods never
        // see a null session.
        mPrimitiveSessionContext = mPrimitiveContextFactory.createContext();
    }

    /**
     * Production constructor: the hostname resolver runs its lookups on the given executor, and
     * each event type gets its own fresh timer.
     */
    public ReporterContext(final QoSConfig qosConfig,
            final ExecutorService executorService,
            final QosClientContext clientContext) {
        this(qosConfig,
                new HostnameResolver(executorService),
                clientContext,
                PrimitiveSessionContext.FACTORY,
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData(),
                new TimedEventData());
    }

    public void startAudioTrackSwitching(final StreamSwitchContext streamSwitchContext) {
        synchronized (mMutex) {
            mStreamSwitchContext = streamSwitchContext;
        }
    }

    public void finishAudioTrackSwitch() {
        synchronized (mMutex) {
            mStreamSwitchContext = null;
        }
    }

    public boolean isAudioTrackSwitching() {
        synchronized (mMutex) {
            return mStreamSwitchContext != null;
        }
    }

    public StreamSwitchContext getStreamSwitchContext() {
        synchronized (mMutex) {
            return mStreamSwitchContext;
        }
    }

    public void setCdnInfo(final String urlSetId, final String cdnName, final String url) {
        synchronized (mMutex) {
            // Any earlier CDN info counts as a CDN change, even if the new values are identical. A
            // first call that passes null for both the set id and the CDN name will not trigger a
            // new session on the next call.
            if (mUrlSetId != null || mCdnName != null) {
                beginNewSession();
            }

            mUrl = url;
            mUrlSetId = urlSetId;
            mCdnName = cdnName;
            // Resolution starts here so that buildCommonMetrics can later look up a server id for
            // this same url.
            mHostnameResolver.resolveAsync(url);
        }
    }

    public void setBatteryInfo(final BatteryInfo batteryInfo) {
        synchronized (mMutex) {
            mBatteryInfo = batteryInfo;
        }
    }

    public void setPlaybackAuthorityInfo(final String playbackAuthId) {
        synchronized (mMutex) {
            mPlaybackAuthorityId = playbackAuthId;
        }
    }

    public void setTitleMetadata(final DeliveryType deliveryType, final TimeSpan titleDuration) {
        synchronized (mMutex) {
            mDeliveryType = deliveryType;
            mVideoDuration = titleDuration;
        }
    }

    public void setPlaybackStarted(final boolean playbackStarted) {
        synchronized (mMutex) {
            mPlaybackStarted = playbackStarted;
        }
    }

    public boolean getPlaybackStarted() {
        synchronized (mMutex) {
            return mPlaybackStarted;
        }
    }

    public void setDownloadStarted(final boolean downloadStarted) {
        synchronized (mMutex) {
            mDownloadStarted = downloadStarted;
        }
    }

    public boolean getDownloadStarted() {
        synchronized (mMutex) {
            return mDownloadStarted;
        }
    }

    public BatteryInfo getBatteryInfo() {
        synchronized (mMutex) {
            return mBatteryInfo;
        }
    }

    public void setInitialPlaybackIndexSeconds(final long playbackIndexSeconds) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.setInitialPlaybackIndexSeconds(playbackIndexSeconds);
        }
    }

    public void setFinalPlaybackIndexSeconds(final long playbackIndexSeconds) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.setFinalPlaybackIndexSeconds(playbackIndexSeconds);
        }
    }

    /**
     * @return true if this event marked the start of a new timed event interval.
     */
    public boolean timedEventStart(final TimedEventType eventType,
                                   final TimeSpan contentLocation,
                                   final TimeSpan startTime) {
        synchronized (mMutex) {
            // Lookup fails fast on a null event type, since every non-null type has a timer.
            final TimedEventData timedEvent = Preconditions.checkNotNull(mTimedEventMap.get(eventType));

            // The side effects below run only when a new interval really began, so a repeated
            // start for an already running event does not count a pause or buffer twice.
            final boolean eventStarted = timedEvent.eventStart(startTime);
            if (eventStarted) {
                switch (eventType) {
                    case SEEK:
                        mLastSeekStartTime = contentLocation;
                        break;
                    case PAUSE:
                        mPrimitiveSessionContext.incrementPauseCount();
                        break;
                    case BUFFER:
                        mPrimitiveSessionContext.incrementBufferCount();
                        break;
                    default:
                }
            }
            return eventStarted;
        }
    }

    /**
     * @return null if there was no active timed event interval in progress.
     */
    public TimeSpan timedEventEnd(final TimedEventType eventType,
                                  final TimeSpan contentLocation,
                                  final TimeSpan endTime) {
        synchronized (mMutex) {
            final TimedEventData timedEvent = Preconditions.checkNotNull(mTimedEventMap.get(eventType));

            // A null duration means no interval was open, and then no seek direction is counted.
            final TimeSpan eventDuration = timedEvent.eventEnd(endTime);
            if (eventType == TimedEventType.SEEK && eventDuration != null) {
                // Only a strictly later end location counts as forward. A seek that starts at 120
                // s and ends at 120 s is counted as backward.
                if (contentLocation.compareTo(mLastSeekStartTime) > 0) {
                    mPrimitiveSessionContext.incrementSeekForwardCount();
                } else {
                    mPrimitiveSessionContext.incrementSeekBackwardsCount();
                }
            }
            return eventDuration;
        }
    }

    public TimeSpan getSeekStartTime() {
        synchronized (mMutex) {
            return mLastSeekStartTime;
        }
    }

    /**
     * Autoboxed into the nullable fields, so after this call both dimensions are reported as
     * numbers rather than null.
     */
    public void setResolution(final int width, final int height) {
        synchronized (mMutex) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    public void setAdditionalDeviceProperties(String deviceProperties) {
        synchronized (mMutex) {
            mAdditionalDeviceProperties = deviceProperties;
        }
    }

    public void updateCurrentBitrateKbps(final long bitrateKbps) {
        synchronized (mMutex) {
            mBitrateKbps = bitrateKbps;
        }
    }


    public void setDownloadPercentage(final float percentage) {
        synchronized (mMutex) {
            mDownloadPercentage = percentage;
        }
    }

    public float getDownloadPercentage() {
        synchronized (mMutex) {
            return mDownloadPercentage;
        }
    }

    /**
     * Tags are keyed by name, so a later tag with the same name replaces the earlier one.
     */
    public void setReportingTag(final QosReportingTag<?> reportingTag) {
        synchronized (mMutex) {
            mCustomTags.put(reportingTag.getName(), reportingTag);
        }
    }

    public void incrementUpshiftCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementUpshiftCount();
        }
    }

    public void incrementDownshiftCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementDownshiftCount();
        }
    }

    public void incrementErrorCount() {
        synchronized (mMutex) {
            mPrimitiveSessionContext.incrementErrorCount();
        }
    }

    public void updatePerformanceData(final int droppedFrameErrors, final int maxDroppedFrames, final double numDroppedFrames) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.updatePerformanceData(droppedFrameErrors, maxDroppedFrames, numDroppedFrames);
        }
    }

    public void incrementPerfCount(@Nonnull final PlaybackPerformanceReport.PlaybackPerformanceSeverity performanceSeverity) {
        synchronized (mMutex) {
            // A missing severity starts from zero, so the first MAJOR report stores 1 and the
            // second stores 2.
            int perfCount = 0;
            if (mPerformanceMap.containsKey(performanceSeverity)) {
                perfCount = mPerformanceMap.get(performanceSeverity);
            }
            mPerformanceMap.put(performanceSeverity, ++perfCount);
        }
    }

    public void updateStreamingStatistics(final long bandwidthKbps,
                                          final long currentBandwidthKbps,
                                          final long minBufferFullnessMillis,
                                          final long maxBufferFullnessMillis,
                                          final long averageBufferFullnessMillis,
                                          final long downloadTimeMillis) {

        synchronized (mMutex) {
            mPrimitiveSessionContext.updateStreamingStatistics(bandwidthKbps, currentBandwidthKbps, minBufferFullnessMillis, maxBufferFullnessMillis, averageBufferFullnessMillis, downloadTimeMillis);
        }
    }

    /**
     * Each timer is measured against the same currentEpochTime. For example, 60000 of play, 10000
     * of pause, 5000 of buffer and 2000 of seek give 43000. The result can go negative if the
     * subtracted timers exceed play time.
     */
    public long getPlayedDuration(final TimeSpan currentEpochTime) {
        synchronized (mMutex) {
            final TimedEventData playTime = mTimedEventMap.get(TimedEventType.PLAY);
            final TimedEventData pauseTime = mTimedEventMap.get(TimedEventType.PAUSE);
            final TimedEventData bufferTime = mTimedEventMap.get(TimedEventType.BUFFER);
            final TimedEventData seekTime = mTimedEventMap.get(TimedEventType.SEEK);
            return playTime.getCumulativeTime(currentEpochTime)
                    - pauseTime.getCumulativeTime(currentEpochTime)
                    - bufferTime.getCumulativeTime(currentEpochTime)
                    - seekTime.getCumulativeTime(currentEpochTime);
        }
    }

    public DeliveryType getDeliveryType() {
        synchronized (mMutex) {
            return mDeliveryType;
        }
    }

    /**
     * DOWNLOAD delivery gives "Progressive" once a download has started and "FullyDownloaded"
     * otherwise; any other delivery type, including null before setTitleMetadata, gives
     * "Streaming".
     */
    public String getPlaybackType() {
        synchronized (mMutex) {
            final String playbackType;
            if (mDeliveryType == DeliveryType.DOWNLOAD) {
                if (mDownloadStarted) {
                    playbackType = "Progressive";
                } else {
                    playbackType = "FullyDownloaded";
                }
            } else {
                playbackType = "Streaming";
            }
            return playbackType;
        }
    }

    public String getPrimitiveSessionId() {
        synchronized (mMutex) {
            return mPrimitiveSessionContext.getPrimitiveSessionId();
        }
    }

    public void buildCommonMetrics(final MetricsBuilder metrics) {
        synchronized (mMutex) {
            // Delivery type and duration stay null until setTitleMetadata has supplied them.
            final String deliveryType = (mDeliveryType == null) ? null : mDeliveryType.getReportingName();
            final Number durationSeconds = (mVideoDuration == null) ? null: mVideoDuration.getTotalSeconds();
            // Once playback has started without a playbackAuthorityId, fall back to urlSetId.
            final String playbackAuthorityId = mPlaybackStarted && mPlaybackAuthorityId == null ? mUrlSetId : mPlaybackAuthorityId;

            // The primitive session writes its counters first; the fields set below are added to
            // the same builder afterwards.
            mPrimitiveSessionContext.buildCommonMetrics(metrics);

            // The server id comes from the resolver's entry for the current url, and the custom
            // tags are passed as an immutable copy so later setReportingTag calls do not change
            // what was handed over.
            metrics.asin(mQosClientContext.getUniqueVideoName())
                    .asinOwned(mQosClientContext.isTitleOwned())
                    .cdn(mCdnName)
                    .clientHeight(mVideoHeight)
                    .clientWidth(mVideoWidth)
                    .customTags(ImmutableMap.copyOf(mCustomTags))
                    .deliveryType(deliveryType)
                    .playbackAuthorityId(playbackAuthorityId)
                    .serverId(mHostnameResolver.lookup(mUrl))
                    .streamingBitRate(mBitrateKbps)
                    .url(mUrl)
                    .urlSetId(mUrlSetId)
                    .userWatchSessionId(mQosClientContext.getUserWatchSessionId())
                    .videoDuration(durationSeconds);
            // downloadSessionId defaults to urlSetId
            metrics.downloadSessionId(mUrlSetId);
        }
    }

    /**
     * Calls getPlayedDuration while already holding mMutex; Java monitors are reentrant, so the
     * nested synchronized block does not deadlock.
     */
    public void buildSessionMetrics(final MetricsBuilder metrics, final TimeSpan currentEpochTime) {
        synchronized (mMutex) {
            mPrimitiveSessionContext.buildSessionMetrics(metrics);

            final TimedEventData pauseTime = mTimedEventMap.get(TimedEventType.PAUSE);
            final TimedEventData bufferTime = mTimedEventMap.get(TimedEventType.BUFFER);
            // Played, buffering and paused times all use the one currentEpochTime, so they are
            // consistent with the reported session end time.
            metrics.millisecondsStreamed(getPlayedDuration(currentEpochTime))
                    .note(buildSessionNote(currentEpochTime))
                    .sessionEndTime(currentEpochTime.getTotalMilliseconds())
                    .streamingParameters(mQosConfig.getReportingConfigVersion())
                    .timeSpentBuffering(bufferTime.getCumulativeTime(currentEpochTime))
                    .timeSpentPaused(pauseTime.getCumulativeTime(currentEpochTime));
        }
    }

    /**
     * Only MAJOR and CRITICAL events are summed; MINOR events appear only in the session note.
     */
    public int getPerformanceEventCount() {
        synchronized (mMutex) {
            final int majorPerfCount = getPerfCount(PlaybackPerformanceReport.PlaybackPerformanceSeverity.MAJOR);
            final int criticalPerfCount = getPerfCount(PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL);
            return majorPerfCount + criticalPerfCount;
        }
    }

    /**
     * Caller must hold mMutex; returns 0 for a severity never reported.
     */
    private int getPerfCount(@NonNull final PlaybackPerformanceReport.PlaybackPerformanceSeverity performanceSeverity) {
        return mPerformanceMap.containsKey(performanceSeverity) ? mPerformanceMap.get(performanceSeverity) : 0;
    }

    /**
     * Builds the JSON string used as the session note; it is only called from buildSessionMetrics,
     * inside the lock.
     */
    private String buildSessionNote(final TimeSpan currentEpochTime) {
        final JSONObject jsonObj = new JSONObject();
        try {
            final TimedEventData hdmiTime = mTimedEventMap.get(TimedEventType.HDMI);
            final TimedEventData dolbyTime = mTimedEventMap.get(TimedEventType.DOLBYDIGITAL);
            final long hdmiTimeMillis = hdmiTime.getCumulativeTime(currentEpochTime);
            final long dolbyDigitalPlusMillis = dolbyTime.getCumulativeTime(currentEpochTime);

            // With org.json, putting a null value leaves the key out, so the note omits this field
            // until device properties are set.
            jsonObj.put("additionalDeviceProperties", mAdditionalDeviceProperties);

            // HDMI and Dolby Digital Plus times are written only when positive, while the three
            // performance counts below are always written, zeros included.
            if (hdmiTimeMillis > 0) {
                jsonObj.put("hdmiTimeInMillis", hdmiTimeMillis);
            }
            if (dolbyDigitalPlusMillis > 0) {
                jsonObj.put("ddPlusTimeInMillis", dolbyDigitalPlusMillis);
            }
            jsonObj.put("minorPerfCount", getPerfCount(PlaybackPerformanceReport.PlaybackPerformanceSeverity.MINOR));
            jsonObj.put("majorPerfCount", getPerfCount(PlaybackPerformanceReport.PlaybackPerformanceSeverity.MAJOR));
            jsonObj.put("criticalPerfCount", getPerfCount(PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL));
        } catch (final JSONException e) {
            // On failure the note still contains whatever keys were added before the exception.
            DLog.error("Could not create Json");
        }

        return jsonObj.toString();
    }

    /**
     * When multisession reporting is enabled, starts a fresh primitive session that keeps the
     * playback index and restarts any timed events still in progress.
     */
    private void beginNewSession() {
        // With multi-session reporting disabled this does nothing, and the current session,
        // counters and timers simply continue across the CDN change.
        if (mQosConfig.getMultiSessionReportingEnabled()) {
            // The old session's final index becomes both the initial and the final index of the
            // new one. For example, a switch at 300 s starts the new session at 300 s rather than
            // at zero.
            final long finalPlaybackIndex = mPrimitiveSessionContext.getFinalPlaybackIndexSeconds();

            // reset PrimitiveSessionContext with an intact playback index
            mPrimitiveSessionContext = mPrimitiveContextFactory.createContext();
            mPrimitiveSessionContext.setInitialPlaybackIndexSeconds(finalPlaybackIndex);
            mPrimitiveSessionContext.setFinalPlaybackIndexSeconds(finalPlaybackIndex);

            for (final TimedEventData timedEventData : mTimedEventMap.values()) {
                // Read before reset because reset clears the started state. A timer that was
                // running is restarted at the current time, so the open interval continues in the
                // new session while time before the switch is dropped.
                final boolean eventStarted = timedEventData.isStarted();
                timedEventData.reset();

                // Restart eventStart for an unfinished Timed Event.
                if (eventStarted) {
                    timedEventData.eventStart(TimeSpan.now());
                }
            }
        }
    }
}
