package com.amazon.avod.drm.event;

import javax.annotation.Nonnull;

/**
 * Reports the progress of a license acquisition.
 */
public interface LicenseAcquisitionEventReporter {
    /**
     * A license request is about to be made.
     *
     * @param isDownload true for a download license, false for a streaming license.
     * @param note Free-form detail of the request.
     */
    void reportLicensingStart(boolean isDownload, @Nonnull String note);

    /**
     * The license was acquired.
     *
     * @param note Free-form detail, such as how long the steps took.
     */
    void reportLicensingSuccess(@Nonnull String note);
}
