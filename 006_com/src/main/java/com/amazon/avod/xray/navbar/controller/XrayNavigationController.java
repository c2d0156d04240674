package com.amazon.avod.xray.navbar.controller;

import android.view.MotionEvent;

import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailViewLauncher;

import javax.annotation.Nonnull;

/**
 * Processes X-Ray navigation input from the user, such as back button presses, touch events
 * and launched selections.
 */
public interface XrayNavigationController {
    /**
     * Processes navigation input from the device back button.
     * @return true if this handled the intent; false otherwise.
     */
    boolean onBackPressed();

    /**
     * Processes navigation input from a touch event.
     * @return true if this handled the intent; false otherwise.
     */
    boolean onTouchEvent(MotionEvent motionEvent);

    /**
     * Notification that a selection has been launched.
     *
     * @param xraySelection The selection that was launched.
     */
    void onSelectionLaunched(XraySelection xraySelection);

    /**
     * Requests that X-Ray be hidden immediately.
     *
     * @param refMarker clickstream reference marker
     */
    boolean onImmediateHideRequested(@Nonnull String refMarker);

    /**
     * Register the given controllers for updates on card navigation events.
     */
    void register(XrayDetailCardLauncher detailCardLauncher,
                  XrayDetailViewLauncher detailViewLauncher,
                  XrayCardNavbarViewController navbarViewController);
}
