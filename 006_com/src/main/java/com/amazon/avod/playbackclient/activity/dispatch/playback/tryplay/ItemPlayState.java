package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;

/**
 * Picks the next state from the dispatched item: error, prepare, refetch by ASIN, or purchase.
 */
public class ItemPlayState extends VideoPlayState {

    private final AsinItemRequestManager mItemRequestManager;

    ItemPlayState(final AsinItemRequestManager itemRequestManager) {
        mItemRequestManager = itemRequestManager;
    }

    @Override
    public void executeAction() {
        goToAndExecute(getNextState());
    }

    @Nonnull
    private VideoPlayState getNextState() {
        final VideoDispatchData dispatchData = getContext().getDispatchData();
        Item item = dispatchData.getItem();
        final VideoPlayStateFactory factory = getFactory();
        final VideoPlayState state;

        // Order matters: a trailer skips ownership and entitlement checks, but only after a null
        // item is ruled out.
        if (item == null) {
            // No item is available, so this dispatch ends in an error
            state = factory.newErrorState(ErrorState.Error.ITEM_UNAVAILABLE);
        } else if (getContext().isTrailer()) {
            // A trailer ONLY needs an item as we do not check the ownership info against an asin
            state = factory.newPreparePlayState();
        } else if (!item.isOwnershipInfoValid()) {
            // If the ownership info is invalid, fetch an updated item based on provided ASIN.
            final String asin = dispatchData.getAsin();
            DLog.warnf("%s: Ownership info invalid for %s. Will refetch item from server-side.",
                    "VDSM", asin);
            
            // Stops refetching once the manager rejects another request for this ASIN, instead of
            // looping through AsinPlayState.
            if (!mItemRequestManager.isItemRequestValid(asin)) {
                state = factory.newErrorState(ErrorState.Error.OWNERSHIP_INFO_INVALID_CONTINUOUSLY);
            } else {
                state = factory.newAsinPlayState(asin);
            }
        } else {
            // We've gotten a valid item with valid ownership info.  Reset any logic on how we would
            // request updated items, and decide based on entitlement.
            mItemRequestManager.reset();

            // Entitlement is consulted only after ownership info is valid and the request manager
            // is reset.
            if (item.getEntitlement().isEntitledToPlay()) {
                state = factory.newPreparePlayState();
            } else {
                final VideoDispatchData.PlaybackFeatureProfile playbackProfile =
                        dispatchData.getPlaybackProfile();
                // limited profile should not trigger an attempt for purchase flow
                if (VideoDispatchData.PlaybackFeatureProfile.LIMITED.equals(playbackProfile)) {
                        state = factory.newErrorState(ErrorState.Error.NOT_ENTITLED);
                } else {
                    state = factory.newPurchaseState();
                }
            }
        }

        return state;
    }
    
}
