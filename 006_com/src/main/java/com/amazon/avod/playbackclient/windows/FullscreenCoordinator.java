package com.amazon.avod.playbackclient.windows;

import android.view.Window;
import android.view.WindowManager;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Simple class of managing full screen state on a per-{@link Window} basis.
 * <p>
 * This is meant to manage only the state of the full screen flag of the {@link Window}.
 */
public class FullscreenCoordinator {

    /** The {@link Window} to manage the full screen state for */
    private final Window mWindow;

    /** The last seen token */
    @Nullable private FullscreenToken mPrevToken;

    /**
     * Creates an instance of FullscreenCoordinator
     * @param window The {@link Window} to manage the full screen state for
     */
    public FullscreenCoordinator(@Nonnull final Window window) {
        mWindow = Preconditions.checkNotNull(window, "Window cannot be null");
    }

    /**
     * Force the {@link Window} to enter full screen, for which
     * we do not know whether or not this is allowed
     * @param request The {@link FullscreenToken}
     */
    public void forceEnterFullScreen(@Nonnull final FullscreenToken request) {
        // The token is recorded without any check, so later requests from other tokens are judged
        // against this caller.
        mPrevToken = Preconditions.checkNotNull(request, "FullscreenToken cannot be null");
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Force the {@link Window} to leave full screen, for which
     * we do not know whether or not this is allowed
     * @param request The {@link FullscreenToken}
     */
    public void forceLeaveFullScreen(@Nonnull final FullscreenToken request) {
        mPrevToken = Preconditions.checkNotNull(request, "FullscreenToken cannot be null");
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Request that the {@link Window} enter full screen
     * @param request The {@link FullscreenToken}
     */
    public void requestEnterFullScreen(@Nonnull final FullscreenToken request) {
        Preconditions.checkNotNull(request, "FullscreenToken cannot be null");

        // Another token may not enter full screen while the window is out of it, because the last
        // caller left it that way. The first request, the same token, or a window already full
        // screen all go through.
        if (mPrevToken != null && !request.equals(mPrevToken) && !isCurrentlyFullscreen()) {
            DLog.logf("Request to enter full screen failed by %s, %s has requested to leave full screen previously",
                    request.toString(),
                    mPrevToken.toString());
        } else {
            forceEnterFullScreen(request);
        }
    }

    /**
     * Request that the {@link Window} leave full screen
     * @param request The {@link FullscreenToken}
     */
    public void requestLeaveFullScreen(@Nonnull final FullscreenToken request) {
        Preconditions.checkNotNull(request, "FullscreenToken cannot be null");

        // Mirrors the enter rule: another token may not take the window out of full screen that
        // the last caller put it in.
        if (mPrevToken != null && !request.equals(mPrevToken) && isCurrentlyFullscreen()) {
            DLog.logf("Request to leave full screen failed by %s, %s has requested to enter full screen previously",
                    request.toString(),
                    mPrevToken.toString());
        } else {
            forceLeaveFullScreen(request);
        }
    }

    /**
     * @return True if the {@link Window} is full screen, false otherwise
     */
    private boolean isCurrentlyFullscreen() {
        // Only the FLAG_FULLSCREEN bit is tested; other window flags do not matter.
        return (mWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Identifies which component requested a full screen state.
     */
    @Immutable
    public static class FullscreenToken {
        /** The label for this token */
        private final String mName;

        /**
         * equals is not overridden, so tokens match only as the same instance. Two tokens with one
         * name are still different requesters.
         */
        public FullscreenToken(@Nonnull final String name) {
            mName = Preconditions.checkNotNull(name, "Name cannot be null");
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
