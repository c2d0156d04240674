package com.amazon.avod.clickstream.purchase;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.SubscribableOffer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * PurchaseDialogRefmarkers converts page specific format strings into purchase dialog refmarkers.
 */

public class PurchaseDialogRefmarkers {
    /**
     * Offer-type and content-type prefixes end in an underscore so they can be concatenated
     * directly, e.g. "rent_" + "ep_3_" + "hd" gives "rent_ep_3_hd".
     */
    private static final String MOVIE = "mv_";
    private static final String EPISODE = "ep_";
    private static final String SEASON = "seas_";
    private static final String BUY = "buy_";
    private static final String RENT = "rent_";
    private static final String SUBSCRIBE = "sub_";
    /**
     * The format codes carry no trailing underscore because the format strings follow them with
     * "_dg_opt" or "_succ_dg_opt".
     */
    private static final String HD = "hd";
    private static final String SD = "sd";
    /**
     * Episode and season numbers are fixed at construction, so one instance produces refmarkers
     * for a single item only.
     */
    private final int mEpisodeNumber;
    private final int mSeasonNumber;
    private final String mPurchaseDialogPrimeUpsell;
    private final String mPurchaseDialogSuccessFormat;
    private final String mPurchaseDialogOptionFormat;

    /**
     * @param episodeNumber episodeNumber for this item.
     * @param seasonNumber seasonNumber for this item.
     * @param primeUpsellRefMarker string representing the prime upsell refmarker
     * @param successFormat string representing the success refmarker with format tokens
     * @param optionFormat string representing the option refmarker with format tokens
     */
    public PurchaseDialogRefmarkers(
            final int episodeNumber,
            final int seasonNumber,
            final @Nonnull String primeUpsellRefMarker,
            final @Nonnull String successFormat,
            final @Nonnull String optionFormat) {
        mEpisodeNumber = episodeNumber;
        mSeasonNumber = seasonNumber;
        // Null strings are rejected here, so the getters never format a null pattern.
        mPurchaseDialogPrimeUpsell = Preconditions.checkNotNull(primeUpsellRefMarker, "prime refmarker cannot be null");
        mPurchaseDialogSuccessFormat = Preconditions.checkNotNull(successFormat, "successFormat cannot be null");
        mPurchaseDialogOptionFormat = Preconditions.checkNotNull(optionFormat, "optionFormat cannot be null");
    }

    /**
     * getOfferRefmarker takes the details of a {@link ContentOffer} and provides the option refmarker,
     * built from the offer type, content type and format followed by {@code _dg_opt},
     * or the prime upsell refmarker for prime subscriptions.
     *
     * @param offer {@link ContentOffer}
     * @return String representing the refmarker for a {@link ContentOffer}
     */
    public String getOfferRefmarker(final ContentOffer offer) {
        Preconditions.checkNotNull(offer, "ContentOffer cannot be null");
        final String contentType = getContentTypeString(offer.getContentType());
        final String offerFormat = getContentFormatString(offer.getOfferFormat());
        final ContentOffer.Type offerType = offer.getOfferType();
        final String refmarker;

        // Subscription is checked first, so a subscription offer never reaches the rental or
        // purchase branches.
        if (offerType.isSubscription()) {
            // Any offer whose type reports a subscription must be a SubscribableOffer, or this
            // cast throws ClassCastException.
            final SubscribableOffer.SubscriptionType subscriptionType = ((SubscribableOffer) offer).getSubscriptionType();
            if (subscriptionType.isPrime()) {
                // The prime marker goes through String.format with no arguments, so it must
                // contain no format tokens; a stray '%' would throw.
                refmarker = String.format(mPurchaseDialogPrimeUpsell);
            } else {
                // Tokens fill in the order offer type, content type, format; for season 2 in SD
                // this gives "sub_seas_2_sd" ahead of "_dg_opt".
                refmarker = String.format(mPurchaseDialogOptionFormat, SUBSCRIBE, contentType, offerFormat);
            }
        } else if (offerType.isRental() || offerType.isSeasonRental()) {
            refmarker = String.format(mPurchaseDialogOptionFormat, RENT, contentType, offerFormat);
        } else if (offerType.isPurchase() || offerType.isSeasonPurchase()) {
            refmarker = String.format(mPurchaseDialogOptionFormat, BUY, contentType, offerFormat);
        } else if (offerType.isTVPass()) {
            // TV pass and ad-supported offers have no marker and fail fast instead of returning an
            // empty string.
            throw new IllegalArgumentException("OfferType cannot be TV_PASS");
        } else if (offerType.isAdSupported()) {
            throw new IllegalArgumentException("OfferType cannot be AD_SUPPORTED");
        } else {
            // Any other offer type yields an empty refmarker rather than an exception.
            refmarker = "";
        }

        return refmarker;
    }

    /**
     * getPurchaseSuccessRefMarker takes the details of a {@link ContentOffer} and provides the success
     * refmarker, built from the offer type, content type and format followed by {@code _succ_dg_opt}
     *
     * @param offer {@link ContentOffer}
     * @return String representative of the success refmarker for a {@link ContentOffer}
     */
    public String getPurchaseSuccessRefMarker(final @Nonnull ContentOffer offer) {
        Preconditions.checkNotNull(offer, "ContentOffer cannot be null");
        final String contentType = getContentTypeString(offer.getContentType());
        final String offerFormat = getContentFormatString(offer.getOfferFormat());
        final ContentOffer.Type offerType = offer.getOfferType();
        final String refmarker;

        // Unlike the option marker, prime subscriptions get no special case here and use the
        // "sub_" success format.
        if (offerType.isSubscription()) {
            refmarker = String.format(mPurchaseDialogSuccessFormat, SUBSCRIBE, contentType, offerFormat);
        } else if (offerType.isRental() || offerType.isSeasonRental()) {
            refmarker = String.format(mPurchaseDialogSuccessFormat, RENT, contentType, offerFormat);
        } else if (offerType.isPurchase() || offerType.isSeasonPurchase()) {
            refmarker = String.format(mPurchaseDialogSuccessFormat, BUY, contentType, offerFormat);
        } else if (offerType.isTVPass()) {
            throw new IllegalArgumentException("OfferType cannot be TV_PASS");
        } else if (offerType.isAdSupported()) {
            throw new IllegalArgumentException("OfferType cannot be AD_SUPPORTED");
        } else {
            refmarker = "";
        }

        return refmarker;
    }

    @Nonnull
    private String getContentTypeString(final @Nonnull ContentType contentType) {
        Preconditions.checkNotNull(contentType);
        final String contentTypeString;
        if (ContentType.isEpisode(contentType)) {
            // The number is inserted as stored, so episode 3 gives "ep_3_".
            contentTypeString = EPISODE + mEpisodeNumber + "_";
        } else if (ContentType.isSeason(contentType)) {
            contentTypeString = SEASON + mSeasonNumber + "_";
        } else if (ContentType.isMovie(contentType)) {
            contentTypeString = MOVIE;
        } else if (ContentType.isSeries(contentType)) {
            // Series are rejected; other unrecognised content types contribute nothing, so a
            // purchase in HD becomes "buy_hd".
            throw new IllegalArgumentException("ContentType cannot be Series");
        } else {
            contentTypeString = "";
        }

        return contentTypeString;
    }

    @Nonnull
    private String getContentFormatString(final @Nonnull ContentOffer.Format format) {
        Preconditions.checkNotNull(format);
        // Formats other than HD and SD contribute an empty string.
        return format == ContentOffer.Format.HD ? HD : format == ContentOffer.Format.SD ? SD : "";
    }

    /**
     * Factory is responsible for building the page prefixed refmarker formats: the prime upsell
     * refmarker ({@code prm_dg_opt}), the success format and the option format.
     */
    public static class Factory {

        private static final String PURCHASE_DIALOG_PRIME_UPSELL_FORMAT = "prm_dg_opt";
        /**
         * Each format holds exactly three %s tokens, filled with offer type, content type and
         * format in that order.
         */
        private static final String PURCHASE_DIALOG_PURCHASE_SUCCESS_FORMAT = "%s%s%s_succ_dg_opt";
        private static final String PURCHASE_DIALOG_PURCHASE_OPTION_FORMAT = "%s%s%s_dg_opt";
        private final String mPurchaseDialogPrimeUpsell;
        private final String mPurchaseDialogSucessFormat;
        private final String mPurchaseDialogOptionFormat;

        /**
         * Private, so instances come only from create, which guarantees the page prefix is joined
         * onto each string.
         */
        private Factory(final @Nonnull String primeUpsell, final @Nonnull String successFormat, final @Nonnull String optionFormat) {
            mPurchaseDialogPrimeUpsell = primeUpsell;
            mPurchaseDialogSucessFormat = successFormat;
            mPurchaseDialogOptionFormat = optionFormat;
        }

        /**
         * Creates the Factory to be able to build the refmarkers for {@code purchaseDialog} refmarkers.
         *
         * @param pagePrefix String representing the page prefix to be attached to the beginning of all refmarkers created.
         * @return {@link Factory}
         */
        public static Factory create(final String pagePrefix) {
            Preconditions.checkNotNull(pagePrefix, "PagePrefix cannot be null");
            // The prefix is joined once here, and every instance built by forItem reuses the
            // joined strings.
            return new Factory(RefMarkerUtils.join(pagePrefix, PURCHASE_DIALOG_PRIME_UPSELL_FORMAT),
                    RefMarkerUtils.join(pagePrefix, PURCHASE_DIALOG_PURCHASE_SUCCESS_FORMAT),
                    RefMarkerUtils.join(pagePrefix, PURCHASE_DIALOG_PURCHASE_OPTION_FORMAT));
        }

        /**
         * forItem allows the creation of the {@link PurchaseDialogRefmarkers} for converting {@link ContentOffer}s to Refmarkers.
         *
         * @param item {@link Item}
         * @return {@link PurchaseDialogRefmarkers}
         */
        public PurchaseDialogRefmarkers forItem(final Item item) {
            Preconditions.checkNotNull(item, "Item cannot be null");
            // A new instance is made per item because episode and season numbers differ between
            // items.
            return new PurchaseDialogRefmarkers(item.getEpisodeNumber(), item.getSeasonNumber(), mPurchaseDialogPrimeUpsell, mPurchaseDialogSucessFormat, mPurchaseDialogOptionFormat);
        }
    }
}
