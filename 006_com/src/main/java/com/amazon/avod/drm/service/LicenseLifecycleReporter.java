package com.amazon.avod.drm.service;

import javax.annotation.Nonnull;

/**
 * Reports the lifecycle of download licenses to the licensing service: their consumption when a
 * download is played, and their release when a download is removed.
 */
public interface LicenseLifecycleReporter {
    /**
     * Releases the license of a title back to the licensing service.
     */
    void releaseLicense(@Nonnull String asin);

    /**
     * Releases every license held by this device.
     */
    void bulkReleaseLicense();

    /**
     * Reports that the download license of a title is being consumed by its playback.
     */
    void consumeDownloadLicense(@Nonnull String asin);
}
