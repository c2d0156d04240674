/*
 * Opens X-Ray detail views from an ordered list of registered controllers and notifies the
 * navigation controller once a view is launched. launch picks the first controller whose canLaunch
 * accepts the selection. fadeOutOpenCards then records it, sends EXPANDING to the added
 * CardActionListeners, animates the showing view away, and finally launches and reports the
 * selection. register does not attach the listener proxy to controllers, so listeners hear only
 * the EXPANDING events sent here. Selections made inside a view call back into launch.
 */
package com.amazon.avod.xray.navbar.launcher;

import android.view.View;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.controller.BaseAnimatedXrayController;
import com.amazon.avod.xray.card.controller.XrayCardViewController;
import com.amazon.avod.xray.navbar.controller.XrayNavigationController;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the mechanics around getting all of the detail cards to appear and disappear from the
 * navbar.
 */
public class XrayDetailViewLauncher implements XrayCardLauncher {
    /**
     * Registration order sets precedence for both launch and getCurrentController.
     */
    private final List<XrayCardViewController<?>> mControllers = Lists.newLinkedList();
    private final CardActionListenerProxy mCardActionListenerProxy = new CardActionListenerProxy();
    /**
     * Receives onSelectionLaunched after each view launched through fadeInXrayCard.
     */
    private final XrayNavigationController mXrayNavigationController;
    /**
     * Set when a fade starts. Cleared only by onCollapseRequested.
     */
    private XraySelection mCurrentSelection;

    public XrayDetailViewLauncher(@Nonnull final XrayNavigationController xrayNavigationController) {
        mXrayNavigationController = Preconditions.checkNotNull(xrayNavigationController);
    }

    /**
     * Sends selections made inside a view back through launch, so the same hide, launch and notify
     * sequence applies.
     */
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener
            = new XrayDetailCardLauncher.OnSelectXrayElementListener() {
                @Override
                public void onSelected(@Nonnull final XraySelection selection,
                        @Nonnull final String refMarker) {
                    launch(selection, refMarker);
                }
            };

    @Override
    public boolean isLaunching(@Nonnull final XraySelection selection) {
        return Objects.equal(selection, mCurrentSelection);
    }

    @Override
    public XraySelection getCurrentLaunchingSelection() {
        return mCurrentSelection;
    }

    @Override
    public void launch(@Nonnull final XraySelection selection, @Nonnull final String refMarker) {
        // If no controller accepts the selection, nothing happens: mCurrentSelection keeps its
        // value and no event is sent.
        for (final XrayCardViewController<?> controller : getControllers()) {
            if (controller.canLaunch(selection)) {
                fadeInXrayCard(controller, selection, refMarker);
                break;
            }
        }
    }

    private void fadeInXrayCard(final XrayDetailCardLauncher.XrayCardController cardController,
            final XraySelection selection, final String refMarker) {
        fadeOutOpenCards(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                // Runs after the previous view is hidden, so the navigation controller learns of
                // the selection only once the new view has been launched.
                cardController.launch(selection, refMarker);
                mXrayNavigationController.onSelectionLaunched(selection);
            }
        }, selection);
    }

    private void fadeOutOpenCards(final BaseAnimatedXrayController.RunAfterAnimationAction action,
            final XraySelection launching) {
        mCurrentSelection = launching;
        // EXPANDING fires before the old view is hidden, carrying the new selection. It fires even
        // when no view was showing.
        mCardActionListenerProxy.onCardAction(CardActionListener.CardAction.EXPANDING, launching);
        final XrayCardViewController<?> currentController = getCurrentController();
        if (currentController == null) {
            if (action != null) {
                action.perform();
            }
        } else {
            // The showing view animates out, and its hideAnimated receives the launch-and-notify
            // action.
            currentController.hideAnimated(action);
        }
    }

    @Override
    public void addListener(final CardActionListener cardActionListener) {
        mCardActionListenerProxy.addListener(cardActionListener);
    }

    @Override
    public boolean onCollapseRequested() {
        final XrayCardViewController<?> currentController = getCurrentController();
        boolean collapsed = false;
        if (currentController != null && currentController.isShowing()) {
            // The selection is cleared and the view is hidden without animation. No CardAction
            // event is sent for this collapse.
            mCurrentSelection = null;
            getCurrentController().hide();
            collapsed = true;
        } else {
            DLog.dev("Nothing to collapse");
        }
        return collapsed;
    }

    /**
     * Sets only the selection listener. The card-action proxy is not registered, and nothing stops
     * the same controller being added twice.
     */
    public void register(@Nonnull final XrayCardViewController<? extends View> controller) {
        Preconditions.checkNotNull(controller);
        controller.setOnSelectXrayElementListener(mOnSelectXrayElementListener);
        mControllers.add(controller);
    }

    /**
     * Returns the internal list itself, so any change a caller makes alters launch order and the
     * current-view lookup.
     */
    public List<XrayCardViewController<?>> getControllers() {
        return mControllers;
    }

    /**
     * Returns the first showing controller in registration order, or null when none shows.
     */
    @Nullable
    public XrayCardViewController<?> getCurrentController() {
        for (final XrayCardViewController<?> controller : getControllers()) {
            if (controller.isShowing()) {
                DLog.devf("Current card: %s", controller);
                return controller;
            }
        }
        DLog.dev("No current card");
        return null;
    }

    @Override
    public void setXrayIndex(@Nonnull final XrayIndex data) {
        // A null index throws. Only controllers registered so far receive the index.
        Preconditions.checkNotNull(data, "Null data source provided.");
        for (final XrayCardViewController<?> controller : getControllers()) {
            controller.setXrayIndex(data);
        }
    }
}
