package com.amazon.avod.playbackclient.control;

import com.amazon.avod.playbackclient.PlaybackEventBroadcaster;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Simple {@link PlaybackController} decorator that notifies the central PlaybackEventBroadcaster
 * when playback starts on the decorated controller.
 */
public class NotifyingPlaybackController extends ForwardingPlaybackController {
    private final PlaybackEventBroadcaster mPlaybackEventBroadcaster;
    private final String mAsin;
    private final boolean mIsFling;
    /**
     * Set on the first play() and never reset, so pausing and resuming does not notify again.
     */
    private boolean mHasStartedPlayback = false;

    /**
     * Constructor that wraps the controller such that play() notifies the
     * PlaybackEventBroadcaster
     */
    public NotifyingPlaybackController(@Nonnull final PlaybackController delegate,
                                       @Nonnull final PlaybackEventBroadcaster playbackEventBroadcaster,
                                       @Nonnull final String asin,
                                       final boolean isFling) {
        super(Preconditions.checkNotNull(delegate, "Delegate controller cannot be null"));
        mPlaybackEventBroadcaster = Preconditions.checkNotNull(playbackEventBroadcaster, "event broadcaster cannot be null");
        mAsin = Preconditions.checkNotNull(asin, "asin cannot be null");
        mIsFling = isFling;
    }

    @Override
    public void play() {
        // The delegate starts first. The position sent to the broadcaster is then read after
        // playback has begun.
        super.play();
        /*
         the first play() call means playback has just started with this controller, so
         the PlaybackEventBroadcaster is notified only once
        */
        if (!mHasStartedPlayback) {
            // The fling flag given at construction is passed through unchanged on every
            // notification.
            mPlaybackEventBroadcaster.notifyStartPlayback(mAsin, getVideoPosition(), mIsFling);
            mHasStartedPlayback = true;
        }
    }
}
