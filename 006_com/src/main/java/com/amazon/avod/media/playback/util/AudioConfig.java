package com.amazon.avod.media.playback.util;

import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

import javax.annotation.concurrent.Immutable;

/**
 * Configuration data specific to audio.
 */
@Immutable
public class AudioConfig extends CodecConfig implements Comparable<AudioConfig> {

    /**
     * These are exclusive upper bounds. The checks use strict less-than, so a value equal to a
     * limit is rejected.
     */
    private static final int MAX_SAMPLE_RATE = 10000000;
    private static final int MAX_CHANNEL_NUM = 256;
    private static final int MAX_BIT_RATE = 100000000;

    private final int mStreamType;
    private final int mSampleRate;
    private final int mChannels;
    private final int mBitRate;

    /**
     * Compares stream type, then sample rate, channels and bit rate. FourCC is not compared, so
     * two configs that differ only in codec compare as 0.
     */
    private static Comparator<AudioConfig> AUDIO_CONFIG_COMPARATOR = new NullSafeComparator<AudioConfig>() {

        @Override
        protected int compareNonNull(final AudioConfig object1, final AudioConfig object2) {
            return ComparisonChain.start()
                    .compare(object1.getStreamType(), object2.getStreamType())
                    .compare(object1.getSampleRate(), object2.getSampleRate())
                    .compare(object1.getChannels(), object2.getChannels())
                    .compare(object1.getBitRate(), object2.getBitRate())
                    .result();
        }
    };

    /**
     * Constructor.
     *
     * @param fourCC          The FourCC identifying the codec to decode the media.
     * @param streamType Audio stream type. See {@link AudioManager}
     * @param samplingRate    The samplingRate passed by the MediaFormat.
     * @param channels        The number of channels.
     * @param bitRate         The bit rate passed by the MediaFormat.
     */
    public AudioConfig(final String fourCC, final int streamType, final int samplingRate, final int channels, final int bitRate) {
        // The superclass validates the FourCC first, so a bad FourCC throws before any range check
        // runs.
        super(fourCC);

        // Each check throws IllegalArgumentException on failure. For example, 48000 Hz, 2 channels
        // and 128000 bps pass, while 0 or 256 channels fail.
        Preconditions.checkArgument(samplingRate > 0 && samplingRate < MAX_SAMPLE_RATE);
        Preconditions.checkArgument(channels > 0 && channels < MAX_CHANNEL_NUM);
        Preconditions.checkArgument(bitRate > 0 && bitRate < MAX_BIT_RATE);

        // Stream type has no range check and is stored as given.
        mStreamType = streamType;
        mSampleRate = samplingRate;
        mChannels = channels;
        mBitRate = bitRate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                .add("FourCC", getFourCC())
                .add("StreamType", getStreamType())
                .add("SampleRate", getSampleRate())
                .add("Channels", getChannels())
                .add("BitRate", getBitRate())
                .toString();
    }

    /**
     * @return The audio stream type.
     */
    public int getStreamType() {
        return mStreamType;
    }

    /**
     * @return The sampling rate in Hz.
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * @return The number of audio channels.
     */
    public int getChannels() {
        return mChannels;
    }

    /**
     * @return The bit rate of the audio.
     */
    public int getBitRate() {
        return mBitRate;
    }

    @Override
    public int compareTo(final AudioConfig another) {
        return AUDIO_CONFIG_COMPARATOR.compare(this, another);
    }
}
