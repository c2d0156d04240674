package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nullable;

/**
 * A mutable object holding the state information related to the {@link ContentSession}.
 */
public class ContentSessionState
{
    /**
     * Defaults are position zero and unrestricted playback. ContentSessionContextImpl overwrites
     * the position with the specification's start time.
     */
    private TimeSpan mPlayPosition = TimeSpan.ZERO;
    private boolean mIsPlaybackRestrictedToBufferedContent = false;
    /**
     * Stays null until setSustainableQualityLevel is called, so readers must handle null.
     */
    private SmoothStreamingQualityLevel mSustainableQualityLevel;

    public void setRestrictPlaybackToBufferedContent(boolean isPlaybackRestrictedToBufferedContent)
    {
        mIsPlaybackRestrictedToBufferedContent = isPlaybackRestrictedToBufferedContent;
    }

    public boolean isPlaybackRestrictedToBufferedContent()
    {
        return mIsPlaybackRestrictedToBufferedContent;
    }

    public TimeSpan getPlayPosition()
    {
        return mPlayPosition;
    }

    public void setPlayPosition(final TimeSpan playPosition)
    {
        this.mPlayPosition = playPosition;
    }

    /**
     * @return The sustainable quality level, or {@code null} if it hasn't been set.
     */
    @Nullable
    public SmoothStreamingQualityLevel getSustainableQualityLevel()
    {
        return mSustainableQualityLevel;
    }

    /**
     * @param level The sustainable quality level, or {@code null} if it isn't known.
     */
    public void setSustainableQualityLevel(@Nullable final SmoothStreamingQualityLevel level)
    {
        mSustainableQualityLevel = level;
    }
}
