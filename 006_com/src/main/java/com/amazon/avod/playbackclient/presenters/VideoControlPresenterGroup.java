package com.amazon.avod.playbackclient.presenters;

import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SpeedSkipPresenter;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The {@link VideoControlPresenterGroup} is a useful way to group presenters together without needing to manually call all their functions. It
 * provides exactly zero actual functionality, it simply delegates out to the registered {@link VideoControlPresenter}.
 */
@NotThreadSafe
public class VideoControlPresenterGroup implements VideoControlPresenter {
    private final PlayPausePresenter mPlayPausePresenter;
    private final SeekbarPresenter mSeekPresenter;
    private final SpeedSkipPresenter mSpeedSkipPresenter;
    private final List<VideoControlPresenter> mAllPresenters;

    /**
     * Creates a new {@link VideoControlPresenterGroup} with the given presenters. All parameters are required.
     * @param playPausePresenter The play/pause presenter.
     * @param seekbarPresenter The seekbar presenter.
     * @param speedSkipPresenter The speed skip presenter.
     * @param remainingPresenters Any other presenters to delegate to.
     */
    public VideoControlPresenterGroup(@Nonnull final PlayPausePresenter playPausePresenter,
                                      @Nonnull final SeekbarPresenter seekbarPresenter,
                                      @Nonnull final SpeedSkipPresenter speedSkipPresenter,
                                      @Nonnull final List<VideoControlPresenter> remainingPresenters) {
        mPlayPausePresenter = checkNotNull(playPausePresenter, "PlayPausePresenter cannot be null");
        mSeekPresenter = checkNotNull(seekbarPresenter, "SeekbarPresenter cannot be null");
        mSpeedSkipPresenter = checkNotNull(speedSkipPresenter, "SpeedSkipPresenter cannot be null");
        // Delegation order is fixed: play/pause first, then seekbar, then the remaining presenters
        // in list order. The Guava builder rejects null elements and copies the list, so later
        // changes to remainingPresenters are not seen.
        mAllPresenters = ImmutableList.<VideoControlPresenter>builder()
                .add(playPausePresenter)
                .add(seekbarPresenter)
                .addAll(remainingPresenters)
                .build();
    }

    /**
     * Sets the controller for the given interface implementation.
     * @param controller see {@link VideoControlPresenter#setController(PlaybackController)}
     */
    @Override
    public void setController(final PlaybackController controller) {
        // Each presenter gets the same controller, in list order. An exception from one presenter
        // stops the loop, so the later presenters are not updated.
        for (final VideoControlPresenter presenter : mAllPresenters) {
            presenter.setController(controller);
        }
    }

    /**
     * Clears all registered {@link VideoControlPresenter} instances.
     */
    @Override
    public void clear() {
        // Every presenter in the list is cleared in list order. The group keeps its own
        // references, so it can still be used afterwards.
        for (final VideoControlPresenter presenter : mAllPresenters) {
            presenter.clear();
        }
    }

    /**
     * Enables polling for all registered {@link com.amazon.avod.playbackclient.presenters.VideoControlPresenter} instances.
     */
    @Override
    public void enablePolling() {
        for (final VideoControlPresenter presenter : mAllPresenters) {
            presenter.enablePolling();
        }
    }

    /**
     * Disables polling for all registered {@link com.amazon.avod.playbackclient.presenters.VideoControlPresenter} instances.
     */
    @Override
    public void disablePolling() {
        for (final VideoControlPresenter presenter : mAllPresenters) {
            presenter.disablePolling();
        }
    }

    /**
     * Delegates to the {@link SpeedSkipPresenter#onBackPressed()}.
     * @return {@code true} if the back was claimed by the callee, else {@code false}.
     */
    public boolean onBackPressed() {
        // Only the speed skip presenter is asked about back presses; the other presenters in the
        // group never receive them through this method.
        return mSpeedSkipPresenter.onBackPressed();
    }

    /**
     * @return The {@link com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter} in this group.
     */
    @Nonnull
    public PlayPausePresenter getPlayPausePresenter() {
        return mPlayPausePresenter;
    }
    /**
     * @return The {@link SpeedSkipPresenter} of this group.
     */
    @Nonnull
    public SpeedSkipPresenter getSpeedSkipPresenter() {
        return mSpeedSkipPresenter;
    }

    /**
     * Registers a {@link OnPlayPauseListener} with the internal {@link com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter}
     * @param onPlayPauseListener The listener to register.
     */
    public void addOnPlayPauseListener(@Nonnull final OnPlayPauseListener onPlayPauseListener) {
        // Listeners are registered on the play/pause presenter only, since it is the sole source
        // of play/pause events in this group.
        mPlayPausePresenter.addOnPlayPauseListener(onPlayPauseListener);
    }

    /**
     * Removes a {@link OnPlayPauseListener} with the internal {@link com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter}
     * @param onPlayPauseListener The listener to remove.
     */
    public void removeOnPlayPauseListener(@Nonnull final OnPlayPauseListener onPlayPauseListener) {
        mPlayPausePresenter.removeOnPlayPauseListener(onPlayPauseListener);
    }

    /**
     * Sets the {@link SeekbarPresenter.SeekThumbHandler} of the {@link SeekbarPresenter} which is in this group
     * @param seekThumbHandler The handler to set.
     */
    public void setSeekThumbHandler(@Nonnull final SeekbarPresenter.SeekThumbHandler seekThumbHandler) {
        // The handler reaches the seekbar presenter only; no other presenter in the group receives
        // it.
        mSeekPresenter.setSeekThumbHandler(seekThumbHandler);
    }
}
