package com.amazon.avod.secondscreen.internal.playback.player;

import android.os.SystemClock;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.google.common.base.Preconditions;

/**
 * Player whose position comes from the elapsed-realtime clock, which keeps counting during device
 * sleep. Nothing is decoded or rendered.
 */
public class TimeBasedVideoPlayer implements VideoPlayer {

    /** Time since boot in milliseconds when this playback experience was started. */
    private long mStartTime = -1;

    /** Time since boot in millseconds when this playback experience was last paused. */
    private long mPauseStartTime = -1;

    /** Amount of time to be added to the current playback position after a seek. */
    private long mSeekDiff = 0;

    /** Amount of time in millseconds spent paused during this playback experience. */
    private long mPauseDuration = 0;

    /**
     * Stays 0 until setDuration is called, so until then getCurrentPosition never returns more
     * than 0.
     */
    private long mDuration = 0;
    private boolean mIsPlaying = false;

    /** Start the timer to simulate the playback experience duration. */
    public void start() {
        // If the playback experience has not started, set an initial start time.
        if (!hasBeenStarted()) {
            mStartTime = SystemClock.elapsedRealtime();
        }

        // Only a switch from paused to playing adds the open pause to mPauseDuration. A second
        // start while already playing adds nothing.
        if (!mIsPlaying) {
            // If resuming from pause, add the duration of the pause to the total pause duration.
            mPauseDuration += getCurrentPauseDuration();
            mIsPlaying = true;
        }
    }

    /** Pause the timer to simulate the stoppage of the playback experience. */
    public void pause() {
        // A repeated pause keeps the first pause start time, so the pause is measured from the
        // first call.
        if (mIsPlaying || mPauseStartTime == -1) {
            mIsPlaying = false;
            mPauseStartTime = SystemClock.elapsedRealtime();
        }
    }

    /** Get the time based playback position */
    @Override
    public int getCurrentPosition() {
        final long timeDiff = getUncappedPosition();

        // Return the actual time diff if we haven't yet reached the duration. Otherwise return
        // the duration.
        return timeDiff <= getDuration() ? (int)timeDiff : getDuration();
    }

    /** The playback position, 0 before start, not capped at the duration. */
    private long getUncappedPosition() {
        if (!hasBeenStarted()) {
            return 0;
        }

        long currentTime = SystemClock.elapsedRealtime();
        long timeDiff = currentTime - mStartTime;
        // Example: started at 10000, now 25000, seeked +3000 and paused 4000 in total gives 15000
        // + 3000 - 4000 = 14000.
        return timeDiff + mSeekDiff - mPauseDuration - getCurrentPauseDuration();
    }

    /** Get the duration based on the length passed to this TimeBasedVideoPlayer. */
    @Override
    public int getDuration() {
        return (int)mDuration;
    }

    public void setDuration(final long duration) {
        // A negative duration throws IllegalArgumentException.
        Preconditions.checkArgument(duration >= 0);
        mDuration = duration;
    }

    /** Determine if this TimeBasedVideoPlayer has been started. */
    public boolean hasBeenStarted() {
        return mStartTime >= 0;
    }

    /** Set the current time of this simulated playback experience. Will cause the next call to getCurrentPosition to return the passed in positionMillis */
    public void seekTo(final int positionMillis) {
        // Before start this is 0, so the whole target becomes the offset. Example: at 3000,
        // seekTo(8000) adds 5000 to mSeekDiff.
        long currentTime = getUncappedPosition();
        long timeDiff = positionMillis - currentTime;
        mSeekDiff += timeDiff;
    }

    public PlaybackExperienceController getPlaybackExperienceController() { return null; }

    /** Return buffer percentage always as 1. */
    public int getBufferPercentage() {
        return 1;
    }

    /**
     * Return the amount of time this TimeBasedVideoPlayer in milliseconds since it was paused.
     */
    private long getCurrentPauseDuration() {
        long currentPauseDuration = 0;
        // If the player isn't currently playing but pause was called, set the current pause duration.
        if (!mIsPlaying && mPauseStartTime >= 0) {
            long currentTime = SystemClock.elapsedRealtime();
            currentPauseDuration = currentTime - mPauseStartTime;
        }
        return currentPauseDuration;
    }

    /**
     * Listeners are accepted and discarded, so no listener ever gets events from this player.
     */
    @Override
    public void addListener(PlaybackSessionBufferEventListener bufferListener) {
        // No-op
    }

    @Override
    public void addListener(PlaybackQualityChangedEventListener qualityChangedListener) {
        // No-op
    }

    @Override
    public void addListener(PlaybackStateEventListener stateListener) {
        // No-op
    }

    @Override
    public void removeListener(PlaybackSessionBufferEventListener bufferListener) {
        // No-op
    }

    @Override
    public void removeListener(PlaybackQualityChangedEventListener qualityChangedListener) {
        // No-op
    }

    @Override
    public void removeListener(PlaybackStateEventListener stateListener) {
        // No-op
    }

    public void addListener(PlaybackEventListener playerListener) {
        // No-op
    }

    public void removeListener(PlaybackEventListener playerListener) {
        // No-op
    }

    public void prepareAsync(VideoSpecification videoSpec) {
        // No-op
    }

    public void terminate() {
        // No-op
    }

    public void setRenderingSettings(VideoRenderingSettings videoRenderingSettings) {
        // No-op
    }

    public void addListener(PlaybackPerformanceEventListener performanceListener) {
        // No-op
    }

    public void removeListener(PlaybackPerformanceEventListener performanceListener) {
        // No-op
    }

    public void clearAllListeners() {
        // No-op
    }

    public void addListener(AudioTrackChangeListener listener) {
        // No-op
    }

    public void removeListener(AudioTrackChangeListener listener) {
        // No-op
    }
}
