package com.amazon.avod.playback;

import com.amazon.avod.media.VideoResolution;

/**
 * Receives changes of the audio and video quality being played.
 */
public interface PlaybackQualityChangedEventListener {
    /**
     * The video quality changed.
     *
     * @param bitrate the new video bitrate in bits per second
     * @param currentResolution the resolution now played
     * @param availableResolutions the resolutions the current session can play
     */
    void onVideoQualityChanged(int bitrate, VideoResolution currentResolution, VideoResolution[] availableResolutions,
            PlaybackEventContext playbackEventContext);

    /**
     * The audio quality changed.
     *
     * @param bitrate the new audio bitrate in bits per second
     * @param isSurroundSound whether the audio is surround (Dolby Digital Plus)
     */
    void onAudioQualityChanged(int bitrate, boolean isSurroundSound, PlaybackEventContext playbackEventContext);
}
