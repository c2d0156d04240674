/*
 * Decides whether a watchlist button may be shown for an item and passes that decision to a
 * WatchlistButtonView. setView must be called before updateWatchlistButton, because it stores the
 * view and hands it the creator; until then mView is null.
 */
package com.amazon.avod.client.views.buttons;

import com.amazon.avod.core.Item;
import com.amazon.avod.identity.AccountManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class WatchlistButtonController {
    private final AccountManager mAccountManager;
    private final WatchlistButtonViewCreator mWatchlistButtonViewCreator;
    private WatchlistButtonView mView;
    
    public WatchlistButtonController(@Nonnull final AccountManager accountManager, 
            @Nonnull final WatchlistButtonViewCreator watchlistButtonViewCreator) {
        mAccountManager = Preconditions.checkNotNull(accountManager, "AccountManager");
        mWatchlistButtonViewCreator = Preconditions.checkNotNull(watchlistButtonViewCreator, 
                "WatchlistButtonViewCreator");
    }
    
    public void setView(@Nonnull final WatchlistButtonView view) {
        mView = Preconditions.checkNotNull(view, "view must not be null");
        mView.initialize(mWatchlistButtonViewCreator);
    }
    
    public final void updateWatchlistButton(Item item) {
        final boolean canModifyWatchlistState = shouldDisplayWatchlistState(item);
        mView.updateView(canModifyWatchlistState, item);
    }

    private boolean shouldDisplayWatchlistState(final Item item) {
        // Both conditions must hold: an item without watchlist data, or an account that is not
        // registered, hides the button.
        return (item.hasWatchlistData() && mAccountManager.isRegistered());
    }
}
