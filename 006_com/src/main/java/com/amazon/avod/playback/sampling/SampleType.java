package com.amazon.avod.playback.sampling;

/**
 * The track a sample belongs to.
 */
public enum SampleType {
    AUDIO_SAMPLE,
    VIDEO_SAMPLE
}
