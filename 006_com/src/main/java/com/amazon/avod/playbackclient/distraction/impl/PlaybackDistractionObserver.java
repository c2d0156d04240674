/*
 * Tracks which playback features are currently distracting the user and drives the playback
 * controller from that set. Each newly added feature cancels the thumb update and pauses playback.
 * Only removing the last remaining feature applies the caller's release action. Duplicate adds and
 * removes of unknown features are logged and change nothing.
 */
package com.amazon.avod.playbackclient.distraction.impl;

import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.distraction.DistractionObserver;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * An observer that can be used to tell when the user has been distracted, for example with a settings menu.
 */
public class PlaybackDistractionObserver implements DistractionObserver {

    /**
     * Membership follows the features' equals and hashCode, so a feature added twice counts once
     * and a single remove releases it.
     */
    private final Set<PlaybackFeature> mDistractors = Sets.newHashSet();
    private final PlaybackController mPlaybackController;

    public PlaybackDistractionObserver(final PlaybackController playbackController) {
        mPlaybackController = Preconditions.checkNotNull(playbackController);
    }

    @Override
    public void addDistractor(@Nonnull final PlaybackFeature distractor) {
        Preconditions.checkNotNull(distractor, "Feature cannot be null");
        // Set.add returns false for a duplicate, so a repeated add only logs and makes no
        // controller calls.
        if (!mDistractors.add(distractor)) {
            DLog.warnf("Attempting to add distractor %s twice", distractor.getClass().getName());
        } else {
            mPlaybackController.cancelThumbUpdate();

            mPlaybackController.pause();
        }
    }

    @Override
    public void removeDistractor(@Nonnull final PlaybackFeature distractor, @Nonnull final ReleaseAction releaseAction) {
        Preconditions.checkNotNull(distractor, "Feature cannot be null");
        Preconditions.checkNotNull(releaseAction, "Release action cannot be null");
        // The release action is applied only when the set becomes empty. For example, with two
        // distractors open, removing the first with PLAY does nothing, and the second removal's
        // action decides the player state.
        if (!mDistractors.remove(distractor)) {
            DLog.warnf("Attempting to remove distractor %s before adding it", distractor.getClass().getName());
        } else if (mDistractors.isEmpty()) {
            handleReleaseAction(releaseAction);
        }
    }

    @Override
    public boolean isUserDistracted() {
        return !mDistractors.isEmpty();
    }

    private void handleReleaseAction(final ReleaseAction releaseAction) {
        switch (releaseAction) {
            case PLAY:
                mPlaybackController.play();
                break;
            case PAUSE:
                mPlaybackController.pause();
                break;
            case USER:
                // User has it taken care of for us.
                break;
            default:
                // Reached only by a ReleaseAction constant not handled above.
                throw new IllegalArgumentException("Supplied unknown ReleaseAction");
        }
    }
}
