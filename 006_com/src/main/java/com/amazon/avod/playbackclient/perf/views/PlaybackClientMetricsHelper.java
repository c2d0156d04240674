package com.amazon.avod.playbackclient.perf.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Marks when the player's controls have been drawn after a tap showed or hid them, for the
 * show/hide timing metrics: the tap sets the view awaited with {@link #setViewToDraw(int)} and the
 * next draw of the screen triggers the matching marker.
 */
@NotThreadSafe
public class PlaybackClientMetricsHelper {
    /**
     * Nothing is awaited.
     */
    public static final int VIEW_NONE = 0;
    /**
     * The shown controls are awaited.
     */
    public static final int VIEW_CONTROLS_SHOWN = 1;
    /**
     * The screen without the controls is awaited.
     */
    public static final int VIEW_CONTROLS_HIDDEN = 2;

    private int mViewToDraw = VIEW_NONE;
    private View mRootView;
    private View mControlsLayout;

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            onDraw();
            return true;
        }
    };

    /**
     * Starts watching the screen's draws.
     *
     * @param controlsLayout The layout of the controls.
     * @param rootView The root view of the screen.
     */
    public void initialize(@Nonnull final ViewGroup controlsLayout, @Nonnull final View rootView) {
        clear();
        mControlsLayout = Preconditions.checkNotNull(controlsLayout, "controlsLayout");
        mRootView = Preconditions.checkNotNull(rootView, "rootView");
        // The controls may be drawn in a window of their own, so both trees are watched; the
        // first draw after the tap resets what is awaited, so a draw seen twice marks once.
        mControlsLayout.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        mRootView.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    /**
     * @param viewToDraw {@link #VIEW_CONTROLS_SHOWN} or {@link #VIEW_CONTROLS_HIDDEN}.
     */
    public void setViewToDraw(final int viewToDraw) {
        Preconditions.checkArgument(viewToDraw == VIEW_NONE || viewToDraw == VIEW_CONTROLS_SHOWN
                || viewToDraw == VIEW_CONTROLS_HIDDEN, "Unknown view %s", viewToDraw);
        mViewToDraw = viewToDraw;
    }

    /**
     * Stops watching the screen's draws.
     */
    public void clear() {
        removeListener(mControlsLayout);
        removeListener(mRootView);
        mControlsLayout = null;
        mRootView = null;
        mViewToDraw = VIEW_NONE;
    }

    private void removeListener(final View view) {
        if (view != null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(mPreDrawListener);
            }
        }
    }

    /**
     * The first draw after the tap is the one that shows the change.
     */
    private void onDraw() {
        if (mViewToDraw == VIEW_CONTROLS_SHOWN) {
            Profiler.trigger(Marker.PLAYBACK_CONTROLS_SHOWN);
        } else if (mViewToDraw == VIEW_CONTROLS_HIDDEN) {
            Profiler.trigger(Marker.PLAYBACK_CONTROLS_HIDDEN);
        }
        mViewToDraw = VIEW_NONE;
    }
}
