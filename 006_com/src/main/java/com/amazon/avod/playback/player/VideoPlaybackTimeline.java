package com.amazon.avod.playback.player;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.InvalidRendererTimestampException;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Tracks the current playback position of the player.
 *
 * An override time is reported only while the renderer's timestamp still equals the time that was
 * observed when the override was set.
 */
public class VideoPlaybackTimeline {
    private final Object mMutex = new Object();
    private final VideoRenderer mRenderer;
    @GuardedBy("mMutex") private TimeSpan mLastObservedTime = TimeSpan.ZERO;
    @GuardedBy("mMutex") private TimeSpan mOverrideSetAt = TimeSpan.ZERO;
    @GuardedBy("mMutex") private TimeSpan mOverrideTime = null;

    public VideoPlaybackTimeline(@Nonnull final VideoRenderer renderer) {
        mRenderer = Preconditions.checkNotNull(renderer);
    }

    public void setObservedTime(@Nonnull final TimeSpan observedTime) {
        synchronized (mMutex) {
            mLastObservedTime = Preconditions.checkNotNull(observedTime);
        }
    }

    public void setOverrideTime(@Nonnull final TimeSpan overrideTime) {
        synchronized (mMutex) {
            mOverrideTime = Preconditions.checkNotNull(overrideTime);
            // The override holds only while the renderer keeps reporting the time observed here.
            mOverrideSetAt = new TimeSpan(mLastObservedTime);
        }
    }

    @Nonnull
    public TimeSpan getCurrentPlayTime() {
        synchronized (mMutex) {
            try {
                mLastObservedTime = mRenderer.getLastRenderedTimeStamp();

                // Example: an override of 60s is set while the observed time is 10s. A renderer
                // still at 10s yields 60s. Once it reports 10.04s, the override is dropped for
                // good and 10.04s is returned.
                if (mOverrideTime == null || !mOverrideSetAt.equals(mLastObservedTime)) {
                    mOverrideSetAt = TimeSpan.ZERO;
                    mOverrideTime = null;
                    return mLastObservedTime;
                }
                return mOverrideTime;
            } catch (final InvalidRendererTimestampException exception) {
                // Renderer timestamp unavailable; fall back to the override or last observed time
                if (mOverrideTime == null || !mOverrideSetAt.equals(mLastObservedTime)) {
                    return mLastObservedTime;
                }
                return mOverrideTime;
            }
        }
    }
}
