/*
 * Opens X-Ray detail cards from an ordered list of registered card controllers, so that only one
 * card shows at a time. register wires each controller to the shared card-action proxy and to a
 * selection listener that calls back into launch, so picking an element inside one card can open
 * another. launch hands the selection to the first controller that accepts it. fadeOutOpenCards
 * records the selection in mLaunching, animates the showing card away and runs the new launch only
 * after that. Collapse, immediate hide and closeAnimated all clear mLaunching. setXrayIndex
 * reaches only controllers already registered, so register first.
 */
package com.amazon.avod.xray.navbar.launcher;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.network.ConnectivityChangeListener;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.controller.BaseAnimatedXrayController;
import com.amazon.avod.xray.card.controller.XrayCardViewController;
import com.amazon.avod.xray.card.controller.XrayController;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Manages the mechanics around getting all of the detail cards to appear and disappear from the
 * navbar.
 */
public class XrayDetailCardLauncher implements XrayCardLauncher {
    /**
     * This is the narrow contract that fadeInXrayCard needs. The XrayCardViewController instances
     * from the list are passed to it as this type.
     */
    public interface XrayCardController {
        /**
         * Set the listener that should handle this select action.
         */
        void setOnSelectXrayElementListener(@Nonnull OnSelectXrayElementListener listener);

        /**
         * Check if the controller is capable of handling the specified {@link XraySelection}.
         */
        boolean canLaunch(@Nonnull XraySelection selection);

        /**
         * Launches the card for the provided selection
         */
        void launch(@Nonnull XraySelection selection, @Nonnull String refMarker);
    }

    /**
     * This proxy is registered on every controller in register, so a listener added through
     * addListener hears card actions from all cards.
     */
    private final CardActionListenerProxy mCardActionListenerProxy = new CardActionListenerProxy();
    /**
     * Registration order sets precedence. Both launch and getCurrentCard stop at the first
     * matching controller.
     */
    private final List<XrayCardViewController<?>> mCardControllers;
    /**
     * Set as soon as a fade starts, before the new card is visible. Set to null by a collapse,
     * hideImmediately or closeAnimated. So isLaunching can report true while the old card is still
     * animating out.
     */
    private XraySelection mLaunching;

    public XrayDetailCardLauncher() {
        mCardControllers = Lists.newLinkedList();
        mLaunching = null;
    }

    /**
     * Callback that a card controller uses to ask the launcher to open another selection.
     */
    public interface OnSelectXrayElementListener {
        /**
         * Called when a xray component is selected.
         */
        void onSelected(@Nonnull XraySelection selection, @Nonnull String refMarker);
    }

    /**
     * Routes selections made inside a card back into launch, so the new card replaces the current
     * one through the usual fade path.
     */
    private final OnSelectXrayElementListener mOnSelectXrayElementListener
            = new OnSelectXrayElementListener() {

                @Override
                public void onSelected(@Nonnull final XraySelection selection,
                        @Nonnull final String refMarker) {
                    launch(selection, refMarker);
                }
            };

    /**
     * Only null is rejected. Nothing stops the same controller being added twice.
     */
    public void register(XrayCardViewController<?> cardController) {
        Preconditions.checkNotNull(cardController);
        cardController.registerCardActionListener(mCardActionListenerProxy);
        cardController.setOnSelectXrayElementListener(mOnSelectXrayElementListener);
        mCardControllers.add(cardController);
    }

    @Override
    public void setXrayIndex(final XrayIndex data) {
        // A null index is rejected before any controller is touched. Controllers registered after
        // this call never receive the index.
        Preconditions.checkNotNull(data, "Null data source provided.");
        for (final XrayCardViewController<?> controller : getCardControllers()) {
            controller.setXrayIndex(data);
        }
    }

    /**
     * Launch the card that can handle the given selection.
     */
    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        // A null selection throws IllegalArgumentException. Closing a card goes through
        // onCollapseRequested instead.
        Preconditions.checkArgument(selection != null, "Must request something to launch. Can't be"
                + " null. To collapse, use onCollapseRequested()");
        Assertions.check(refMarker != null, "Must supply a refmarker.");

        // The first accepting controller wins. If two registered controllers both accept a
        // selection, only the earlier one is used.
        for (final XrayCardViewController<?> controller : getCardControllers()) {
            if (controller.canLaunch(selection)) {
                fadeInXrayCard(controller, selection, refMarker);
                return;
            }
        }

        // Reached only when no registered controller accepts the selection, including when none
        // are registered. mLaunching is left as it was.
        Assertions.checkf(false, "Can't support launching %s", selection);
        DLog.devf("Did not handle launch request for %s", selection);
    }

    private void fadeInXrayCard(final XrayCardController cardController,
            final XraySelection selection, final String refMarker) {
        // The launch runs as the after-animation action, so the new card opens only once the
        // showing card has been hidden. mLaunching is updated immediately.
        fadeOutOpenCards(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                cardController.launch(selection, refMarker);
            }
        }, selection);
    }

    @Override
    public void addListener(final CardActionListener cardActionListener) {
        mCardActionListenerProxy.addListener(cardActionListener);
    }

    @Override
    public boolean onCollapseRequested() {
        final XrayCardViewController<?> currentCard = getCurrentCard();
        boolean collapsed = false;
        if (currentCard != null && currentCard.isShowing()) {
            // Cleared before the hide starts, so isLaunching returns false while the card animates
            // closed.
            mLaunching = null;
            currentCard.hideAnimated();
            collapsed = true;
        } else {
            DLog.dev("Nothing to collapse");
        }
        return collapsed;
    }

    /**
     * Returns true if we are launching this selection.
     */
    @Override
    public boolean isLaunching(final XraySelection selection) {
        DLog.devf("Currently launching %s", mLaunching);
        // Objects.equal handles null. While nothing is launching, any non-null selection gives
        // false.
        return Objects.equal(selection, mLaunching);
    }

    /**
     * Get whatever we're currently launching.
     */
    @Override
    public XraySelection getCurrentLaunchingSelection() {
        DLog.devf("Currently launching %s", mLaunching);
        return mLaunching;
    }

    /**
     * Note that {@link #onCollapseRequested()} should generally be used instead, as it will animate
     * the card as it closes. This method will close the card immediately.
     *
     * @return true if there was a card to close, false if there was no open card.
     */
    public boolean hideImmediately() {
        // Same checks as onCollapseRequested, but it calls hide instead of hideAnimated, so no
        // animation plays.
        final XrayController currentCard = getCurrentCard();
        boolean collapsed = false;
        if (currentCard != null && currentCard.isShowing()) {
            mLaunching = null;
            currentCard.hide();
            collapsed = true;
        } else {
            DLog.dev("Nothing to collapse");
        }
        return collapsed;
    }

    /**
     * Scans in registration order and returns the first card that is showing, or null. If several
     * report showing, only the first one counts.
     */
    private XrayCardViewController<?> getCurrentCard() {
        for (final XrayCardViewController<?> card : getCardControllers()) {
            if (card.isShowing()) {
                DLog.devf("Current card: %s", card);
                return card;
            }
        }
        DLog.dev("No current card");
        return null;
    }

    private List<XrayCardViewController<?>> getCardControllers() {
        return mCardControllers;
    }

    /**
     * Only the controllers are reset. mLaunching and the registered list stay as they are.
     */
    public void reset() {
        for (final XrayController xrayController : getCardControllers()) {
            DLog.dev("Resetting ", xrayController);
            xrayController.reset();
        }
    }

    /**
     * The controllers stay in the list after destroy, so later calls still iterate over them.
     */
    public void destroy() {
        for (final XrayController xrayController : getCardControllers()) {
            DLog.dev("Destroying ", xrayController);
            xrayController.destroy();
        }
    }

    /**
     * Passing null as the selection clears mLaunching. The action runs after the showing card's
     * hide animation, or right away if no card shows.
     */
    public void closeAnimated(final BaseAnimatedXrayController.RunAfterAnimationAction action) {
        fadeOutOpenCards(action, null);
    }

    private void fadeOutOpenCards(final BaseAnimatedXrayController.RunAfterAnimationAction action,
            final XraySelection launching) {
        // Recorded before any animation, so that isLaunching and getCurrentLaunchingSelection
        // reflect the target during the fade.
        mLaunching = launching;
        final XrayCardViewController<?> currentController = getCurrentCard();
        // With no card showing there is nothing to animate. A non-null action runs synchronously,
        // and a null action means nothing happens.
        if (currentController == null) {
            if (action != null) {
                action.perform();
            }
        } else {
            // The action goes to the showing card's hideAnimated as its RunAfterAnimationAction.
            currentController.hideAnimated(action);
        }
    }

    /**
     * Update the current card to handle the connectivity state.
     */
    public void onConnectivityChange(final boolean isNetworkAvailable) {
        // Only the card currently showing is considered. Hidden cards receive no connectivity
        // update.
        final ConnectivityChangeListener connectionAwareController = CastUtils.castTo(
                getCurrentCard(), ConnectivityChangeListener.class);
        if (connectionAwareController != null) {
            connectionAwareController.onConnectivityChange(isNetworkAvailable);
        }
    }
}
