/*
 * Holds at most one WatchlistButton inside an inner LinearLayout and shows or hides itself
 * according to whether the button may be used. initialize must supply the creator before
 * updateView is called with true, because building or refreshing the button goes through it. The
 * button is built once and is then refreshed on later updates. It is removed when an update says
 * the state can no longer be modified.
 */
package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.core.Item;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/** 
 * View that contains a watchlist button. 
 */
public class WatchlistButtonView extends LinearLayout {
    private final LinearLayout mWatchlistButtonView;
    private WatchlistButtonViewCreator mWatchlistButtonViewCreator;
    /**
     * Null until the first update that allows modification, and set back to null by an update that
     * disallows it.
     */
    private WatchlistButton mWatchlistButton;
    
    public WatchlistButtonView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        mWatchlistButtonView = (LinearLayout) findViewById(R.id.WatchListButtonView);
    }
    
    /**
     * Sets the creator used to build and update the watchlist button.
     */
    public void initialize(@Nonnull final WatchlistButtonViewCreator watchlistButtonViewCreator) {
        mWatchlistButtonViewCreator = Preconditions.checkNotNull(watchlistButtonViewCreator, 
                "watchlistButtonViewCreator must not be null");
    }

    public void updateView(final boolean canModifyWatchlistState, final Item primaryItem) {
        boolean hasWatchlistButton = updateWatchlistButton(canModifyWatchlistState, primaryItem);
        if (hasWatchlistButton) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    private boolean updateWatchlistButton(final boolean canModifyWatchlistState, final Item item) {
        boolean wasViewUpdated = false;
        
        if (canModifyWatchlistState) {
            // The view's context must be an Activity; the creator uses it to check for finishing
            // and to show error dialogs.
            final Activity activity = (Activity) getContext();
            // Reusing the existing button makes repeated updates rebind its listener instead of
            // adding a second button.
            if (mWatchlistButton != null) {
                mWatchlistButtonViewCreator.updateWatchlistButton(activity, item, mWatchlistButton);
            } else {
                mWatchlistButton = mWatchlistButtonViewCreator.createWatchlistButton(activity, item);
                final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mWatchlistButton.setLayoutParams(params);
                mWatchlistButtonView.addView(mWatchlistButton);
                mWatchlistButtonView.setVisibility(View.VISIBLE);
            }
            wasViewUpdated = true;
        } else {
            // Removing the button and clearing the reference lets a later allowed update build a
            // fresh one.
            if (mWatchlistButton != null) {
                mWatchlistButtonView.removeView(mWatchlistButton);
                mWatchlistButton = null;
            }
            mWatchlistButtonView.setVisibility(View.GONE);
        }
        
        return wasViewUpdated;
    }
}
