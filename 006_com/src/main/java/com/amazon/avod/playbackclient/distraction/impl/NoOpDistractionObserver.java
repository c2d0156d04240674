package com.amazon.avod.playbackclient.distraction.impl;

import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.distraction.DistractionObserver;

import javax.annotation.Nonnull;

/**
 * A {@link DistractionObserver} for screens without a local player to pause: distractors are
 * ignored and the user is never counted as distracted.
 */
public class NoOpDistractionObserver implements DistractionObserver {
    @Override
    public void addDistractor(@Nonnull final PlaybackFeature distractor) {
    }

    @Override
    public void removeDistractor(@Nonnull final PlaybackFeature distractor, @Nonnull final ReleaseAction releaseAction) {
    }

    @Override
    public boolean isUserDistracted() {
        return false;
    }
}
