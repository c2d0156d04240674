package com.amazon.avod.playbackclient.licensing;

/**
 * What a title's license tells about its clock.
 */
public interface LicenseInfo {
    /**
     * @return true if the license has a clock that the next playback will start.
     */
    boolean hasNonStartedLicenseClock();

    /**
     * @return The license's viewing period in milliseconds once started; 0 if expired, -1 if it
     * never expires.
     */
    long getLicenseDurationMillis();

    /**
     * @return The licensed title.
     */
    String getASIN();
}
