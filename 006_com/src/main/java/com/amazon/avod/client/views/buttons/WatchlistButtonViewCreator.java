/*
 * Builds WatchlistButtons and wires their clicks to add or remove requests sent through a
 * WatchlistModifier. A click reads the button's current state, marks the item Adding or Removing,
 * and starts the request. The modifier's callbacks then write each reported state to both the item
 * and the button, which keeps the two in step. updateWatchlistButton can be called again on an
 * existing button to rebind it to another item.
 */
package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.Item.WatchlistState;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.types.WatchlistErrorTypes;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.watchlist.WatchlistModifier.WatchlistModificationListener;

import javax.inject.Inject;

public class WatchlistButtonViewCreator {
    private final WatchlistModifier mWatchlistModifier;
    private final ClickListenerFactory mClickListenerFactory;
    
    @Inject
    public WatchlistButtonViewCreator(final Context context, final ClickListenerFactory clickListenerFactory) {
        mClickListenerFactory = clickListenerFactory;
        // One modifier per creator, shared by every button this creator wires.
        mWatchlistModifier = new WatchlistModifier(context);
    }
    
    public WatchlistButton createWatchlistButton(final Activity activity, final Item item) {
        // The button starts from the item's state; the update call below only attaches the click
        // handling.
        WatchlistButton watchListButton = new WatchlistButton(activity, item.getWatchlistState());
        updateWatchlistButton(activity, item, watchListButton);
        return watchListButton;
    }
    
    public void updateWatchlistButton(final Activity activity, final Item item, final WatchlistButton watchlistButton) {
        final WatchlistModificationListener onStateWatchListResponse = new WatchlistModificationListener() {

            @Override
            public void onSuccess(final WatchlistState newState) {
                changeButtonState(newState);
            }

            @Override
            public void onFailure(final WatchlistState newState) {
                // If the activity is finishing, it gets neither the state change nor the error
                // dialog, so the item and the button keep whatever the last callback set; the
                // error shown is selected by the failed state's name.
                if (!activity.isFinishing()) {
                    changeButtonState(newState);
                    ErrorCodeHandlerBuilder.create(activity)
                        .load(WatchlistErrorTypes.class)
                        .build(newState.toString())
                        .show();
                }
            }

            @Override
            public void onProgress(final WatchlistState newState) {
                changeButtonState(newState);
            }
            
            private void changeButtonState(final WatchlistState newState) {
                // The item is updated first and then the button, so the item matches what the
                // button displays.
                item.setWatchlistState(newState);
                watchlistButton.updateWatchlistState(newState);
            }
        };
        
        // The click handler is wrapped for clickstream and then in a connection-aware listener
        // from the factory; setting it replaces any listener bound to this button earlier.
        watchlistButton.setOnClickListener(mClickListenerFactory
                    .newConnectionAwareOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                WatchlistState currentState = watchlistButton.getCurrentState();
                // Only the settled states act, so a click while the button is Adding or Removing
                // does nothing and starts no second request.
                if (currentState == WatchlistState.NotIn) {
                    onAdd();
                } else if (currentState == WatchlistState.In) {
                    onRemove();
                }
            }

            private void onRemove() {
                // The item is marked in-flight here, but the button changes only when the modifier
                // reports through the listener.
                item.setWatchlistState(WatchlistState.Removing);
                mWatchlistModifier.removeFromWatchlist(item.getWatchlistAsin(), onStateWatchListResponse);
            }

            private void onAdd() {
                item.setWatchlistState(WatchlistState.Adding);
                mWatchlistModifier.addToWatchlist(item.getWatchlistAsin(), onStateWatchListResponse);
            }
        })));
    }
}
