/*
 * Passes every PlaybackController call unchanged to a single delegate, so subclasses such as the
 * notifying controller can override only the calls they change while the rest keep the delegate's
 * behaviour.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.playback.VideoPlayer;

/**
 * A simple delegating implementation of {@link PlaybackController} that should remain
 * as a thin linking wrapper between a client presentation and a target, delegated
 * controller.
 */
public class ForwardingPlaybackController implements PlaybackController {
    /**
     * Fixed at construction; the notifying subclass checks it for null before passing it in.
     */
    private final PlaybackController mDelegate;

    public ForwardingPlaybackController(final PlaybackController delegate) {
        mDelegate = delegate;
    }

    /**
     * No state is held here, so enabling or disabling this wrapper enables or disables the
     * delegate itself.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        mDelegate.setEnabled(enabled);
    }

    @Override
    public PlaybackProgressEventListener.Mode getMode() {
        return mDelegate.getMode();
    }

    /**
     * A subclass that overrides play calls super.play() so that the delegate still starts
     * playback, as the notifying controller does before it notifies.
     */
    @Override
    public void play() {
        mDelegate.play();
    }

    @Override
    public void pause() {
        mDelegate.pause();
    }

    @Override
    public boolean isPlaying() {
        return mDelegate.isPlaying();
    }

    @Override
    public void setThumbPosition(final int positionMillis) {
        mDelegate.setThumbPosition(positionMillis);
    }

    @Override public void seekToThumbPosition() {
        mDelegate.seekToThumbPosition();
    }


    @Override
    public void cancelThumbUpdate() {
        mDelegate.cancelThumbUpdate();
    }

    @Override
    public int getThumbPosition() {
        return mDelegate.getThumbPosition();
    }

    @Override
    public int getVideoPosition() {
        return mDelegate.getVideoPosition();
    }

    @Override
    public int getBufferPercentage() {
        return mDelegate.getBufferPercentage();
    }

    @Override
    public int getDuration() {
        return mDelegate.getDuration();
    }

    @Override
    public void fastForward() {
        mDelegate.fastForward();
    }

    @Override
    public void rewind() {
        mDelegate.rewind();
    }

    @Override
    public PlaybackEventDispatch getEventDispatch() {
        return mDelegate.getEventDispatch();
    }

    @Override
    @Deprecated
    public VideoPlayer getPlayer() {
        // Hands out the delegate's player directly, so calls made on it skip any subclass
        // overrides.
        return mDelegate.getPlayer();
    }
}
