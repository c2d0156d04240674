package com.amazon.avod.drm.db;

import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.drm.DRMStatus;
import com.amazon.avod.drm.playready.PlayReadyDate;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Internal class to represent the rights granted by a specific license:
 *
 *    - licenseType is used to determine whether the content can be played
 *    - expiryTimeInSeconds is the time point after which the license expires
 *    - viewingHours is the time period for which the content can be viewed once playback has started
 */
public class DrmContentRights {


    /** Minimum viewing period. **/
    private static final long MIN_VIEWING_PERIOD_SECONDS = 30;

    /** Default value for either a not-present value, or a very-far-future value */
    public static final long MEANINGLESS = -1L;

    /** Denotes the type of license, see enum for more documentation. */
    private final LicenseType mLicenseType;

    /**
     * Denotes the time point after which the license expires. Only meaningful when {@link #mLicenseType} is {@link LicenseType#FIXED_PERIOD} or
     * {@link LicenseType#EXPIRES_AFTER_FIRST_USE}; for {@link LicenseType#FIXED_PERIOD} it must be a valid date ({@link #MEANINGLESS} is not allowed);
     * for {@link LicenseType#ETERNAL} and {@link LicenseType#MISSING} it must be {@link #MEANINGLESS}.
     */
    private long mExpiryTimeInSeconds = MEANINGLESS;

    /**
     * Denotes the time after first usage of content, after which the license expires. Only meaningful when {@link #mLicenseType} is
     * {@link LicenseType#EXPIRES_AFTER_FIRST_USE}; in that case it must be a valid period (i.e. the case where this is {@link #MEANINGLESS} is not allowed);
     * otherwise, it must be {@link #MEANINGLESS}.
     */
    private final long mViewingHours;

    /**
     * Struct-style constructor. Infers and validates details.
     */
    @VisibleForTesting
    DrmContentRights(final LicenseType licenseType, final long expiryTimeInSeconds, final long viewingHours) {
        Preconditions.checkNotNull(licenseType, "Bad DRM content rights [%s]: null license type field", this);

        // MISSING discards whatever expiry and viewing hours were passed. Every missing license is
        // therefore (MISSING, -1, -1), and all of them compare equal.
        if (licenseType == LicenseType.MISSING) {
            DLog.logf("Returning Missing license, passed in expiry time %s, passed in viewing hours %s", expiryTimeInSeconds, viewingHours);
            mLicenseType = licenseType;
            mExpiryTimeInSeconds = MEANINGLESS;
            mViewingHours = MEANINGLESS;
        } else {
            // Only -1 counts as absent; 0 or any other value is taken as a real expiry.
            // FIXED_PERIOD must have an expiry, ETERNAL must not, and EXPIRES_AFTER_FIRST_USE may
            // go either way. Violations throw IllegalStateException.
            final boolean isExpiryTimeMeaningful = (expiryTimeInSeconds != MEANINGLESS);
            if (licenseType == LicenseType.FIXED_PERIOD) {
                Preconditions.checkState(isExpiryTimeMeaningful, "Bad content rights [%s]: '%s' license with no " + "expiry time", this, licenseType);
            }

            if (licenseType == LicenseType.ETERNAL) {
                Preconditions.checkState(!isExpiryTimeMeaningful, "Bad content rights [%s]: '%s' license with expiry time = %ss", this, licenseType,
                        expiryTimeInSeconds);
            }

            final boolean isViewingHoursRequired = (licenseType == LicenseType.EXPIRES_AFTER_FIRST_USE);
            final boolean isViewingHoursMeaningful = (viewingHours != MEANINGLESS);

            // Viewing hours are present exactly when the type is EXPIRES_AFTER_FIRST_USE.
            // FIXED_PERIOD with 48 hours throws, and so does EXPIRES_AFTER_FIRST_USE with -1.
            Preconditions.checkState(isViewingHoursRequired == isViewingHoursMeaningful,
                    "Bad content rights [%s]: '%s' license with viewing hours = %s", this, licenseType, viewingHours);

            mLicenseType = licenseType;
            mExpiryTimeInSeconds = expiryTimeInSeconds;
            mViewingHours = viewingHours;
        }
    }

    /** Get a DrmContentRight for an eternal license */
    public static DrmContentRights newEternalLicense() {
        return new DrmContentRights(DrmContentRights.LicenseType.ETERNAL, DrmContentRights.MEANINGLESS, DrmContentRights.MEANINGLESS);
    }

    /** Get a DrmContentRight for a missing license */
    public static DrmContentRights newMissingLicense() {
        return new DrmContentRights(DrmContentRights.LicenseType.MISSING, DrmContentRights.MEANINGLESS, DrmContentRights.MEANINGLESS);
    }

    /** Get a DrmContentRight for a fixed period license */
    public static DrmContentRights newFixedPeriodLicense(final long expiryTimeInSeconds) {
        return new DrmContentRights(DrmContentRights.LicenseType.FIXED_PERIOD, expiryTimeInSeconds, DrmContentRights.MEANINGLESS);
    }

    /** Get a DrmContentRight for a license that expires after first Use */
    public static DrmContentRights newExpiresAfterFirstUseLicense(final long expiryTimeInSeconds, final long viewingHours) {
        // Unlike the fixed-period factory, expiry may be MEANINGLESS here, but viewingHours may
        // not.
        return new DrmContentRights(DrmContentRights.LicenseType.EXPIRES_AFTER_FIRST_USE, expiryTimeInSeconds, viewingHours);
    }

    /** Alternative constructor for de-serializing the license-type string from the DB. */
    public DrmContentRights(@Nonnull final String licenseTypeString, final long expiryTimeInSeconds, final long viewingHours) {
        // Unknown type strings map to MISSING. A bad DB value thus yields a missing license
        // instead of an exception, and the stored numbers are dropped.
        this(LicenseType.fromString(licenseTypeString), expiryTimeInSeconds, viewingHours);
    }

    /**
     * @return licenseType
     */
    public LicenseType getLicenseType() {
        return mLicenseType;
    }

    /**
     * Get the raw expiryTimeInSeconds, or return {@link #MEANINGLESS} to indicate there is none.
     *
     * @return expiryTimeInSeconds
     */
    public long getExpiryTimeInSeconds() {
        return mExpiryTimeInSeconds;
    }

    /**
     * Get the seconds until the license expires. Only valid for expirable licenses.
     * Once the expiry time has passed, the raw expiry time is returned.
     *
     * @return the number of seconds until this license expires or {@link #MEANINGLESS} if the license has no expiry time.
     */
    public long getSecondsUntilLicenseExpires() {
        // Throws IllegalStateException for ETERNAL and MISSING licenses.
        Preconditions.checkState(isExpirable());

        long remainingSeconds = MEANINGLESS;

        // Only EXPIRES_AFTER_FIRST_USE can reach here without an expiry, and then -1 is returned.
        if (mExpiryTimeInSeconds != MEANINGLESS) {
            final long currentTimeEpochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // Past expiry the absolute timestamp comes back, not zero. Expiry 1,000 at time 2,000
            // returns 1,000, and after setExpired() it returns 0.
            if (currentTimeEpochSeconds >= mExpiryTimeInSeconds) {
                remainingSeconds = mExpiryTimeInSeconds;
            } else {
                // Expiry 5,000 at time 4,400 gives 600 seconds left.
                remainingSeconds = mExpiryTimeInSeconds - currentTimeEpochSeconds;
            }
        }

        return remainingSeconds;
    }

    /**
     * Get the raw viewing hours number, or return {@link #MEANINGLESS} to indicate there is none.
     *
     * @return viewingHours
     */
    public long getViewingHours() {
        return mViewingHours;
    }

    /**
     * @return true iff the license has an expirable time period (with reference to today)
     */
    public boolean isExpirable() {
        return (mLicenseType == LicenseType.FIXED_PERIOD || mLicenseType == LicenseType.EXPIRES_AFTER_FIRST_USE);
    }

    /**
     * @return true iff the license is expirable and it has expired with the current time
     */
    public boolean isExpired() {
        boolean isExpired = false;
        if (isExpirable()) {
            final long currentTimeEpochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            isExpired = (currentTimeEpochSeconds >= mExpiryTimeInSeconds);
        }

        return isExpired;
    }

    /**
     * @return true iff the license has expired or is about to expire
     */
    public boolean isExpiredOrExpiringSoon() {
        boolean isExpired = false;
        if (isExpirable()) {
            final long currentTimeEpochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // Keeps a 30-second margin. With expiry 5,000 the license counts as expiring from time
            // 4,970, so isPlayable() turns false 30 seconds early.
            isExpired = (currentTimeEpochSeconds >= (mExpiryTimeInSeconds - MIN_VIEWING_PERIOD_SECONDS));
        }

        return isExpired;
    }

    /**
     * Mark the license as expired.
     */
    public void setExpired() {
        Preconditions.checkState(isExpirable(), "Cannot set the expiration period on a non-expiring license");

        // 0 is the expired marker: any current time is at or past it, and toDRMAssetLicense() maps
        // it to EXPIRED_LICENSE. This is the only mutation, and it changes equals and hashCode, so
        // do not call it on an instance held in a hash-based collection.
        mExpiryTimeInSeconds = 0;
    }

    /**
     * @return true iff the license is currently available (i.e. not missing) and also not expired, as of right now.
     */
    public boolean isPlayable() {
        // The missing check is needed because MISSING is not expirable and would otherwise pass
        // the expiry test. ETERNAL is always playable.
        return ((!isMissing()) && (!isExpiredOrExpiringSoon()));
    }

    /**
     * @return true iff the license is missing
     */
    public boolean isMissing() {
        return (mLicenseType == LicenseType.MISSING);
    }

    /**
     * @return the equivalent DRMAssetLicense object, indicating the same rights for the represented asset
     */
    public DRMAssetLicense toDRMAssetLicense() {
        DRMAssetLicense assetLicense;

        // Callers must handle the null returned for a MISSING license.
        if (mLicenseType == LicenseType.ETERNAL) {
            assetLicense = DRMAssetLicense.UNLIMITED_LICENSE;
        } else if (mLicenseType == LicenseType.MISSING) {
            DLog.error("Trying to generate a DRMAssetLicense from a missing license record");
            assetLicense = null;
        } else {
            Preconditions.checkState(isExpirable());

            // Only the exact 0 marker maps to EXPIRED_LICENSE. A past non-zero expiry still builds
            // a REGISTERED_AND_LICENSED license.
            if (mExpiryTimeInSeconds == 0) {
                assetLicense = DRMAssetLicense.EXPIRED_LICENSE;
            } else {
                long licenseViewingPeriodSeconds = MEANINGLESS;
                if (mViewingHours != MEANINGLESS) {
                    // Converts whole hours to seconds, so 48 becomes 172,800. Absent hours stay
                    // -1.
                    licenseViewingPeriodSeconds = TimeUnit.HOURS.toSeconds(mViewingHours);
                }

                // FIXED_PERIOD is flagged play-anytime, and EXPIRES_AFTER_FIRST_USE is not.
                final boolean isPlayAnytimeLicense = (mLicenseType == LicenseType.FIXED_PERIOD);
                assetLicense =
                        new DRMAssetLicense(DRMStatus.REGISTERED_AND_LICENSED, getSecondsUntilLicenseExpires(), isPlayAnytimeLicense, licenseViewingPeriodSeconds);
            }
        }

        return assetLicense;
    }

    /**
     * Build a DrmContentRights object from an existing DRMAssetLicense object, indicating the same rights for the represented asset.
     *
     * @param licenseDetails the DRMAssetLicense to convert
     * @return an equivalent DrmContentRights object
     */
    public static DrmContentRights fromDRMAssetLicense(final DRMAssetLicense licenseDetails) {
        // licenseDetails must be non-null because it is dereferenced straight away.
        LicenseType licenseType = LicenseType.ETERNAL;
        long expiryTimeUnixSeconds = MEANINGLESS;
        long viewingPeriodHours = MEANINGLESS;

        // An expired license comes back as FIXED_PERIOD with the 0 marker, the same state
        // setExpired() writes. Converting back therefore gives EXPIRED_LICENSE.
        if (licenseDetails.isExpired()) {
            licenseType = LicenseType.FIXED_PERIOD;
            expiryTimeUnixSeconds = 0;
        } else {
            // A license that is neither expired nor playable throws IllegalStateException.
            Preconditions.checkState(licenseDetails.isPlayable(), "Impossible license status: neither playable nor expired");

            final long remainingSeconds = licenseDetails.getLicenseRemainingSeconds();
            // A remaining time of -1 means no end. The result is ETERNAL with expiry left at -1,
            // as that type requires.
            if (remainingSeconds == MEANINGLESS) {
                licenseType = LicenseType.ETERNAL;
            } else {
                expiryTimeUnixSeconds = PlayReadyDate.convertToAbsoluteUnixEraSeconds(remainingSeconds);

                final long viewingPeriodSeconds = licenseDetails.getLicenseViewingPeriodSeconds();
                // A viewing period equal to the remaining time is treated as a plain fixed period.
                // 7,200 and 7,200 give FIXED_PERIOD, while 172,800 of viewing against 2,592,000
                // remaining gives EXPIRES_AFTER_FIRST_USE.
                if ((viewingPeriodSeconds != MEANINGLESS) && (viewingPeriodSeconds != remainingSeconds)) {
                    licenseType = LicenseType.EXPIRES_AFTER_FIRST_USE;
                    // Truncates to whole hours, so 5,400 seconds becomes 1 hour. Anything under an
                    // hour becomes 0, which still passes validation as a real value.
                    viewingPeriodHours = TimeUnit.SECONDS.toHours(viewingPeriodSeconds);
                } else {
                    licenseType = LicenseType.FIXED_PERIOD;
                }
            }
        }

        return new DrmContentRights(licenseType, expiryTimeUnixSeconds, viewingPeriodHours);
    }

    @Override
    public int hashCode() {
        // Covers the mutable expiry field, so setExpired() changes the hash.
        return Objects.hashCode(mLicenseType, mExpiryTimeInSeconds, mViewingHours);
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }

        if ((that == null) || (getClass() != that.getClass())) {
            return false;
        }

        final DrmContentRights rhs = (DrmContentRights) that;
        return (Objects.equal(mLicenseType, rhs.mLicenseType) && Objects.equal(mExpiryTimeInSeconds, rhs.mExpiryTimeInSeconds) && Objects.equal(mViewingHours,
                rhs.mViewingHours));
    }

    @Override
    public String toString() {
        final StringBuilder message = new StringBuilder();
        message.append("type '").append(mLicenseType).append("'");

        if (mExpiryTimeInSeconds != MEANINGLESS) {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe.
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm z");
            // Epoch seconds are multiplied by 1,000 for Date's milliseconds, so the expired marker
            // 0 prints as the epoch start.
            message.append(": valid until ").append(dateFormatter.format(new Date(mExpiryTimeInSeconds * 1000)));
        }

        if (mViewingHours != MEANINGLESS) {
            message.append(": viewable for ").append(mViewingHours).append(" hours");
        }

        return message.toString();
    }

    /**
     * Denotes the type of license. Some of the parameters of {@link DrmContentRights} are meaningful only when the license type is a particular value.
     */
    public static enum LicenseType {

        /** A license with unlimited duration */
        ETERNAL("eternal"),
        /** A license available for playback with a limit end date */
        FIXED_PERIOD("fixed_period"),
        /** A license available for playback for a fixed time period, the viewing hours, once playback has started */
        EXPIRES_AFTER_FIRST_USE("expires_after_first_use"),
        /** A license which does not exist */
        MISSING("missing");

        /** Map to get the license type from its database representation */
        private static final ImmutableMap<String, LicenseType> NAME_MAP = new ImmutableMap.Builder<String, LicenseType>()
                .put(ETERNAL.getDBName(), ETERNAL)
                .put(FIXED_PERIOD.getDBName(), FIXED_PERIOD)
                .put(EXPIRES_AFTER_FIRST_USE.getDBName(), EXPIRES_AFTER_FIRST_USE)
                .put(MISSING.getDBName(), MISSING)
                .build();

        /*
         * DB persistence name.
         */
        private final String mNameInDB;

        /**
         * Construct with the persistence name.
         */
        LicenseType(final String nameInDB) {
            // These strings are what the license-type column stores. Renaming one makes existing
            // rows read back as MISSING.
            mNameInDB = nameInDB;
        }

        /**
         * Retrieve the appropriate LicenseType from the database representation.
         *
         * @param licenseTypeString  string representation of the DB value.
         * @return LicenseType corresponding to string, or MISSING if no such mapping can be found.
         */
        static public LicenseType fromString(final String licenseTypeString) {
            // Null and unrecognised strings both miss the map and fall back to MISSING.
            LicenseType licenseType = NAME_MAP.get(licenseTypeString);
            if (licenseType == null) {
                DLog.logf("Unknown licenseType, LicenseType for licenseTypeString %s not found in map. returning MISSING license", licenseTypeString);
                licenseType = LicenseType.MISSING;
            }
            return licenseType;
        }

        /**
         * @return the persistence name (for writing to the DB)
         */
        public String getDBName() {
            return mNameInDB;
        }

        @Override
        public String toString() {
            // Returns the DB name, so log messages and toString() print e.g. 'fixed_period' rather
            // than the constant name.
            return getDBName();
        }
    }
}
