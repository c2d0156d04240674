package com.amazon.avod.util;

import android.content.Context;
import android.os.SystemClock;

import com.amazon.avod.R;
import com.amazon.avod.core.ItemOwnership;
import com.amazon.avod.core.TitleOffer;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;

/**
 * Utility class for rental purchases.
 */
public class RentalUtils {

    /**
     * Used only to look up the format strings for getRentalExpirationString; the static methods do
     * not need it.
     */
    private final Context mContext;
    
    private final DateTimeUtils mDateTimeUtils;
    
    /**
     * Injectable constructor. Uses Context for access to resources.
     * @param context Context for resources
     */
    @Inject
    public RentalUtils(final Context context) {
        // Builds its own DateTimeUtils from the same context. The two-argument constructor lets
        // tests supply a stub instead.
        this(context, new DateTimeUtils(context));
    }
    
    /**
     * VisibleForTesting Constructor.
     * @param context Context for resources
     * @param dateTimeUtils DateTimeUtils for getting release date
     */
    @VisibleForTesting
    public RentalUtils(final Context context, final DateTimeUtils dateTimeUtils) {
        mContext = context;
        mDateTimeUtils = dateTimeUtils;
    }
    
    /**
     * Gets the date string of when your video rental expires, formatted for display directly to users.
     *
     * @param licenseRemainingSeconds number of seconds until the rental expires
     * @param rentalStarted whether or not the subject rental has started
     * @param rentalPeriodSeconds the length of the rental period
     * @return the date string of when your video rental expires, formatted for display directly to users
     */
    public String getRentalExpirationString(final long licenseRemainingSeconds,
                                            final boolean rentalStarted,
                                            final long rentalPeriodSeconds) {
        DLog.logf("Rental period %s. Seconds remaining: %d", rentalStarted ? "started" : "not started", licenseRemainingSeconds);
        
        // create and return the result string
        String title;
        // The remaining-time string goes into both messages. rentalPeriodSeconds is only read when
        // the rental has not started.
        final String timeRemainingString = mDateTimeUtils.getReleaseDateStr(licenseRemainingSeconds);
        if (rentalStarted) {
            // This format takes one argument, the remaining time.
            title = mContext.getString(R.string.rental_item_expiration_long_period_started);
            return String.format(title, timeRemainingString);
        } else {
            // This format takes two arguments, the rental period and then the remaining time. The
            // order must match the placeholders in the string resource.
            final String rentalPeriodString = mDateTimeUtils.formatRentalPeriod(rentalPeriodSeconds, 
                                                                                DateTimeUtils.RentalPeriodFormatting.SHORT_HYPHEN_RENTAL_PERIOD_MODE);
            title = mContext.getString(R.string.rental_item_expiration_long_period_not_started);
            return String.format(title, rentalPeriodString, timeRemainingString);
        }
    }
    
    /**
    * This returns whether or not a user's viewing session has started on a video rental.
    *
    * @param offer our Title Offer
    * @return whether or not the subject rental has started
    */
    public static boolean getRentalIsPlaybackStarted(final TitleOffer offer) {
        boolean returnVal = false;
        
        final ItemOwnership itemOwnership = offer.getItemOwnership();
        
        // With no ownership record the rental is reported as not started.
        if (itemOwnership != null) { // Has Item Ownership
            returnVal = itemOwnership.isRentalStarted();
        }
        
        return returnVal;
    }

    /**
     * Gets number of seconds a offer is left based off its expiration time and last refresh time.
     *
     * @param offer offer to be checked
     * @param lastRefreshTimeMillis When we sent our message to refresh the expiry timer
     * @return number of seconds the offer has left
     */
    public static long getRentalExpirationFromTitleOffer(final TitleOffer offer, final long lastRefreshTimeMillis) {
        final ItemOwnership rentalOwnership = offer.getItemOwnership();
        // Returns 0 for an unowned offer, the same value a license with under one second left
        // gives.
        if (rentalOwnership == null) {
            DLog.warnf("Expected rental offer to be owned for asin %s", offer.getAsin());
            return 0;
        }

        /*
         * This is a simple linear projection of the license time remaining.
         * 
         * Note that lastRefreshTimeMillis is relative to the client's elapsed realtime clock,
         * while the remaining license time is the value reported by the server, so the
         * client and server clocks need not be in sync.
         */
        final long currentTimeMillis = SystemClock.elapsedRealtime();
        // Both values are on the elapsedRealtime clock, which keeps counting through sleep and
        // ignores wall-clock changes. lastRefreshTimeMillis must come from
        // SystemClock.elapsedRealtime() or this difference is meaningless.
        final long millisSinceUpdate = currentTimeMillis - lastRefreshTimeMillis;
        final long licenseMillisComputedFromServer = rentalOwnership.getRentalExpiryFromNowValue();
        // Example: the server reported 7,200,000 ms and the refresh was 600,000 ms ago, giving
        // 6,600,000 ms. The result is not clamped and goes negative once the expiry has passed.
        final long licenseMillisComputedAgainstLastUpdate = 
            licenseMillisComputedFromServer - millisSinceUpdate;
        
        // Integer division truncates toward zero: 1,999 ms gives 1 s and -500 ms gives 0 s.
        final long licenseRemainingSeconds = licenseMillisComputedAgainstLastUpdate / 1000;
        DLog.devf("Computed %d secs remaining, from server check %d millis ago and %d millis previously remaining",
                licenseRemainingSeconds,
                millisSinceUpdate,
                licenseMillisComputedFromServer);
        return licenseRemainingSeconds;
    }
}
