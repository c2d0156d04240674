package com.amazon.avod.playbackclient.fadeout.impl;

import com.amazon.avod.playbackclient.fadeout.FadeoutContext;

import javax.annotation.Nonnull;

/**
 * A {@link FadeoutContext} for UI that does not fade out: keep-visible requests are accepted and
 * have no effect.
 */
public class NoopFadeoutContext implements FadeoutContext {
    private final KeepVisibleRequestTracker mTracker = new KeepVisibleRequestTracker() {
        @Override
        public void makeRequest(@Nonnull final Token request) {
        }

        @Override
        public void releaseRequest(@Nonnull final Token request) {
        }

        @Override
        public void resetFadeout() {
        }
    };

    @Nonnull
    @Override
    public KeepVisibleRequestTracker getKeepVisibleRequestTracker() {
        return mTracker;
    }
}
