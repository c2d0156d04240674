/*
 * Wraps a primary VideoPlayer so that start, pause and seekTo are sent to an
 * AdEnabledPlaybackManager instead of to that player, while the VideoPlayerProxy base gets the
 * primary player from getDelegate. The no-argument constructor leaves both fields null, so
 * initialize must be called first; each overridden method checks this and throws
 * IllegalStateException if it was not.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerProxy;
import com.google.common.base.Preconditions;

/**
 * A {@link VideoPlayer} proxy that routes playback control through an
 * {@link AdEnabledPlaybackManager}.
 */
public class AdEnabledVideoPlayer extends VideoPlayerProxy {

    private AdEnabledPlaybackManager mAdEnabledPlaybackManager;
    private VideoPlayer mPlayer;

    /**
     * Constructor
     */
    public AdEnabledVideoPlayer() {
    }

    /**
     * Initializes this player.
     *
     * @param player The primary player to proxy
     * @param adEnabledPlaybackManager Playback manager to proxy through
     */
    public void initialize(final VideoPlayer player, final AdEnabledPlaybackManager adEnabledPlaybackManager) {
        // checkNotNull throws NullPointerException for a null argument and otherwise returns it,
        // so each field is assigned only a non-null value.
        mPlayer = Preconditions.checkNotNull(player);
        mAdEnabledPlaybackManager = Preconditions.checkNotNull(adEnabledPlaybackManager);
    }

    @Override
    protected VideoPlayer getDelegate() {
        Preconditions.checkState(mPlayer != null, "Initialize must be called before the delegate can be retrieved.");
        return mPlayer;
    }

    @Override
    public void start() {
        Preconditions.checkState(mPlayer != null, "Initialize must be called before start.");

        mAdEnabledPlaybackManager.play();
    }

    @Override
    public void pause() {
        Preconditions.checkState(mPlayer != null, "Initialize must be called before pause.");

        mAdEnabledPlaybackManager.pause();
    }

    @Override
    public void seekTo(final int msec) {
        Preconditions.checkState(mPlayer != null, "Initialize must be called before seekTo.");

        // Converts the integer millisecond offset into a TimeSpan for the manager, so 90000
        // becomes a 90 second position.
        mAdEnabledPlaybackManager.seekTo(TimeSpan.fromMilliseconds(msec));
    }
}
