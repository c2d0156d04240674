/*
 * Handles back presses, outside touches and close-button clicks for X-ray detail cards shown
 * during playback, and keeps a stack of launched selections so that back returns to the previous
 * one. register must run first, because it stores the two launchers and wires the navbar close
 * button, and the other methods dereference those launchers. onSelectionLaunched pushes each
 * launched selection onto the front of the deck and back pops from it. Any collapse or animated
 * close clears the deck and resets the clickstream context to the main page.
 */
package com.amazon.avod.xray.navbar.controller;

import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.controller.BaseAnimatedXrayController;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailViewLauncher;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Deque;

import javax.annotation.Nonnull;

public class PlaybackXrayNavigationController implements
    XrayNavigationController {

    /**
     * The front element is the selection shown now. push and pop both work on the front, so the
     * deck acts as a stack, and it is emptied whenever navigation resets to the main page.
     */
    private final Deque<XraySelection> mLaunchedElementsDeck = Lists.newLinkedList();
    private final XrayClickstreamContext mXrayClickstreamContext;
    private final String mCloseButtonRefMarker;
    private final String mBackButtonRefMarker;
    private final String mOnTouchOutsideRefMarker;
    
    /**
     * These are set only by register and stay null until then. They are not final because the
     * launchers arrive after construction.
     */
    private XrayDetailCardLauncher mXrayDetailCardLauncher;
    private XrayDetailViewLauncher mXrayDetailViewLauncher;
    /** The action to run after the card closes. */
    private final BaseAnimatedXrayController.RunAfterAnimationAction mCloseAnimatedAction =
            new BaseAnimatedXrayController.RunAfterAnimationAction() {
		// mCloseButtonRefMarker is read when perform runs, not when this field is built, so the
		// marker assigned in the constructor is used even though field initializers run before the
		// constructor body.
		@Override
		public void perform() {
            // Reset to the main page after the close animation has concluded
            resetToMainPage(mCloseButtonRefMarker);
		}
    };


    public PlaybackXrayNavigationController(@Nonnull final XrayClickstreamContext xrayClickstreamContext) {
        mXrayClickstreamContext = Preconditions.checkNotNull(xrayClickstreamContext);
        // Each marker is derived once from the page prefix; for example, a prefix "p_" gives
        // "p_nb_close" and "p_close_back".
        mCloseButtonRefMarker = mXrayClickstreamContext.getPageRefPrefix() + "nb_close";
        mBackButtonRefMarker = mXrayClickstreamContext.getPageRefPrefix() + "close_back";
        mOnTouchOutsideRefMarker = mXrayClickstreamContext.getOnTouchedOutsideRefMarker();
    }

    @Override
    public void register(final XrayDetailCardLauncher xrayDetailCardLauncher,
            final XrayDetailViewLauncher xrayDetailViewLauncher,
            final XrayCardNavbarViewController xrayCardNavbarController) {
        mXrayDetailCardLauncher = xrayDetailCardLauncher;
        mXrayDetailViewLauncher = xrayDetailViewLauncher;
        
        final View.OnClickListener onCloseListener = new View.OnClickListener() {
            
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onClick(final View v) {
            	// The deck is not cleared on click; it is cleared only when mCloseAnimatedAction
            	// runs after the close animation ends.
            	mXrayDetailCardLauncher.closeAnimated(mCloseAnimatedAction);
            }
        };
        
        xrayCardNavbarController.setCloseButtonRefMarker(mCloseButtonRefMarker);
        xrayCardNavbarController.setCloseButtonClickListener(onCloseListener);
    }

    @Override
    public boolean onBackPressed() {
        // When multiple entities are launched, the back action returns to the previous entity.
        final boolean collapsed;
        // With zero or one element there is nothing to go back to, so the cards collapse, and
        // false is returned if nothing was hidden.
        if (mLaunchedElementsDeck.size() < 2) {
            collapsed = collapse(mBackButtonRefMarker);
        } else {
            // Discard the current element (front element on the deck) and relaunch the
            // previous one, which is pushed again once launched.
            mLaunchedElementsDeck.pop();
            // For example, deck B, A (front first) pops B and then A and launches A, which leaves
            // the deck empty until A is pushed again. With C, B, A, it launches B and leaves A
            // below it.
            final XraySelection selection = mLaunchedElementsDeck.pop();
            mXrayDetailViewLauncher.launch(selection, mBackButtonRefMarker);
            // Back counts as handled whenever a previous element is relaunched, whatever the
            // launcher does.
            collapsed = true;
        }

        return collapsed;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = false;
        final int action = event.getAction();
        // Only handle ACTION_UP.
        final boolean validAction = action == MotionEvent.ACTION_UP;
        // Other actions such as ACTION_DOWN or ACTION_MOVE return false, so a tap collapses the
        // cards once, on release.
        if (validAction) {
            result = onImmediateHideRequested(mOnTouchOutsideRefMarker);
        }

        return result;
    }

    /**
     * Collapses cards and resets navigation while notifying interested components
     *
     * @param refMarker The ref marker reported for the collapse.
     * @return true when cards are collapsed and navigation has been reset
     */
    private boolean collapse(final String refMarker) {
        // If the launcher reports that nothing was hidden, the deck and clickstream context are
        // left as they are.
        final boolean collapsed = mXrayDetailCardLauncher.hideImmediately();
        if (collapsed) {
            DLog.logf("Collapsed Xray cards. Ref: %s", refMarker);
            resetToMainPage(refMarker);
        }

        return collapsed;
    }

    private void resetToMainPage(final String refMarker) {
        // Both the immediate collapse and the animated close end here, so either path forgets all
        // back history.
        mLaunchedElementsDeck.clear();
        mXrayClickstreamContext.resetToMainPage(refMarker);
    }

    @Override
    public boolean onImmediateHideRequested(final String refMarker) {
        return collapse(refMarker);
    }

    @Override
    public void onSelectionLaunched(final XraySelection selection) {
        mLaunchedElementsDeck.push(selection);
    }
}
