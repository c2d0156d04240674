package com.amazon.avod.nitro;

import amazon.widget.BadgeableCoverView;

import android.view.View;
import android.widget.TextView;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.SearchResultTitleModel;

import javax.annotation.Nonnull;

/**
 * Controller for interacting with potentially Nitro-invoking purchase controls
 */
public interface NitroController {

    /**
     * Set up for Sipping using a textual title
     */
    void setUpForSipping(@Nonnull final TextView titleTextView);

    /**
     * Set up for Sipping using item information, {@link BadgeableCoverView} and label
     */
    void setUpForSipping(final View parentLayout, @Nonnull final String productAsin,
            final BadgeableCoverView badgeableCoverView);

    /**
     * Set up for Sipping using item information, {@link BadgeableCoverView} and label
     */
    void setUpForSipping(final View parentLayout, final CoverArtTitleModel model, final
                         BadgeableCoverView badgeableCoverView);

    /**
     * Set up for Sipping using item information, {@link BadgeableCoverView} and label
     */
    void setUpForSipping(final View parentLayout, final Item item,
                         final BadgeableCoverView badgeableCoverView);

    /**
     * Set up for Sipping using item information, {@link BadgeableCoverView} and label
     */
    void setUpForSipping(final View parentLayout, final SearchResultTitleModel item,
                         final BadgeableCoverView badgeableCoverView);
}
