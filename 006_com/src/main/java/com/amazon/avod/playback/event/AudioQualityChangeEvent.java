package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Posted when the audio quality that is streamed changes.
 */
public class AudioQualityChangeEvent extends PlaybackEvent {
    private final int mBitrate;
    private final boolean mIsDolbyDigitalPlusStream;

    /**
     * @param bitrate the new audio bitrate in bits per second
     * @param isDolbyDigitalPlusStream whether the new stream is Dolby Digital Plus (surround)
     */
    public AudioQualityChangeEvent(@Nonnull final TimeSpan eventTimeStamp, final int bitrate,
            final boolean isDolbyDigitalPlusStream) {
        super(eventTimeStamp);
        mBitrate = bitrate;
        mIsDolbyDigitalPlusStream = isDolbyDigitalPlusStream;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public boolean isDolbyDigitalPlusStream() {
        return mIsDolbyDigitalPlusStream;
    }
}
