package com.amazon.avod.client.controller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.LicenseExpirationInfo;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * OwnershipBannerController is responsible for updating views located in the header of a detail page.
 *
 * There are two banners that can be updated by this class:
 * mOwnershipBannerView for showing ownership information, for example of a movie, season or rental expiration.
 * mIncludedWithPrime for promoting prime benefits and warning of pending Prime expiration.
 *
 * The host activity's view components are provided via setViews when they become available.
 */

public class OwnershipBannerController
{

    private static final String INTIALIZE_FORMAT = "HorizontalSeasonTabScrollView:initialize:%s";
    /**
     * %s becomes the runtime simple class name, e.g.
     * "HorizontalSeasonTabScrollView:updateModel:OwnershipBannerController".
     */
    private static final String UPDATE_MODEL_FORMAT = "HorizontalSeasonTabScrollView:updateModel:%s";
    private final Context mContext;
    private TextView mOwnershipBannerView;
    private TextView mIncludedWithPrime;
    private final DateTimeUtils mDateTimeUtils;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private CharSequence mContentDescription;

    public OwnershipBannerController(@Nonnull final Context context, @Nonnull final ActivityLoadtimeTracker activityLoadtimeTracker)
    {
        // The public constructor builds its own DateTimeUtils from the context.
        this(context, new DateTimeUtils(context), activityLoadtimeTracker);
    }

    /**
     * Lets tests inject DateTimeUtils. Only the context and tracker are null-checked.
     */
    @VisibleForTesting
    OwnershipBannerController(final Context context, final DateTimeUtils dateTimeUtils, ActivityLoadtimeTracker activityLoadtimeTracker)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(activityLoadtimeTracker);
        mContext = context;
        mDateTimeUtils = dateTimeUtils;
        mActivityLoadtimeTracker = activityLoadtimeTracker;
    }

    /**
     * Sets the TextView objects owned by the activity that this controller will manipulate.
     * @param ownershipBannerView TextView for showing ownership or expiration information.
     * @param includedWithPrime TextView for showing offers or warnings of pending membership
     *                          expiration.
     */
    public void setViews(final TextView ownershipBannerView, final TextView includedWithPrime)
    {
        mOwnershipBannerView = ownershipBannerView;
        mIncludedWithPrime = includedWithPrime;
    }

    /**
     * @return true if TextViews have been provided. False if TextViews are missing.
     */
    public boolean hasViewsInflated()
    {
        // updateModel needs both views, because it dereferences them without checks.
        return mOwnershipBannerView != null && mIncludedWithPrime != null;
    }


    /**
     * Updates visibility and text of ownership and prime information banners.  All views are
     * hidden by default.  Only the banner matching the current ownership model is shown.
     */
    public void updateModel(final OwnershipModel ownershipModel,
                            final LicenseExpirationInfo licenseExpirationInfo,
                            final TitleOffers titleOffers,
                            final ContentType contentType)
    {
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        // Trace level 2. endTrace below must use the same string and level.
        Profiler.beginTrace(traceString, 2);

        // Requires setViews with both views first. Both banners start hidden, so only the branch
        // taken makes one visible.
        hideBanners();

        // Branch order sets precedence: purchase, then rental, then Prime. Only the first match
        // shows a banner.
        if (ownershipModel.isEntitledViaPurchase())
        {
            if (ContentType.isMovie(contentType))
            {
                mOwnershipBannerView.setText(mContext.getString(R.string.you_own_this_video));
            }
            else
            {
                // If any title offer is a TV pass, the season is shown as in progress.
                mOwnershipBannerView.setText(isTVPassAvailable(titleOffers) ? R.string.you_own_this_in_progress_season
                                                                            : R.string.you_own_this_season);
            }
            AccessibilityUtils.setDescriptionToText(mOwnershipBannerView);
            mOwnershipBannerView.setVisibility(View.VISIBLE);
            // The content description mirrors the banner text that is shown.
            mContentDescription = mOwnershipBannerView.getText();
        }
        else if (ownershipModel.isEntitledViaRental())
        {
            // Without expiration info, an estimating message is shown instead of a date.
            if (licenseExpirationInfo != null)
            {
                mOwnershipBannerView.setText(getRentalExpirationString(licenseExpirationInfo));
            }
            else
            {
                mOwnershipBannerView.setText(mContext.getString(R.string.rental_item_expiration_estimating));
            }
            AccessibilityUtils.setDescriptionToText(mOwnershipBannerView);
            mOwnershipBannerView.setVisibility(View.VISIBLE);

            // Update the content description for accessibility using the rental banner.
            mContentDescription = mOwnershipBannerView.getText();
        }
        else if (ownershipModel.isEntitledViaPrimeSubscription())
        {
            // Prime entitlement uses the second view, not the ownership banner.
            mIncludedWithPrime.setVisibility(View.VISIBLE);
            final String membershipString = getPrimeMembershipMessage(ownershipModel);
            mIncludedWithPrime.setText(membershipString);
            AccessibilityUtils.setDescriptionToText(mIncludedWithPrime);

            // Update the content description for accessibility using the Prime banner.
            mContentDescription = membershipString;
        }
        else if (ContentType.isMovie(contentType))
        {
            mContentDescription = mContext.getString(R.string.description_unowned_video);
        }
        else
        {
            mContentDescription = mContext.getString(R.string.description_unowned_season);
        }

        // Fires on every call, whichever branch ran.
        mActivityLoadtimeTracker.trigger("OWNERSHIP");
        Profiler.endTrace(traceString, 2);

    }

    /**
     * Retrieves the appropriate string representation for Prime membership, whether valid or expiring soon.
     * @param ownershipModel Model containing Prime entitlement details.
     * @return String message describing details of Prime membership (whether valid or expiring soon).
     */
    private String getPrimeMembershipMessage(final OwnershipModel ownershipModel)
    {
        final long subscriptionOfferEnd = ownershipModel.getSubscriptionOfferEnd();

        final String membershipString;

        // An end of 0 or less means no end date, so the standard message is used. Otherwise, with
        // a 7-day window, an end 3 days away (259,200,000 ms < 604,800,000 ms) gives the dated
        // message. An end already in the past also gives a negative difference and so the dated
        // message.
        if (subscriptionOfferEnd > 0
                && (subscriptionOfferEnd - System.currentTimeMillis()) < TimeUnit.DAYS.toMillis(mContext.getResources().getInteger(R.integer.prime_offer_ending_notification_window_days)))
        {
            final String dateFormatTemplate = mContext.getString(R.string.prime_subscribed_ending_soon_banner_date_format);
            // The whole banner is the formatted date, so any wording must live in the pattern
            // itself. The pattern uses the default locale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatTemplate);
            membershipString = dateFormat.format(new Date(subscriptionOfferEnd));
        } else {
            membershipString = mContext.getString(R.string.prime_subscribed_banner_msg);
        }

        return membershipString;
    }

    /**
     * Hides all views owned by this controller.
     */
    private void hideBanners()
    {
        mOwnershipBannerView.setVisibility(View.GONE);
        mIncludedWithPrime.setVisibility(View.GONE);
    }

    /**
     * @return String representation of the first banner that would be shown given the
     * current state of the views managed by this controller.
     */
    public CharSequence getContentDescription()
    {
        return mContentDescription;
    }

    private String getRentalExpirationString(final LicenseExpirationInfo licenseExpirationInfo)
    {

        DLog.logf("Rental period %s. Seconds remaining: %d", licenseExpirationInfo.isPlaybackStarted() ? "started" : "not started", licenseExpirationInfo.getLicenseRemainingSeconds());

        // The expiry date is derived from the remaining license seconds.
        final String releaseDateString = mDateTimeUtils.getReleaseDateStr(licenseExpirationInfo.getLicenseRemainingSeconds());
        final String rentalExpiration;

        // Once playback has started, only the expiry is shown. Before that, the short rental
        // period comes first and then the expiry.
        if (licenseExpirationInfo.isPlaybackStarted())
        {
            rentalExpiration = String.format(mContext.getString(R.string.rental_item_expiration_long_period_started), releaseDateString);
        }
        else
        {
            rentalExpiration = String.format(mContext.getString(R.string.rental_item_expiration_long_period_not_started),
                    mDateTimeUtils.formatRentalPeriod(licenseExpirationInfo.getLicensePeriodInMillis(), DateTimeUtils.RentalPeriodFormatting.SHORT_HYPHEN_RENTAL_PERIOD_MODE),
                    releaseDateString);
        }
        return rentalExpiration;
    }

    private boolean isTVPassAvailable(final TitleOffers titleOffers)
    {
        // Null offers count as no TV pass. The loop stops at the first TV pass offer.
        if (titleOffers != null)
        {
            for(final TitleOffer offer : titleOffers)
            {
                if (offer.isTVPass())
                {
                    return true;
                }
            }
        }
        return false;
    }
}
