package com.amazon.avod.playbackclient.fadeout;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Simplifies responding to touch and key down/up by wrapping a {@link FadeoutContext}
 * in calls from an Activity's dispatchTouchEvent and dispatchKeyEvent.
 */
public class KeepVisibleInputHandler {

    /**
     * There is one token per input kind, so a touch and a key press held together keep controls
     * visible until both end.
     */
    private final FadeoutContext.Token mTokenForTouch = new FadeoutContext.Token("touch interaction");
    private final FadeoutContext.Token mTokenForKeys = new FadeoutContext.Token("key interaction");

    private final FadeoutContext.KeepVisibleRequestTracker mTracker;

    public KeepVisibleInputHandler(@Nonnull FadeoutContext.KeepVisibleRequestTracker tracker) {
        mTracker = Preconditions.checkNotNull(tracker);
    }

    /**
     * CANCEL is released like UP, so an aborted gesture cannot leave fadeout disabled. Returning
     * false lets the event dispatch normally.
     */
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Do not consume the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTracker.makeRequest(mTokenForTouch);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            mTracker.releaseRequest(mTokenForTouch);
        }
        return false;
    }

    /**
     * Auto-repeated key downs are skipped. Only the first down makes the request, and the up
     * releases it.
     */
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Do not consume the event.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            mTracker.makeRequest(mTokenForKeys);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            mTracker.releaseRequest(mTokenForKeys);
        }
        return false;
    }
}
