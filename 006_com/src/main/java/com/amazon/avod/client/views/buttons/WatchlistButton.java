/*
 * Shows one inflated Button whose label, enabled flag, ref marker and page action all follow a
 * single WatchlistState. The constructor inflates the layout and then sends the first state
 * through updateWatchlistState, which is the same path later changes take, so the display and the
 * clickstream tags stay in step with mWatchlistState. The click listener, ref marker reads and
 * page actions are forwarded to the inner Button rather than kept on this FrameLayout.
 */
package com.amazon.avod.client.views.buttons;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefMarkable;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.Item.WatchlistState;

/**
 * A button that controls if an item is currently on the users watchlist. 
 * Should be used in conjunction with WatchlistModifier.
 */
public class WatchlistButton extends FrameLayout implements RefMarkable {

    /**
     * Inner Button from the inflated layout; it takes the label text, the click listener and the
     * clickstream tags.
     */
    private final Button mWatchlistButton;
    /**
     * Last state passed to updateWatchlistState, read back through getCurrentState when a click
     * must choose between add and remove.
     */
    private WatchlistState mWatchlistState;

    public WatchlistButton(final Context context, final WatchlistState watchlistState) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.amazon_button_default, this, true);
        // Must be found before updateWatchlistState runs, because setText writes straight to this
        // Button.
        mWatchlistButton = (Button) findViewById(R.id.AmazonButtonDefault);
        updateWatchlistState(watchlistState);
    }

    private void setText(final CharSequence text) {
        mWatchlistButton.setText(text);
    }

    private void setStateText(final WatchlistState state) {
        // Settled states (In, NotIn) enable this view and show the action label, while in-flight
        // states (Adding, Removing) disable this view and show a progress label.
        switch (state) {
            case In:
                setText(getResources().getString(R.string.remove_from_watchlist));
                setEnabled(true);
                break;
            case NotIn:
                setText(getResources().getString(R.string.add_to_watchlist));
                setEnabled(true);
                break;
            case Adding:
                setText(getResources().getString(R.string.adding_to_watchlist));
                setEnabled(false);
                break;
            case Removing:
                setText(getResources().getString(R.string.removing_from_watchlist));
                setEnabled(false);
                break;
            // Any other state leaves both the label and the enabled flag as they were.
            default:
        }
    }

    /**
     * Causes the button to update itself to a new WatchlistState.
     * @param watchlistState updated state, updates the display.
     */
    public void updateWatchlistState(final WatchlistState watchlistState) {
        // The field is stored before the display is refreshed; invalidate then requests a redraw
        // once the label and tags have changed.
        mWatchlistState = watchlistState;
        setStateText(watchlistState);
        setWatchlistRefMarker(watchlistState);
        setWatchlistPageAction(watchlistState);
        invalidate();
    }
    
    public WatchlistState getCurrentState() {
        return mWatchlistState;
    }

    /**
     * Sets an OnClickListener to be called when the user clicks the button.
     * 
     * @param listener
     *            The OnClickListener to be notified when the button is clicked
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        mWatchlistButton.setOnClickListener(listener);
    }

    @Override
    public String getRefMarker() {
        return RefMarkerUtils.getRefMarker(mWatchlistButton);
    }

    private void setWatchlistRefMarker(final WatchlistState watchlistState) {
        // Every state except NotIn gets the remove marker, including Adding and Removing; for
        // example, Adding yields ref_watchlist_remove_button.
        int refStringID = R.string.ref_watchlist_remove_button;

        if (watchlistState == WatchlistState.NotIn) {
            refStringID = R.string.ref_watchlist_add_button;
        }

        final String refString = getContext().getResources().getString(refStringID);

        // This view is passed here, not the inner Button, whereas getRefMarker reads from the
        // inner Button.
        RefMarkerUtils.setRefMarker(this, refString);
    }

    private void setWatchlistPageAction(final WatchlistState watchlistState) {
        // Adding and Removing set no page action, so the Button keeps the one from the last
        // settled state.
        if (watchlistState == WatchlistState.NotIn) {
            setPageAction(PageAction.ADD_TO_WATCH_LIST);
        } else if (watchlistState == WatchlistState.In) {
            setPageAction(PageAction.REMOVE_FROM_WATCH_LIST);
        }
    }

    @Override
    public void setRefMarker(final String refMarker) {
        RefMarkerUtils.setRefMarker(mWatchlistButton, refMarker);
    }

    @Override
    public PageAction getPageAction() {
        return RefMarkerUtils.getPageAction(mWatchlistButton);
    }

    @Override
    public void setPageAction(final PageAction pageAction) {
        RefMarkerUtils.setPageAction(mWatchlistButton, pageAction);
    }
}
