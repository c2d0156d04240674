package com.amazon.avod.drm;

import javax.annotation.concurrent.Immutable;

/**
 * The result of querying a specific asset for the status of its license.
 */
@Immutable
public class DRMAssetLicense {
    /**
     * Zero seconds remain, so isExpirable() is true for this license because 0 is not -1.
     */
    public static final DRMAssetLicense EXPIRED_LICENSE = new DRMAssetLicense(DRMStatus.LICENSE_EXPIRED, 0, false, 0);
    /**
     * A remaining time of -1 marks no expiry, so isExpirable() is false for this license.
     */
    public static final DRMAssetLicense UNLIMITED_LICENSE = new DRMAssetLicense(DRMStatus.REGISTERED_AND_LICENSED, -1, false, -1);
    private final boolean mIsPlaybackStarted;
    private final long mLicenseRemainingSeconds;
    private final long mViewingPeriodSeconds;
    private final DRMStatus mDRMStatus;


    /**
     * @param status DRMStatus describing the state of the license.
     * @param licenseRemainingSeconds Remaining time to use the license, in seconds, or -1 if it does not expire.
     * @param isPlaybackStarted Whether playback of the asset has started.
     * @param viewingPeriodSeconds The viewing period of the license, in seconds.
     */
    public DRMAssetLicense(final DRMStatus status,
            final long licenseRemainingSeconds,
            final boolean isPlaybackStarted,
            final long viewingPeriodSeconds) {
        mIsPlaybackStarted = isPlaybackStarted;
        mLicenseRemainingSeconds = licenseRemainingSeconds;
        mViewingPeriodSeconds = viewingPeriodSeconds;
        mDRMStatus = status;
    }

    public boolean isPlaybackStarted() {
        return mIsPlaybackStarted;
    }

    public boolean isRegistered() {
        return DRMStatus.REGISTERED_AND_LICENSED == mDRMStatus;
    }

    /**
     * A license is playable exactly when its status is REGISTERED_AND_LICENSED.
     */
    public boolean isPlayable() {
        return isRegistered();
    }

    /**
     * Reports on whether license has an expiration date.
     */
    public boolean isExpirable() {
        // Only the exact value -1 means the license never expires; any other value, including
        // other negatives, counts as expirable.
        return (mLicenseRemainingSeconds != -1);
    }

    /**
     * Reports true if the license has expired.
     */
    public boolean isExpired() {
        // This is decided by status alone, so a license with 0 seconds remaining but another
        // status is not reported as expired.
        return DRMStatus.LICENSE_EXPIRED == mDRMStatus;
    }
    
    /**
     * @return Remaining time to use this license, in seconds.
     */
    public long getLicenseRemainingSeconds() {
        // This returns -1 for a license that does not expire.
        return mLicenseRemainingSeconds;
    }

    /**
     * Viewing period of the license, in seconds.
     */
    public long getLicenseViewingPeriodSeconds() {
        return mViewingPeriodSeconds;
    }

    @Override
    public String toString() {
        return String.format("%s, playback started=%s, remaining license time=%ss, viewing time=%ss",
                mDRMStatus, mIsPlaybackStarted, mLicenseRemainingSeconds, mViewingPeriodSeconds);
    }
}
