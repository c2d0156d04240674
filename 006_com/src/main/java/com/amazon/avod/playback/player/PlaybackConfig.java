package com.amazon.avod.playback.player;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Singleton of playback tuning values. Each value has a configuration key and a default that
 * applies when the key is unset.
 */
public class PlaybackConfig extends MediaConfigBase {

    public static final PlaybackConfig INSTANCE = new PlaybackConfig();

    /**
     * Integer settings are stored in milliseconds and converted in the getters. For example, the
     * default 1000 becomes a one-second TimeSpan.
     */
    private final ConfigurationValue<Integer> mRenderedTimeCheckIntervalMillis =
            newIntConfigValue("playback_RenderedTimeCheckIntervalMillis", 1000);

    private final ConfigurationValue<Integer> mRealtimeDriftThresholdMillis =
            newIntConfigValue("playback_RealtimeRendererDriftThresholdMillis", 250);

    private final ConfigurationValue<Integer> mVideoRegionChangeInterpolationTimeMillis =
            newIntConfigValue("playback_VideoRegionChangeInterpolationTimeMillis", 300);

    /**
     * Starting playback needs 2000 ms buffered by default, while continuing needs only 50 ms. A
     * running stream therefore keeps going on a far thinner buffer than it needs to start.
     */
    private final ConfigurationValue<Integer> mNativeBufferRequiredForStartPlaybackInMs =
            newIntConfigValue("NativeBufferRequiredForStartPlaybackInMs", 2000);

    private final ConfigurationValue<Integer> mNativeBufferRequiredForContinueInMs =
            newIntConfigValue("NativeBufferRequiredForContinueInMs", 50);

    /**
     * A count of intervals, not a duration, so the getter returns the raw int.
     */
    private final ConfigurationValue<Integer> mConsecutiveLowFpsIntervalsRequired =
            newIntConfigValue("playback_consecutiveLowFpsIntervalsRequired", 5);

    /**
     * Together with the 10-second timeout below, the 50 ms default sleep allows about 200
     * initialization checks before giving up.
     */
    private final TimeConfigurationValue mRendererInitializeSleep =
            newTimeConfigurationValue("rendererInitializeSleepMS",
                    TimeSpan.fromMilliseconds(50L),
                    TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mRendererInitializeTimeout =
            newTimeConfigurationValue("rendererInitializeTimeoutMS",
                    TimeSpan.fromSeconds(10.0),
                    TimeUnit.MILLISECONDS);

    /**
     * Defaults to one update every 60 seconds.
     */
    private final TimeConfigurationValue mRendererUpdateStatisticsInterval =
            newTimeConfigurationValue("rendererUpdateStatisticsIntervalMS",
                    TimeSpan.fromSeconds(60.0),
                    TimeUnit.MILLISECONDS);

    /**
     * Defaults to 100 ms of rendering before resume is posted.
     */
    private final TimeConfigurationValue mTimeToRenderBeforePostingResume =
            newTimeConfigurationValue("playback_timeRenderedBeforePostingResumeMS",
                    TimeSpan.fromMilliseconds(100L),
                    TimeUnit.MILLISECONDS);

    private PlaybackConfig() {
        // private constructor to force use of singleton.
    }

    /**
     * How often the renderer's currently rendered time is checked.
     */
    public TimeSpan getRenderedTimeCheckIntervalMillis() {
        // Despite the name, this returns a TimeSpan and not a millisecond count.
        return TimeSpan.fromMilliseconds(mRenderedTimeCheckIntervalMillis.getValue());
    }

    /**
     * How far the realtime renderer's playhead is allowed to drift.
     */
    public TimeSpan getRealtimeDriftThresholdMillis() {
        return TimeSpan.fromMilliseconds(mRealtimeDriftThresholdMillis.getValue());
    }

    /**
     * The amount of buffered data required for playback to start.
     * @return The required buffer in a TimeSpan.
     */
    public TimeSpan getRequiredNativeBufferForStartPlayback() {
        return TimeSpan.fromMilliseconds(mNativeBufferRequiredForStartPlaybackInMs.getValue());
    }

    /**
     * The amount of buffered data required for playback to continue.
     * @return The required buffer in a TimeSpan.
     */
    public TimeSpan getRequiredNativeBufferForContinuePlayback() {
        return TimeSpan.fromMilliseconds(mNativeBufferRequiredForContinueInMs.getValue());
    }

    /**
     * Time over which video region changes are interpolated.
     */
    public TimeSpan getVideoRegionInterpolationTime() {
        return TimeSpan.fromMilliseconds(mVideoRegionChangeInterpolationTimeMillis.getValue());
    }

    /**
     * No unit: this is how many low-fps intervals must occur in a row.
     */
    public int getConsecutiveLowFpsIntervalsRequired() {
        return mConsecutiveLowFpsIntervalsRequired.getValue();
    }

    /*
     * Renderer initialization timers
     */

    /**
     * Time to sleep between checks that the renderer has initialized
     */
    public TimeSpan getRendererInitializeSleepValue() {
        return mRendererInitializeSleep.getValue();
    }

    /**
     * The maximum time to wait for the renderer to initialize.
     */
    public TimeSpan getRendererInitializeTimeoutValue() {
        return mRendererInitializeTimeout.getValue();
    }

    /**
     * The time interval at which renderer statistics are updated.
     */
    public TimeSpan getRendererUpdateStatisticsInterval() {
        return mRendererUpdateStatisticsInterval.getValue();
    }

    /*
    * Time to give renderer the ability to render a new frame before posting resume.
    */
    public TimeSpan getTimeToRenderBeforePostingResume() {
        return mTimeToRenderBeforePostingResume.getValue();
    }
}
