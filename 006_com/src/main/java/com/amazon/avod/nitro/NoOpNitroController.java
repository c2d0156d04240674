/*
 * Implements all five NitroController setup overloads with empty bodies. Callers can invoke any
 * setUpForSipping overload, and no view, model or item is read or changed.
 */
package com.amazon.avod.nitro;

import amazon.widget.BadgeableCoverView;

import android.view.View;
import android.widget.TextView;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.SearchResultTitleModel;

/**
 * A controller that is a null-object for Nitro functionality.
 */
public class NoOpNitroController implements NitroController {

    /**
     * Every argument is ignored, including null ones, so none of these overloads can throw because
     * of what is passed in.
     */
    @Override
    public void setUpForSipping(final TextView titleTextView) {
        // Do nothing
    }

    @Override
    public void setUpForSipping(final View parentLayout, final CoverArtTitleModel model, final BadgeableCoverView badgeableCoverView) {
        // Do nothing
    }

    @Override
    public void setUpForSipping(final View parentLayout, final SearchResultTitleModel item, final BadgeableCoverView badgeableCoverView) {
        // Do nothing
    }

    @Override
    public void setUpForSipping(final View parentLayout, final Item item, final BadgeableCoverView badgeableCoverView) {
        // Do nothing
    }

    @Override
    public void setUpForSipping(final View parentLayout, final String productAsin, final BadgeableCoverView badgeableCoverView) {
        // Do nothing
    }
}
