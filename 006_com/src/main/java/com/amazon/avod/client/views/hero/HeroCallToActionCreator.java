package com.amazon.avod.client.views.hero;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Operations related to the call to action views on a Hero Tile
 *
 */
public class HeroCallToActionCreator {

    /** Enumeration that associates allowed styles for the view Call To Action to be rendered in on a Hero Tile
     */
    public enum CallToActionType {
        /**
         * PRICE and WATCH share one layout and differ only in which link action types map to them.
         */
        PRICE(R.layout.styled_hero_price_button),
        WATCH(R.layout.styled_hero_price_button),
        NORMAL(R.layout.styled_hero_button);

        private final int mLayoutId;

        CallToActionType(final int layoutId) {
            mLayoutId = layoutId;
        }

        private int getLayoutId() {
            return mLayoutId;
        }
    }

    public HeroCallToActionCreator() { }

    /** Create a view based on the call to action type and text provided
     *
     * @param context Context in which to create the view
     * @param actionType CallToActionType to determine the layout of the call to action
     * @param linkText The text to be shown on the button or call to action
     * @return The view that should be added to the Tile's Action View container
     */
    @Nullable
    public View create(@Nonnull final Context context,
                       @Nullable final CallToActionType actionType,
                       @Nullable final String linkText
                       ) {
        TextView callToActionView = null;
        // A null type gives no view, so the caller adds nothing to the action container.
        if (actionType != null) {
            final int layoutId = actionType.getLayoutId();
            // Every layout in CallToActionType must have a TextView root, or this cast fails.
            callToActionView = (TextView) ProfiledLayoutInflater.from(context).inflate(layoutId, null);
            callToActionView.setText(linkText);
        }

        return callToActionView;
    }
}
