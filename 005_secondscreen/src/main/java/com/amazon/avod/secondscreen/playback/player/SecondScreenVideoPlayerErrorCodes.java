package com.amazon.avod.secondscreen.playback.player;

import com.amazon.avod.media.error.MediaErrorCode;

/**
 * This enum contains the Second Screen playback player related error codes.
 */
public enum  SecondScreenVideoPlayerErrorCodes implements MediaErrorCode {
    PLAY_ERROR,
    PAUSE_ERROR,
    SEEK_ERROR,
    START_ERROR,
    REQUEST_STATUS_ERROR,
    RECONNECT_ERROR;

    @Override
    public String getName() {
        // Returns the constant's identifier, e.g. PLAY_ERROR yields "PLAY_ERROR".
        return name();
    }
}
