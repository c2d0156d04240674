package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when the video quality that is streamed changes.
 */
public class VideoQualityChangeEvent extends PlaybackEvent {
    private final int mBitrate;
    private final VideoResolution mResolution;
    private final VideoResolution[] mAvailableResolutions;

    /**
     * @param bitrate the new video bitrate in bits per second
     * @param resolution the resolution of the new quality
     * @param availableResolutions the resolutions of every quality the session can play
     */
    public VideoQualityChangeEvent(@Nonnull final TimeSpan eventTimeStamp, final int bitrate,
            @Nonnull final VideoResolution resolution, @Nonnull final VideoResolution[] availableResolutions) {
        super(eventTimeStamp);
        mBitrate = bitrate;
        mResolution = Preconditions.checkNotNull(resolution, "resolution");
        mAvailableResolutions = Preconditions.checkNotNull(availableResolutions, "availableResolutions").clone();
    }

    public int getBitrate() {
        return mBitrate;
    }

    @Nonnull
    public VideoResolution getResolution() {
        return mResolution;
    }

    @Nonnull
    public VideoResolution[] getAvailableResolutions() {
        return mAvailableResolutions.clone();
    }
}
