package com.amazon.avod.xray.navbar.launcher;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.xray.XraySelection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the APIs to launch an X-Ray card.
 */
public interface XrayCardLauncher {
    /**
     * Launch a card.
     *
     * @param selection The X-Ray selection to use to launch the requested card.
     * @param refMarker The Ref marker to show on the card
     */
    void launch(@Nonnull XraySelection selection, @Nonnull String refMarker);

    /**
     * Receives card state changes. Each call comes after the card has already performed the action
     * and carries the selection in view.
     */
    interface CardActionListener {
        /**
         * Possible update callback calls.
         */
        enum CardAction {
            /**
             * XrayDetailViewLauncher sends this before it hides the open card, on every launch,
             * with the selection about to be shown.
             */
            EXPANDING,
            EXPANDED,
            COLLAPSING,
            COLLAPSED
        }

        /**
         * Listen to high level elements of what the xray card is up to.
         * Assume that the card's action has already been performed when this is called.
         *
         * @param action The high level thing that the card just did.
         * @param selection The thing that is currently being viewed, if applicable, in this card's
         *          context.
         */
        void onCardAction(@Nonnull CardAction action, @Nonnull XraySelection selection);
    }

    /**
     * Add an interested listener.
     */
    void addListener(@Nonnull CardActionListener cardActionListener);

    /**
     * Notify the detail card launcher that the cards should be collapsed.
     * This can be called in response to events such as selecting a trickplay marker or scrubbing.
     *
     * @return True if a card was collapsed, false if it was already not showing.
     */
    boolean onCollapseRequested();

    /**
     * Returns true if we are launching this selection.
     */
    boolean isLaunching(@Nonnull XraySelection selection);

    /**
     * Get whatever we're currently launching.
     */
    @Nullable
    XraySelection getCurrentLaunchingSelection();

    /**
     * Set the {@link XrayIndex} with which to back the Cards.
     */
    void setXrayIndex(XrayIndex data);
}
