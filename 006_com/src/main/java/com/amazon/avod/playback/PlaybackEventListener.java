package com.amazon.avod.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;

/**
 * Receives the life-cycle events of a player: prepared, completed, failed and terminated.
 */
public interface PlaybackEventListener {
    /**
     * The player is prepared and can start.
     *
     * @param dataSource where the content is played from
     */
    void onPrepared(PlaybackDataSource dataSource);

    /**
     * Playback reached the end of the content.
     */
    void onCompletion();

    /**
     * Playback failed.
     *
     * @param errorCode the error
     */
    void onError(MediaErrorCode errorCode);

    /**
     * The player was terminated.
     */
    void onTerminated();
}
