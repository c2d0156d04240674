package com.amazon.avod.content.smoothstream.manifest;

/**
 * A quality level of an audio stream.
 */
public interface SmoothStreamingAudioQualityLevel extends SmoothStreamingQualityLevel {
    /**
     * @return The sampling rate, in Hz.
     */
    int getSampleRate();

    /**
     * @return The number of audio channels.
     */
    int getNumChannels();
}
