/*
 * Decides which playback key presses the player handles itself and which go on to Android, and
 * makes the playback controls react to them. dispatchKeyEvent looks only at events flagged as
 * coming from the system and passes them to processKeyEvent. That method may hide or show the
 * controls through the presenter, and it reports clickstream page touches with ref markers from
 * PlaybackRefMarkers. The focus manager keeps navigation keys from popping up the controls while a
 * playback feature holds focus. The nested Factory builds instances.
 */
package com.amazon.avod.playbackclient.bluetooth;

import android.content.Context;
import android.view.KeyEvent;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * {@link KeyHandler} implementation for use during playback.
 */
public class PlaybackKeyHandler implements KeyHandler {
    /**
     * Supplies page info for clickstream reports.
     */
    private final Context mContext;
    private final PlaybackRefMarkers mPlaybackRefMarkers;
    /**
     * Shared with the rest of the playback UI; its isShowing state decides how back, escape and
     * navigation keys are treated.
     */
    private final UserControlsPresenter mUserControlsPresenter;
    private final PlaybackFeatureFocusManager mFeatureFocusManager;

    /**
     * Every argument is null-checked, so a null fails here with a NullPointerException instead of
     * later during key handling.
     */
    @VisibleForTesting
    public PlaybackKeyHandler(
            @Nonnull final Context context,
            @Nonnull final PlaybackRefMarkers playbackRefMarkers,
            @Nonnull final UserControlsPresenter userControlsPresenter,
            @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager) {
        mContext = Preconditions.checkNotNull(context);
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers);
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
        mFeatureFocusManager = Preconditions.checkNotNull(playbackFeatureFocusManager);
    }

    /**
     * Processes the {@link KeyEvent} through this {@link PlaybackKeyHandler}.
     * If the event cannot be processed, system processing should occur by returning false.
     *
     * @return
     *      false if the system should process the event further
     */
    @Override
    public boolean dispatchKeyEvent(@Nonnull final KeyEvent event) {
        // Only events coming from the system are processed here; all others are left to the system.
        boolean isProcessed;
        if (!isSystemEvent(event)) {
            isProcessed = false;
        } else {
            isProcessed = processKeyEvent(event);
            // Logs only events that were examined; events without the system flag return false
            // without a log line.
            DLog.leavef("%s %s", isProcessed ? "Processed" : "Skipped", event);
        }

        return isProcessed;
    }

    @Override
    public boolean isSystemEvent(@Nonnull final KeyEvent event) {
        // This is a bit test, so other flags on the event do not matter; an event whose flags
        // include FLAG_FROM_SYSTEM among others still counts.
        return (event.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) == KeyEvent.FLAG_FROM_SYSTEM;
    }

    private boolean processKeyEvent(@Nonnull final KeyEvent event) {
        final int keyCode = event.getKeyCode();
        boolean isProcessed = false;
        // Side effects (hide, show, reports) run only when isFirstKeyDown accepts the event, but
        // the returned value is chosen without it, so every event of a consumed key is consumed.
        final boolean firstKeyDownEvent = KeyEventUtils.isFirstKeyDown(event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back and escape are consumed only while the controls are visible, so the first
                // back dismisses the controls and a back with them hidden goes to the system.
                if (mUserControlsPresenter.isShowing()) {
                    isProcessed = true;
                    if (firstKeyDownEvent) {
                        mUserControlsPresenter.hide();
                    }
                }
                break;
            // Menu is always consumed, whether or not the controls are showing.
            case KeyEvent.KEYCODE_MENU:
                isProcessed = true;
                if (firstKeyDownEvent) {
                    mUserControlsPresenter.hide();

                    reportClickstreamEvent(mPlaybackRefMarkers.getMenuRefMarker());
                }
                break;
            // Show the controls for navigation keys; the event is still left to the system
            default:
                // isProcessed stays false on this path, so the system still gets the key after the
                // controls appear.
                if (firstKeyDownEvent) {
                    // Only when no feature has focus, the key is a navigation key and the controls are not already visible
                    if (!mFeatureFocusManager.hasFocusedFeature() && Constants.NAVIGATION_KEY_CODES.contains(keyCode)
                            && !mUserControlsPresenter.isShowing()) {
                        mUserControlsPresenter.show();

                        // Stays null for navigation codes other than the five D-pad ones handled
                        // below, and then the controls are shown without a report.
                        String clickStreamMarker = null;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            clickStreamMarker = mPlaybackRefMarkers.getDpadNavigationLeftShowControlsRefMarker();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            clickStreamMarker = mPlaybackRefMarkers.getDpadNavigationRightShowControlsRefMarker();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            clickStreamMarker = mPlaybackRefMarkers.getDpadNavigationUpShowControlsRefMarker();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            clickStreamMarker = mPlaybackRefMarkers.getDpadNavigationDownShowControlsRefMarker();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            clickStreamMarker = mPlaybackRefMarkers.getDpadCenterShowControlsRefMarker();
                        }

                        if (clickStreamMarker != null) {
                            reportClickstreamEvent(clickStreamMarker);
                        }
                    }
                }
        }

        return isProcessed;
    }

    /**
     * Reports a keyboard page touch clickstream event.
     *
     * @param refMarker
     *   The event-specific refMarker to associate with and uniquely identify the experience.
     */
    private void reportClickstreamEvent(@Nonnull final String refMarker) {
        // The marker gets the suffix "_kb", so a marker "x" is reported as "x_kb".
        Clickstream.newEvent()
                .getPageInfoFromContext(mContext)
                .withRefMarker(refMarker + "_kb")
                .withHitType(HitType.PAGE_TOUCH)
                .report();
    }

    /**
     * Gives callers a replaceable way to build handlers, which tests can swap for their own
     * factory.
     */
    public static class Factory {
        public KeyHandler create(@Nonnull final Context context,
                @Nonnull final PlaybackRefMarkers playbackRefMarkers,
                @Nonnull final UserControlsPresenter userControlsPresenter,
                @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocuseManager) {
            return new PlaybackKeyHandler(context, playbackRefMarkers, userControlsPresenter, playbackFeatureFocuseManager);
        }
    }

}
