package com.amazon.avod.licensing;

import com.amazon.avod.drm.DRMAssetLicense;

/**
 * Callback after {@link DRMAssetLicense} info was loaded.
 */
public interface LicenseInfoCallback {
    /**
     * Asynchronous callback to inform client that licenseInfo has been loaded in the background.
     * Note: This is called for each loaded license.
     *
     * @param asin Asin for which license was loaded
     * @param license {@link DRMAssetLicense} that was loaded
     */
    void onLicenseInfoLoaded(String asin, DRMAssetLicense license);
}
