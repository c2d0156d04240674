package com.amazon.avod.util;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.PurchaseDialogResourceProvider;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Builds the texts that describe a purchase option ("Rent HD Episode 5", "Season 2 Episode 5").
 */
public class TitleUtils {
    private static class SingletonHolder {
        private static final TitleUtils INSTANCE = new TitleUtils();
    }

    public static TitleUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private volatile Resources mResources;
    private volatile PurchaseDialogResourceProvider mResourceProvider;

    TitleUtils() {
    }

    /**
     * @param context any context of the app
     * @param resourceProvider gives the labels an app variant sets for offers
     */
    public void initialize(@Nonnull final Context context, @Nonnull final PurchaseDialogResourceProvider resourceProvider) {
        mResources = Preconditions.checkNotNull(context, "context").getResources();
        mResourceProvider = Preconditions.checkNotNull(resourceProvider, "resourceProvider");
    }

    /**
     * @param offer the offer
     * @param episodeNumber the episode's number, for an episode offer
     * @param showContentType whether to name what is bought (for example "Episode 5")
     * @return for example "Rent HD" or "Buy SD Episode 5"
     */
    @Nonnull
    public String getPurchaseOptionDisplayText(@Nonnull final ContentOffer offer, final int episodeNumber,
            final boolean showContentType) {
        final Resources resources = getResources();
        Preconditions.checkNotNull(offer, "offer");

        if (offer.getOfferType().isSubscription()) {
            return resources.getString(R.string.description_included_with_prime);
        }

        final String action = resources.getString(offer.getOfferType().isRental() || offer.getOfferType().isSeasonRental()
                ? R.string.rent : R.string.buy);
        final ContentOffer.Format format = offer.getOfferFormat();
        final String actionAndFormat = format == null ? action
                : String.format("%s %s", action, resources.getString(format.isHD() ? R.string.hd : R.string.sd));

        if (!showContentType) {
            return actionAndFormat;
        }
        final String contentType = getContentTypeText(resources, offer.getContentType(), episodeNumber);
        return contentType.isEmpty() ? actionAndFormat
                : resources.getString(R.string.buy_button_buy_format_with_content_type, actionAndFormat, contentType);
    }

    /**
     * @param offer the offer
     * @param episodeNumber the episode's number, for an episode offer
     * @param seasonNumber the season's number, for a season or episode offer
     * @return what the offer buys, for example "Season 2 Episode 5" or "Season 2"; empty for a movie
     */
    @Nonnull
    public String getPurchaseSummaryText(@Nonnull final ContentOffer offer, final int episodeNumber,
            final int seasonNumber) {
        final Resources resources = getResources();
        Preconditions.checkNotNull(offer, "offer");
        final ContentType contentType = offer.getContentType();
        if (ContentType.isEpisode(contentType)) {
            return String.format("%s %s",
                    resources.getString(R.string.season_page_season_number, seasonNumber),
                    resources.getString(R.string.buy_button_content_type_episode, episodeNumber));
        }
        if (ContentType.isSeason(contentType)) {
            return resources.getString(R.string.season_page_season_number, seasonNumber);
        }
        return "";
    }

    @Nonnull
    private static String getContentTypeText(@Nonnull final Resources resources, final ContentType contentType,
            final int episodeNumber) {
        if (ContentType.isEpisode(contentType)) {
            return resources.getString(R.string.buy_button_content_type_episode, episodeNumber);
        }
        if (ContentType.isSeason(contentType)) {
            return resources.getString(R.string.season);
        }
        return "";
    }

    @Nonnull
    private Resources getResources() {
        final Resources resources = mResources;
        Preconditions.checkState(resources != null && mResourceProvider != null, "TitleUtils is not initialized");
        return resources;
    }
}
