package com.amazon.avod.playbackclient.licensing;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemOwnership;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class LicensingUtils {

    private LicensingUtils() { }

    /**
     * Create a license info instance about the provided asset
     * @param asset DRM asset to use as the license source
     * @param isLicenseClocked if this asset has a license clock
     * @return license info instance, null if asset is null or has no license
     */
    public static LicenseInfo fromAsset(final DRMAsset asset, final boolean isLicenseClocked) {
        // Stays null when there is no asset or no license, so callers must null-check the result.
        LicenseInfo info = null;
        if (asset == null || asset.getLicense() == null) {
            DLog.log("No local DRM asset information yet available");
        } else {
            final DRMAssetLicense license = asset.getLicense();

            // The anonymous instance keeps the asset and license and reads them on every call, so
            // results follow the license's state at call time.
            info = new LicenseInfo() {
                @Override
                public boolean hasNonStartedLicenseClock() {
                    // An expired license or one whose playback has begun counts as having no
                    // pending clock, even when clocked.
                    return isLicenseClocked && !license.isPlaybackStarted() && !license.isExpired();
                }

                @Override
                public long getLicenseDurationMillis() {
                    // The license reports whole seconds, so a 172800 second period becomes
                    // 172800000 ms.
                    return TimeUnit.SECONDS.toMillis(license.getLicenseViewingPeriodSeconds());
                }

                @Override
                public String getASIN() {
                    return asset.getAssetId();
                }
            };
        }

        return info;
    }

    /**
     * Returns the LicenseClockType of the associated Item for the associated asin.
     * Returns UNKNOWN if the asin stored in the License does not match the asin playing
     */
    public static LicenseClockType getLicenseClockType(@Nonnull final Item item, @Nonnull final String asin) {
        // The @Nonnull annotations are not enforced at runtime, so these checks throw
        // NullPointerException early.
        Preconditions.checkNotNull(item, "Item cannot be null");
        Preconditions.checkNotNull(asin, "Asin cannot be null");

        final TitleLicenseInfo titleLicenseInfo = TitleLicenseInfo.newLicenseInfoFromItem(item);
        final LicenseClockType licenseClockType;

        // An item without a usable offer or ownership yields a null licensed asin, which never
        // equals the playback asin, so it always ends as UNKNOWN.
        if (asin.equals(titleLicenseInfo.getAsin())) {
            // Rental is tested before Prime, so an offer flagged as both is reported as
            // RENTAL_CLOCK.
            if (titleLicenseInfo.isRental()) {
                licenseClockType = LicenseClockType.RENTAL_CLOCK;
            } else if (titleLicenseInfo.isPrimeSubscription()) {
                licenseClockType = LicenseClockType.PRIME_SUBSCRIPTION_CLOCK;
            } else {
                licenseClockType = LicenseClockType.NOT_CLOCKED;
            }
        } else {
            DLog.warnf("Licensed asin %s does not match playback asin %s, returning UNKNOWN clock type", titleLicenseInfo.getAsin(), asin);
            licenseClockType = LicenseClockType.UNKNOWN;
        }

        return licenseClockType;
    }

    /**
     * Returns the LicenseClockType of the provided libraryItem
     */
    public static LicenseClockType getLicenseClockType(@Nonnull final LibraryItem libraryItem) {
        // Order matters: rented wins over purchased, and purchased wins over a Prime offer asin.
        if (libraryItem.isRented()) {
            return LicenseClockType.RENTAL_CLOCK;
        } else if (libraryItem.isPurchased()) {
            return LicenseClockType.NOT_CLOCKED;
        } else if (libraryItem.getPrimeOfferAsin() != null) {
            // If the item is not rented or purchased, and we have a Prime offer asin, it is Prime.
            return LicenseClockType.PRIME_SUBSCRIPTION_CLOCK;
        } else {
            return LicenseClockType.UNKNOWN;
        }
    }

    /**
     * Get the license information for the provided asin.  If no license is available or the
     * provided asin doesn't match the asin from the item ownership, null will be returned.
     *
     * @param item to pull license information from
     * @param asin we desire the license information for
     * @return license information matching the asin or null if not available
     */
    public static LicenseInfo fromItemIfLicensed(@Nullable final Item item, @Nonnull final String asin) {
        LicenseInfo info = null;
        // Checked before the item, so a null asin throws even when the item is null.
        Preconditions.checkNotNull(asin, "Asin cannot be null");

        if (item == null) {
            DLog.logf("Item is null, cannot obtain license information for asin %s", asin);
        } else {
            final TitleLicenseInfo licenseInfo = TitleLicenseInfo.newLicenseInfoFromItem(item);

            // Also true for an invalid license info, whose asin is null.
            if (!asin.equals(licenseInfo.getAsin())) {
                DLog.logf("%s is not a licensed asin. Returning null", asin);
            } else {
                info = new LicenseInfo() {
                    @Override
                    public boolean hasNonStartedLicenseClock() {
                        // Clocked means either rental or Prime subscription; a purchase never
                        // reports a pending clock.
                        return licenseInfo.isLicenseClocked() && !licenseInfo.isLicensePeriodStarted();
                    }

                    @Override
                    public long getLicenseDurationMillis() {
                        // Passed through from the offer without unit conversion, unlike fromAsset,
                        // which converts seconds to milliseconds.
                        return licenseInfo.getLicenseExpiryFromStartPeriod();
                    }

                    @Override
                    public String getASIN() {
                        return licenseInfo.getAsin();
                    }
                };
            }
        }

        return info;
    }

    /**
     * A wrapper that presents licensing information in one place.  When this class cannot
     * determine an ASIN, an instance with a null ASIN is returned, so the ASIN should be
     * checked before use
     */
    @Immutable
    private static class TitleLicenseInfo {
        /**
         * All fields are set once in the constructor; an invalid instance holds a null asin, false
         * flags and a zero expiry.
         */
        private final String mAsin;
        private final boolean mIsPrimeSubscription;
        private final boolean mIsRental;
        private final long mExpiryFromStartPeriod;
        private final boolean mIsLicensePeriodStarted;

        /**
         * The ownership asin takes precedence over the offer asin; the offer asin is used only
         * when the ownership asin is null or empty and the offer is not a Prime subscription.
         */
        public static TitleLicenseInfo newLicenseInfoFromItem(@Nonnull final Item item) {
            final TitleOffers titleOffers = item.getTitleOffers();
            final TitleOffer bestOffer = titleOffers.getContentPlaybackOffer();

            TitleLicenseInfo info;
            if (bestOffer == null) {
                DLog.warnf("No playback offer found for item; either no offers are owned or there are no encodes");
                info = newInvalidLicenseInfo();
            } else {
                final ItemOwnership bestOwnership = bestOffer.getItemOwnership();
                if (bestOwnership == null) {
                    DLog.warnf("No ownership found for item. This may be a downloaded item that is no longer owned (i.e. through an expired subscription)");
                    info = newInvalidLicenseInfo();
                } else {
                    final boolean isRental = bestOffer.isRental();
                    final boolean isPrimeSubscription = bestOffer.isPrimeSubscription();
                    final long expiryFromStartPeriod = bestOffer.getExpiryFromStart();
                    final String offerAsin = bestOffer.getAsin();

                    // The ownership's rental-started flag is used as the license period start for
                    // every offer type, Prime included.
                    final boolean isLicensePeriodStarted = bestOwnership.isRentalStarted();
                    final String ownershipAsin = bestOwnership.getAsin();

                    final String asin;
                    if (!Strings.isNullOrEmpty(ownershipAsin)) {
                        DLog.logf("Using ownership asin %s", ownershipAsin);
                        asin = ownershipAsin;
                    } else {
                        if (isPrimeSubscription) {
                            DLog.log("Ownership asin is empty with prime subscription");
                            // Returns directly, so no TitleLicenseInfo is built from the offer
                            // asin for a Prime subscription.
                            return newInvalidLicenseInfo();
                        } else {
                            DLog.logf("Ownership asin is empty without prime subscription, using offer asin %s", offerAsin);
                            // The offer asin is not checked here; a null value later fails every
                            // asin comparison.
                            asin = offerAsin;
                        }
                    }

                    info = new TitleLicenseInfo(asin, isPrimeSubscription, isRental, expiryFromStartPeriod, isLicensePeriodStarted);
                }
            }

            return info;
        }

        private static TitleLicenseInfo newInvalidLicenseInfo() {
            // A null asin makes every equals check against a playback asin fail, so callers treat
            // this as unlicensed.
            return new TitleLicenseInfo(null, false, false, 0L, false);
        }

        private TitleLicenseInfo(@Nullable final String asin, final boolean isPrimeSubscription,
                final boolean isRental, final long expiryFromStartPeriod, final boolean isLicensePeriodStarted) {
            mAsin = asin;
            mIsPrimeSubscription = isPrimeSubscription;
            mIsRental = isRental;
            mExpiryFromStartPeriod = expiryFromStartPeriod;
            mIsLicensePeriodStarted = isLicensePeriodStarted;
        }

        /**
         * @return ASIN that should be sought a license for
         */
        @Nullable
        public String getAsin() {
            return mAsin;
        }

        /**
         * @return true if either the Prime subscription or Rental offer is a timed license
         */
        public boolean isLicenseClocked() {
            return mIsPrimeSubscription || mIsRental;
        }

        /**
         * @return true if the offer of this license is a rental clock, false otherwise
         */
        public boolean isRental() {
            return mIsRental;
        }

        /**
         * @return true if the offer of this license is a prime subscription, false otherwise
         */
        public boolean isPrimeSubscription() {
            return mIsPrimeSubscription;
        }

        /**
         * @return true if the license period has started, false otherwise
         */
        public boolean isLicensePeriodStarted() {
            return mIsLicensePeriodStarted;
        }

        /**
         * @return the offer's expiry measured from the start of the license period
         */
        public long getLicenseExpiryFromStartPeriod() {
            return mExpiryFromStartPeriod;
        }
    }
}
