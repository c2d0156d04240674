/*
 * Keeps a stack of launched X-Ray selections so that back relaunches the previous one and a hide
 * request resets the view to the in-scene selection. onSelectionLaunched pushes each selection
 * onto the front of the deque. register must run before onBackPressed or onImmediateHideRequested,
 * since both use the view launcher it stores.
 */
package com.amazon.avod.secondscreen.xray.controller;

import android.view.MotionEvent;

import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.controller.XrayCardNavbarViewController;
import com.amazon.avod.xray.navbar.controller.XrayNavigationController;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailViewLauncher;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Deque;

import javax.annotation.Nonnull;

/**
 * {@link XrayNavigationController} implementation for the Second Screen X-Ray widget.
 */
public class SecondScreenXrayNavigationController implements XrayNavigationController {

    private static final XraySelection IN_SCENE_SELECTION = new XraySelection(XraySelectableType.IN_SCENE, XraySelection.NO_SELECTION);

    private final Deque<XraySelection> mLaunchedElementsDeck;
    private final String mBackButtonRefMarker;

    private XrayDetailViewLauncher mXrayDetailViewLauncher;

    /**
     * Creates a new instance of {@link SecondScreenXrayNavigationController}.
     *
     * @param pageRefPrefix Page-specific ref marker prefix
     */
    public SecondScreenXrayNavigationController(@Nonnull final String pageRefPrefix) {
        Preconditions.checkNotNull(pageRefPrefix);

        // For example, a prefix of "xray_" gives "xray_close_back", passed with every back-driven
        // launch.
        mBackButtonRefMarker = pageRefPrefix + "close_back";
        mLaunchedElementsDeck = Lists.newLinkedList();
    }

    @Override
    public void register(final XrayDetailCardLauncher xrayDetailCardLauncher,
                         final XrayDetailViewLauncher xrayDetailViewLauncher,
                         final XrayCardNavbarViewController xrayCardNavbarController) {
        mXrayDetailViewLauncher = xrayDetailViewLauncher;
        xrayCardNavbarController.disableCloseButton();
    }

    @Override
    public boolean onBackPressed() {
        // With fewer than two entries there is no earlier selection, so false lets the caller
        // handle back itself.
        if (mLaunchedElementsDeck.size() < 2) {
            return false;
        }

        // If we're going back in the deck, discard the current selection and go to the previous.
        mLaunchedElementsDeck.pop();

        // This pops rather than peeks, so the previous selection also leaves the deck. For
        // example, deck [C, B, A] pops C and B and launches B, leaving [A] until B is pushed again
        // through onSelectionLaunched.
        final XraySelection backSelection = mLaunchedElementsDeck.pop();
        mXrayDetailViewLauncher.launch(backSelection, mBackButtonRefMarker);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onImmediateHideRequested(final String refMarker) {
        // For example, deck [IN_SCENE] launches nothing, while [B, IN_SCENE] is cleared and
        // IN_SCENE is launched. Either way the method returns false.
        final boolean isAlreadyInScene = mLaunchedElementsDeck.size() == 1 && mLaunchedElementsDeck.peek().equals(IN_SCENE_SELECTION);
        if (!isAlreadyInScene) {
            mLaunchedElementsDeck.clear();
            mXrayDetailViewLauncher.launch(IN_SCENE_SELECTION, refMarker);
        }
        return false;
    }

    @Override
    public void onSelectionLaunched(final XraySelection launchSelection) {
        mLaunchedElementsDeck.push(launchSelection);
    }
}
