package com.amazon.avod.media.playback.internal;

/**
 * The states of a player that plays through the platform's media player.
 */
public enum GenericVideoPlayerState {
    IDLE(false),
    PREPARING(false),
    PREPARED(true),
    PLAYING(true),
    PAUSED(true),
    BUFFERING(true),
    PAUSED_DURING_BUFFERING(true),
    SEEKING(true),
    COMPLETED(true),
    ERRORED(false),
    TERMINATED(false);

    private final boolean mIsPlayback;

    GenericVideoPlayerState(final boolean isPlayback) {
        mIsPlayback = isPlayback;
    }

    /**
     * @return whether the player holds prepared content (its size and position are known)
     */
    public boolean isPlayback() {
        return mIsPlayback;
    }
}
