/*
 * Handles touch and key input during playback. The profile manager gets the first chance at every
 * touch and key event, and this class acts only on what it declines. On a tap's ACTION_UP, visible
 * user controls are hidden; hidden controls are shown only when show-on-touch is enabled. Each
 * change first sets the metrics view to draw and fires a profiler marker, then logs a clickstream
 * click with the matching ref marker. Key events go to the key handler unless key events are
 * disabled. The setters only store flags and markers that later events read.
 */
package com.amazon.avod.playbackclient.overlays.impl;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackProfileManager;
import com.amazon.avod.playbackclient.bluetooth.KeyHandler;
import com.amazon.avod.playbackclient.overlays.PlaybackInputOverlay;
import com.amazon.avod.playbackclient.perf.views.PlaybackClientMetricsHelper;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Provides a handler of the user input.
 * 
 */
public class DefaultPlaybackInputOverlay implements PlaybackInputOverlay {

    /**
     * Both markers stay null until setRefMarkers is called, and reportEvent then receives null.
     */
    private String mShowControlsRefMarker;
    private String mHideControlsRefMarker;

    /**
     * With the default false, a tap while controls are hidden is consumed but changes nothing.
     */
    private boolean mShowOnTouchEnabled = false;
    private boolean mKeyEventsEnabled = true;

    private final KeyHandler mKeyHandler;
    private final UserControlsPresenter mUserControlsPresenter;
    private final PlaybackProfileManager mProfileManager;
    private final ClickstreamUILogger mClickstreamUILogger;
    private final PageInfoSource mPageInfoSource;
    private final PlaybackClientMetricsHelper mPlaybackClientMetricsHelper;

    /**
     * Create a new instance of {@link DefaultPlaybackInputOverlay}.
     * @param keyHandler
     *            The key handler wrapped by this instance.
     * @param userControlsPresenter
     *            A presenter that allows hiding/showing of user playback controls.
     * @param profileManager
     *            The custom key handler to forward keypresses received.
     * @param clickstreamUILogger touch clickstream event logger
     * @param pageInfoSource page info source
     * @param playbackClientMetricsHelper playback metrics helper
     */
    public DefaultPlaybackInputOverlay(@Nonnull final KeyHandler keyHandler,
                                       @Nonnull final UserControlsPresenter userControlsPresenter,
                                       @Nonnull final PlaybackProfileManager profileManager,
                                       @Nonnull final ClickstreamUILogger clickstreamUILogger,
                                       @Nonnull final PageInfoSource pageInfoSource,
                                       @Nonnull final PlaybackClientMetricsHelper playbackClientMetricsHelper) {
        // checkNotNull throws a NullPointerException here, so a missing dependency fails at
        // construction instead of on the first event.
        mKeyHandler = Preconditions.checkNotNull(keyHandler);
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
        mProfileManager = Preconditions.checkNotNull(profileManager);
        mClickstreamUILogger = Preconditions.checkNotNull(clickstreamUILogger);
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource);
        mPlaybackClientMetricsHelper = Preconditions.checkNotNull(playbackClientMetricsHelper);
    }

    /** {@inheritDoc} */
    @Override
    public void setRefMarkers(final String showControlsRefMarker, final String hideControlsRefMarker) {
        // Both markers are replaced together, so passing null for one clears it.
        mShowControlsRefMarker = showControlsRefMarker;
        mHideControlsRefMarker = hideControlsRefMarker;
    }

    /** {@inheritDoc} */
    @Override
    public void setShowOnTouchEnabled(final boolean allowShowOnTouch) {
        mShowOnTouchEnabled = allowShowOnTouch;
    }

    /** {@inheritDoc} */
    @Override
    public void setKeyEventsEnabled(final boolean areKeyEventsEnabled) {
        mKeyEventsEnabled = areKeyEventsEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return mProfileManager.dispatchTouchEvent(ev);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        DLog.enter(event);

        // When the profile manager claims the event, none of the control toggling below runs.
        if (mProfileManager.onTouchEvent(event)) {
            // consume the event if the profile override it
            return true;
        }

        // consumed starts true, so ACTION_UP returns true even when neither branch acts, for
        // example with controls hidden and show-on-touch off.
        boolean consumed = true;

        // Returning true on ACTION_DOWN claims the gesture; Android only sends the later ACTION_UP
        // to a view that consumed the DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The showing check comes first, so a tap while controls are visible always hides
            // them; mShowOnTouchEnabled only gates showing.
            if (mUserControlsPresenter.isShowing()) {
                // view to draw before the controls are hidden
                mPlaybackClientMetricsHelper.setViewToDraw(2);
                // The marker is triggered before hide(), so it records the moment ahead of the
                // change.
                Profiler.trigger(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_HIDDEN);
                mUserControlsPresenter.hide();
                // The click is logged after hiding, with the page info current at that time.
                mClickstreamUILogger.reportEvent(mHideControlsRefMarker, mPageInfoSource.getPageInfo(), PageAction.CLICK);
            } else if (mShowOnTouchEnabled) {
                // view to draw before the controls are shown
                mPlaybackClientMetricsHelper.setViewToDraw(1);
                Profiler.trigger(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_SHOWN);
                mUserControlsPresenter.show();
                mClickstreamUILogger.reportEvent(mShowControlsRefMarker, mPageInfoSource.getPageInfo(), PageAction.CLICK);
            }
        } else {
            // Other actions, such as ACTION_MOVE or ACTION_CANCEL, return false so they can reach
            // other handlers.
            consumed = false;
        }

        return consumed;
    }

    /** {@inheritDoc} */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // When disabled, key events go neither to the profile manager nor to the key handler.
        if (!mKeyEventsEnabled) {
            return false;
        }

        // Give the profile managers a chance to handle this first
        if (mProfileManager.dispatchKeyEvent(event)) {
            return true;
        }

        // The key handler's result is returned unchanged, so false lets the event continue
        // elsewhere.
        return mKeyHandler.dispatchKeyEvent(event);
    }

    /** {@inheritDoc} */
    @Override
    public void cleanUp() {
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchDraw(final Canvas canvas) {
    }
}
