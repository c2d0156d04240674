package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

/**
 * A Builder for the License Info dialog, used to construct an instance of the dialog with the desired settings
 */
public class LicenseInfoDialogBuilderFactory {
    private final Context mContext;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final DateTimeUtils mDateTimeUtils;
    private final MarketplaceConfig mConfig;

    @Inject
    public LicenseInfoDialogBuilderFactory(final Context context, final DialogBuilderFactory dialogBuilderFactory) {
        this(context, dialogBuilderFactory, new DateTimeUtils(context), MarketplaceConfig.getInstance());
    }

    @VisibleForTesting
    public LicenseInfoDialogBuilderFactory(final Context context, final DialogBuilderFactory dialogBuilderFactory, final DateTimeUtils dateTimeUtils, final MarketplaceConfig config) {
        mContext = context;
        mDialogBuilderFactory = dialogBuilderFactory;
        mDateTimeUtils = dateTimeUtils;
        mConfig = config;
    }

    /**
     * Returns a new {@code Builder} to create a License Info DialogBuilder
     * @param activity the activity hosting the dialog
     * @param applicableLicenses the licenses whose terms are shown
     * @return Builder
     */
    public DialogBuilder newBuilder(final Activity activity, final ApplicableLicenses applicableLicenses) {
        // Inflated with a null root, so layout params declared on the root of dialog_license_info
        // are not applied here; the dialog builder attaches the view later.
        final ViewGroup dialogView = (ViewGroup) ProfiledLayoutInflater.from(activity).inflate(R.layout.dialog_license_info, null);
        // The layout must keep the message TextView as its first child; any other view there makes
        // this cast throw ClassCastException.
        final TextView messageTextView = (TextView) dialogView.getChildAt(0);
        messageTextView.setText(getOffersHtmlText(applicableLicenses));
        // Without LinkMovementMethod, links in the HTML text, such as the usage rules URL, would
        // show but not respond to taps.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return mDialogBuilderFactory.newBuilder(activity)
                                    .setTitle(getLicenseTitle())
                                    .setView(dialogView)
                                    .setUserMustAcknowledge()
                                    .setCancelButtonText(R.string.ok)
                                    .setCancelRefMarker(R.string.ref_detail_info_terms_close);
    }

    /**
     * Convenience method mimicking {@link #newBuilder(android.app.Activity, ApplicableLicenses licenses)} that will properly build a license info dialog, but
     * that takes a {@link TitleOffers} object instead of an {@link ApplicableLicenses} object.
     * Internally, this method will wrap the {@link TitleOffers} object inside an {@link ApplicableLicenses} object, and then return
     * {@link #newBuilder(android.app.Activity, ApplicableLicenses licenses)}.
     * @param activity the activity hosting the dialog
     * @param offers the offers whose license terms are shown
     * @return a dialog builder
     */
    public DialogBuilder newBuilder(final Activity activity, final TitleOffers offers) {
        // The wrapper starts with no flags set and both rental periods at -1, so only this one
        // TitleOffers decides the text.
        final ApplicableLicenses accumulatingLicenses = new ApplicableLicenses();
        accumulatingLicenses.add(offers);
        return newBuilder(activity, accumulatingLicenses);
    }

    /**
     * @return the title of the license info dialog
     */
    public CharSequence getLicenseTitle() {
        return mContext.getString(R.string.generic_rental_license);
    }

    @SuppressWarnings("deprecation")
    private CharSequence getOffersHtmlText(final ApplicableLicenses applicableLicenses) {

        // A null ApplicableLicenses leaves this empty, and Html.fromHtml("") gives an empty
        // message rather than failing.
        final StringBuilder licenseText = new StringBuilder();

        if (null != applicableLicenses) {
            final List<String> offers = offerTextStrings(applicableLicenses);
            // Paragraphs are separated by a blank line. For example, rental plus purchase gives
            // "rentalText<br/><br/>purchaseText". No offers give an empty string.
            licenseText.append(Joiner.on("<br/><br/>").join(offers));
        }

        return Html.fromHtml(licenseText.toString());
    }

    private List<String> offerTextStrings(final ApplicableLicenses applicableLicenses) {
        final List<String> offerTexts;
        if (null == applicableLicenses) {
            offerTexts = Collections.emptyList();
        } else {
            final LinkedList<String> linkedOfferTexts = Lists.newLinkedList();
            offerTexts = linkedOfferTexts;

            final Resources resources = mContext.getResources();

            // Rental text appears only when both minimum periods are positive, not just when a
            // rental offer was added.
            if (applicableLicenses.hasRentalOffer()) {
                // Argument order must match the placeholders in rental_license_text: the period
                // from purchase, then the period from start, then the usage rules URL.
                linkedOfferTexts.add(String.format(resources.getString(R.string.rental_license_text),
                        mDateTimeUtils.formatRentalPeriod(applicableLicenses.getMinimumRentalExpiryFromPurchase(),
                                DateTimeUtils.RentalPeriodFormatting.PLURAL_RENTAL_PERIOD_MODE),
                        mDateTimeUtils.formatRentalPeriod(applicableLicenses.getMinimumRentalExpiryFromStart(),
                                DateTimeUtils.RentalPeriodFormatting.PLURAL_RENTAL_PERIOD_MODE),
                        mConfig.getMarketplaceSpecificUsageRulesUrl()));
            }

            // Sections are always ordered rental, purchase, Prime subscription, whatever order the
            // offers were added in.
            if (applicableLicenses.hasPurchaseOffer()) {
                linkedOfferTexts.add(String.format(resources.getString(R.string.purchase_license_text),
                        mConfig.getMarketplaceSpecificUsageRulesUrl()));
            }

            if (applicableLicenses.hasPrimeSubscriptionOffer()) {
                linkedOfferTexts.add(String.format(resources.getString(R.string.piv_subscription_license_text),
                        mConfig.getMarketplaceSpecificUsageRulesUrl()));
            }
        }
        return offerTexts;
    }

    /**
     * Accumulates license terms across any number of TitleOffers. Flags are only ever OR-ed to
     * true, and periods only shrink, so adding more offers never removes a section.
     */
    public static class ApplicableLicenses {

        private boolean mHasPurchaseOffer;
        private boolean mHasRentalOffer;
        private boolean mHasPrimeSubscriptionOffer;

        /**
         * -1 means no positive period has been seen yet; any positive value replaces it.
         */
        private long mMinimalRentalPeriodFromStart  = -1L;
        private long mMinimalRentalPeriodFromPurchase  = -1L;

        /**
         * Use this method to add the {@link TitleOffers} to compute the terms of the licenses.
         */
        public void add(final TitleOffers titleOffers) {
            if (null != titleOffers) {
                // Sticky OR: once any added TitleOffers has a valid purchase offer, the flag stays
                // true for later adds.
                mHasPurchaseOffer = mHasPurchaseOffer || titleOffers.hasValidPurchaseOffer();
                mHasPrimeSubscriptionOffer = mHasPrimeSubscriptionOffer || titleOffers.hasValidPrimeSubscriptionOffer();
                final boolean hasRentalOffer = titleOffers.hasValidRentalOffer();
                mHasRentalOffer = mHasRentalOffer || hasRentalOffer;
                // Periods are scanned only when this TitleOffers reports a valid rental. Every
                // offer is then checked, and updateMinimumRentalTerms skips non-rentals.
                if (hasRentalOffer) {
                    for (final TitleOffer offer : titleOffers) {
                        updateMinimumRentalTerms(offer);
                    }
                }
            }
        }

        /**
         * Keeps the shortest positive period of each kind separately; zero or negative expiries
         * are ignored. For example, rentals with 48h and 24h from start plus one with 0 from start
         * leave the start minimum at 24h. The two minimums may come from different offers.
         */
        private void updateMinimumRentalTerms(final TitleOffer offer) {
            final long possibleFromStartInMillis = offer.getExpiryFromStart();
            final long possibleFromPurchaseInMillis = offer.getExpiryFromPurchase();

            if (offer.isRental()) {
                if (possibleFromStartInMillis > 0L
                        && (mMinimalRentalPeriodFromStart < 0 || possibleFromStartInMillis < mMinimalRentalPeriodFromStart)) {
                            mMinimalRentalPeriodFromStart = possibleFromStartInMillis;
                }

                if (possibleFromPurchaseInMillis > 0L
                        && (mMinimalRentalPeriodFromPurchase < 0 || possibleFromPurchaseInMillis < mMinimalRentalPeriodFromPurchase)) {
                            mMinimalRentalPeriodFromPurchase = possibleFromPurchaseInMillis;
                }
            }
        }

        /**
         * @return true if a rental offer was added and both minimum rental periods are known
         */
        public boolean hasRentalOffer() {
            // A rental with no positive expiry of either kind leaves this false, so no rental text
            // is shown.
            return mHasRentalOffer && mMinimalRentalPeriodFromStart > 0L && mMinimalRentalPeriodFromPurchase > 0L;
        }

        /**
         * @return the shortest rental expiry period counted from the start of playback, or -1 if unknown
         */
        public long getMinimumRentalExpiryFromStart() {
            return mMinimalRentalPeriodFromStart;
        }

        /**
         * @return the shortest rental expiry period counted from the purchase, or -1 if unknown
         */
        public long getMinimumRentalExpiryFromPurchase() {
            return mMinimalRentalPeriodFromPurchase;
        }

        /**
         * @return true if the IA has a purchase offer
         */
        public boolean hasPurchaseOffer() {
            return mHasPurchaseOffer;
        }

        /**
         * @return true if the IA is a PIV title
         */
        public boolean hasPrimeSubscriptionOffer() {
            return mHasPrimeSubscriptionOffer;
        }
    }
}
