package com.amazon.avod.util;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CoverArtTitleModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.text.DecimalFormat;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds logic for working with talkback in various places in the app
 */
public class AccessibilityDescriptionUtils {

    /**
     * One fixed decimal with grouping, so 4.0 gives "4.0" and 1234.56 gives "1,234.6". Separators
     * follow the default locale.
     */
    private static final DecimalFormat ONE_DIGIT_FORMAT = new DecimalFormat("#,##0.0");

    /**
     * Description helper for a cover art view that uses the {@link CoverArtTitleModel}.
     */
    public static void setCoverArtDescription(@Nonnull final View coverArtView,
                                              @Nonnull final CoverArtTitleModel titleModel) {
        setCoverArtDescription(coverArtView, titleModel, null);
    }

    /**
     * Description helper for a cover art view that uses the {@link CoverArtTitleModel} and
     * appends additional phrases to the end of the description. This allows tiles to customize talkback to
     * provide additional context ("via X", "7 episodes available", etc...)
     */
    public static void setCoverArtDescription(@Nonnull final View coverArtView,
                                              @Nonnull final CoverArtTitleModel titleModel,
                                              @Nullable final Collection<String> suffixPhrases) {
        Preconditions.checkNotNull(coverArtView, "Cover art view");
        Preconditions.checkNotNull(titleModel, "Cover art title model");

        // ImmutableList.Builder rejects nulls, so a null description or a null suffix phrase
        // throws NullPointerException.
        final ImmutableList.Builder<String> allPhrasesBuilder = ImmutableList.builder();
        allPhrasesBuilder.add(titleModel.getDescription());
        // Prime, HD and rating phrases are added only when the server sent no description.
        // Otherwise the description stands alone before the suffixes.
        if (!titleModel.hasServerSideDescription())
        {
            if (titleModel.showPrimeEmblem())
            {
                allPhrasesBuilder.add(coverArtView.getResources().getString(R.string.description_included_with_prime));
            }

            if (titleModel.showHdEmblem())
            {
                allPhrasesBuilder.add(coverArtView.getResources().getString(R.string.description_hd_available));
            }

            // A ratings count of -1 skips the rating phrase.
            if (titleModel.getAmazonRatingsCount() != -1) {
                final String formattedAmazonRating = ONE_DIGIT_FORMAT.format(titleModel.getAmazonAverageRating());
                allPhrasesBuilder.add(coverArtView.getResources().getString(R.string.description_x_out_of_5_stars_from_y_customer_reviews,
                        formattedAmazonRating,
                        titleModel.getAmazonRatingsCount()));
            }
        }

        if (suffixPhrases != null)
        {
            allPhrasesBuilder.addAll(suffixPhrases);
        }

        // Phrases are read in order: description, Prime, HD, rating, then suffixes.
        AccessibilityUtils.setDescription(coverArtView, true, allPhrasesBuilder.build().toArray(new String[0]));
    }


}
