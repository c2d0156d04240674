package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when the bitrate of the samples the renderer plays changes.
 */
public class BitrateChangeEvent extends PlaybackEvent {
    private final int mNewBitrate;
    private final int mOldBitrate;
    private final SampleType mSampleType;

    /**
     * @param newBitrate the bitrate now played
     * @param oldBitrate the bitrate played before, -1 if none was seen yet
     * @param sampleType the track whose bitrate changed
     */
    public BitrateChangeEvent(@Nonnull final TimeSpan eventTimeStamp, final int newBitrate, final int oldBitrate,
            @Nonnull final SampleType sampleType) {
        super(eventTimeStamp);
        mNewBitrate = newBitrate;
        mOldBitrate = oldBitrate;
        mSampleType = Preconditions.checkNotNull(sampleType, "sampleType");
    }

    public int getNewBitrate() {
        return mNewBitrate;
    }

    public int getOldBitrate() {
        return mOldBitrate;
    }

    @Nonnull
    public SampleType getSampleType() {
        return mSampleType;
    }
}
