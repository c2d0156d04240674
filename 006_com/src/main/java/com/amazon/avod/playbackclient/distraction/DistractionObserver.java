package com.amazon.avod.playbackclient.distraction;

import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;

import javax.annotation.Nonnull;

/**
 * Monitors and interacts with user distractors
 */
public interface DistractionObserver {
    /**
     * Specifies an action to take on a distractor being released
     */
    public enum ReleaseAction {
        /**
         * Start playing the player
         */
        PLAY,
        /**
         * Pause the player
         */
        PAUSE,
        /**
         * Do nothing as the user will manage the state of the player themselves
         */
        USER
    }

    /**
     * Adds the distractor to the observer to ensure it is handled properly.
     *
     * @param distractor the distractor to observe.
     */
    void addDistractor(@Nonnull PlaybackFeature distractor);

    /**
     * Removes the distractor from the observer to ensure it is handled properly.
     *
     * @param distractor The distractor to stop observing.
     * @param releaseAction the {@link ReleaseAction} to perform on the player.
     */
    void removeDistractor(@Nonnull PlaybackFeature distractor, @Nonnull ReleaseAction releaseAction);

    /**
     * @return true if there are active distractors observed.
     */
    boolean isUserDistracted();
}
