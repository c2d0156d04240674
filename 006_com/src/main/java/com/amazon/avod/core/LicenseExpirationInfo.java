package com.amazon.avod.core;

/**
 * Data container for license expiration information.
 */
public class LicenseExpirationInfo {
    /**
     * Note the mixed units: remaining time is in seconds but the license period is in
     * milliseconds. For example, 60 remaining seconds matches a period of 60000, so convert before
     * comparing them.
     */
    private final boolean mIsPlaybackStarted;
    private final long mLicenseRemainingSeconds;
    private final long mLicensePeriodInMillis;

    /**
     * @param isPlaybackStarted {@code true} if playback of the DRM protected content
     *                                      has already started.
     * @param licenseRemainingSeconds Number of seconds remaining on the license.
     * @param licensePeriodInMillis Number of milliseconds the license is valid for starting
     *                              from the time when playback starts.
     */
    public LicenseExpirationInfo(final boolean isPlaybackStarted, final long licenseRemainingSeconds, final long licensePeriodInMillis) {
        this.mIsPlaybackStarted = isPlaybackStarted;
        this.mLicenseRemainingSeconds = licenseRemainingSeconds;
        this.mLicensePeriodInMillis = licensePeriodInMillis;
    }

    public boolean isPlaybackStarted() {
        return mIsPlaybackStarted;
    }

    public long getLicenseRemainingSeconds() {
        return mLicenseRemainingSeconds;
    }

    public long getLicensePeriodInMillis() {
        return mLicensePeriodInMillis;
    }
}
