package com.amazon.avod.playbackclient.fadeout.impl;

import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basic implementation of the {@link FadeoutContext.KeepVisibleRequestTracker} used by {@link FadeoutContext}
 * implementations.
 * <p>
 * To start setup, a {@link OnFadeoutStateChangedListener} must be set on this tracker.  After that,
 * any number of setup steps may occur, including: adding more tokens, resetting fadeout, or any of
 * the other methods in the {@link FadeoutContext.KeepVisibleRequestTracker} interface.
 */
public class BaseKeepVisibleRequestTracker implements FadeoutContext.KeepVisibleRequestTracker {

    /**
     * The listener hears only the transitions between empty and non-empty. Repeated adds, unknown
     * removes and extra tokens change nothing it sees.
     */
    private final Set<FadeoutContext.Token> mKeepVisibleRequests = Sets.newHashSet();
    private OnFadeoutStateChangedListener mListener;

    @Override
    public void makeRequest(final FadeoutContext.Token request) {
        // A null token throws NullPointerException before the set is touched.
        final boolean changed = mKeepVisibleRequests.add(Preconditions.checkNotNull(request));
        if (changed == false) {
            // We're already tracking this token.
            DLog.devf("No change to set [%s]", mKeepVisibleRequests);
        } else if (mKeepVisibleRequests.size() == 1) {
            // If this is our first entry, keep things visible and disable fadeout.
            DLog.devf("Disabling fadeout after adding first token [%s].", request);
            updateFaderFromRequests();
        } else {
            DLog.devf("Keeping fadeout as is after adding token [%s] to set [%s].",
                    request, mKeepVisibleRequests);
        }
    }

    @Override
    public void releaseRequest(@Nonnull final FadeoutContext.Token request) {
        final boolean changed = mKeepVisibleRequests.remove(Preconditions.checkNotNull(request));
        if (!changed) {
            // We're not tracking this token.
            DLog.devf("No change to set [%s]", mKeepVisibleRequests);
        } else if (mKeepVisibleRequests.size() > 0) {
            DLog.devf("Keeping fadeout as is after removing token [%s] from set [%s].",
                    request, mKeepVisibleRequests);
        } else {
            // If this was our last entry, enable fadeout again.
            DLog.devf("Enabling fadeout after removing last token [%s].", request);
            updateFaderFromRequests();
        }
    }

    /**
     * Without a listener the set still changes. The resulting state is pushed once a listener is
     * set.
     */
    private void updateFaderFromRequests() {
        if (mListener != null) {
            if (mKeepVisibleRequests.size() > 0) {
                mListener.onDisableFadeout();
            } else {
                mListener.onEnableFadeout();
            }
        }
    }

    @Override
    public void resetFadeout() {
        DLog.dev("Resetting fadeout from the beginning (if necessary)");
        if (mListener != null) {
            mListener.onResetFadeout();
        }
    }

    /**
     * This pushes the current state at once: a new listener gets onDisableFadeout if requests were
     * made earlier, otherwise onEnableFadeout. Passing null stops notifications but keeps the
     * tokens.
     */
    public void setListener(@Nullable OnFadeoutStateChangedListener listener) {
        mListener = listener;
        updateFaderFromRequests();
    }

    /**
     * Listener the tracker should notify when the {@link FadeoutContext} should update the fade state.
     */
    public interface OnFadeoutStateChangedListener {
        public void onEnableFadeout();
        public void onDisableFadeout();
        public void onResetFadeout();
    }
}
