/*
 * Carries one snapshot of stream quality at a time code, holding both the audio values (bitrate
 * and surround flag) and the video values (bitrate, current resolution and available resolutions).
 * Because it implements both quality interfaces, one instance can be handed to code that expects
 * either an audio or a video change. Every value is fixed at construction and returned exactly as
 * it was passed.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.secondscreen.internal.event.AudioQualityChangedEvent;
import com.amazon.avod.secondscreen.internal.event.VideoQualityChangedEvent;

/**
 * The available-resolutions array is shared with the creator, not copied in or out, so any later
 * write to that array by the creator or by a reader shows through every subsequent read of this
 * event.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP", justification = "Using resolution array to be consistent with playback events")
public class SecondScreenStreamQualityChangedEvent extends BasePlaybackEvent implements AudioQualityChangedEvent, VideoQualityChangedEvent {
    private final int mAudioBitrate;
    private final boolean mIsSurroundSound;
    private final int mVideoBitrate;
    private final VideoResolution mCurrentResolution;
    private final VideoResolution[] mAvailableResolutions;

    /**
     * None of the arguments is validated, so zero or negative bitrates and a null current
     * resolution are stored and returned unchanged.
     */
    public SecondScreenStreamQualityChangedEvent(final long timeCode,
                                                 final int audioBitrate,
                                                 final boolean isSurroundSound,
                                                 final int videoBitrate,
                                                 final VideoResolution currentResolution,
                                                 final VideoResolution[] availableResolution) {
        super (timeCode);
        mAudioBitrate = audioBitrate;
        mIsSurroundSound = isSurroundSound;
        mVideoBitrate = videoBitrate;
        mCurrentResolution = currentResolution;
        // A null or empty array is kept as is and returned as is by getAvailableResolutions.
        mAvailableResolutions = availableResolution;
    }

    @Override
    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    @Override
    public boolean getIsSurroundSound() {
        return mIsSurroundSound;
    }

    @Override
    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    @Override
    public VideoResolution getCurrentResolution() {
        return mCurrentResolution;
    }

    @Override
    public VideoResolution[] getAvailableResolutions() {
        return mAvailableResolutions;
    }
}
