package com.amazon.avod.playbackclient.fadeout;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * To be implemented by the presenter or integrator of any auto-hiding UI component.  Correctly
 * responding to state changes between the two should ensure expected user experience.
 */
public interface FadeoutContext {
    /**
     * Implementations count distinct tokens. Fadeout stays off while at least one token is
     * outstanding, so each makeRequest needs a matching releaseRequest with the same instance.
     */
    interface KeepVisibleRequestTracker {
        /**
         * Add the provided token to the set of request to keep fadeout visible.
         */
        public void makeRequest(@Nonnull Token request);

        /**
         * Remove the provided token from the set of request to keep fadeout visible.
         * If this call removes the last request, fadeout will be re-enabled.
         */
        public void releaseRequest(@Nonnull Token request);

        /**
         * If the tracker knows that it doesn't have any requests, it may start its fadeout disable
         * countdown from the beginning.
         */
        public void resetFadeout();
    }

    /**
     * ToStringable Token class to handle setting things up in a safe way.
     */
    @Immutable
    public static class Token {
        /**
         * There is no equals or hashCode override, so tokens compare by identity and two tokens
         * with the same name are separate requests. The name only feeds toString for logging.
         */
        private final String mName;
        
        public Token(@Nonnull String name) {
            mName = Preconditions.checkNotNull(name);
        }
        
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * @return The {@link KeepVisibleRequestTracker} which owners should change to attach and detach
     * external references from keeping fadeout visible.  For example, dragging an elements displayed
     * on an auto-hiding UI should attach to the tracker while dragging is underway.
     */
    public @Nonnull KeepVisibleRequestTracker getKeepVisibleRequestTracker();
}
