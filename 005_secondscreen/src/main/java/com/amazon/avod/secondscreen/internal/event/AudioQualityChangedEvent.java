/*
 * Declares read access to an audio stream's bitrate and whether it is surround sound.
 */
package com.amazon.avod.secondscreen.internal.event;

public interface AudioQualityChangedEvent {
    int getAudioBitrate();

    boolean getIsSurroundSound();
}
