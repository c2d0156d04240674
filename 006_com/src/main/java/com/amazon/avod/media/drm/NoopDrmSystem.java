/*
 * Base DRM system for implementations that keep no license store. Refresh is reported as
 * unsupported, every query returns null, and every delete or refresh call does nothing.
 */
package com.amazon.avod.media.drm;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmLicensingException;
import com.amazon.avod.drm.db.DrmContentRights;
import com.amazon.avod.licensing.LicenseQueryManager;

import java.util.List;

public abstract class NoopDrmSystem implements BaseDrmSystem {
    /**
     * Reports that refreshing is unsupported, and the refresh methods below match that by doing
     * nothing.
     */
    @Override
    public boolean canRefreshLicenses() {
        return false;
    }

    /**
     * Returns null rather than a rights object, as do verifyAndRepairLicense and getLicenseStatus,
     * so callers get no rights data from this class.
     */
    @Override
    public DrmContentRights refreshLicense(String asin) throws DrmLicensingException {
        return null;
    }

    @Override
    public void refreshLicenses(List<String> asins) throws DrmLicensingException {
    }

    @Override
    public DrmContentRights verifyAndRepairLicense(String asin) throws DrmLicensingException {
        return null;
    }

    @Override
    public DrmContentRights getLicenseStatus(String asin,
            LicenseQueryManager.LicenseDataFreshness licenseDataFreshness) {
        return null;
    }

    @Override
    public void deleteLicense(String asin) {
    }

    @Override
    public void deleteAllLicenses() {
    }

    @Override
    public void deleteExpiredLicenses() {
    }

    @Override
    public void deleteOrphanedLicenses() {
    }

    @Override
    public void removeLicensesByCustomerId(String customerId) {
    }
}
