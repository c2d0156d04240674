package com.amazon.avod.licensing;

import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.error.MediaErrorCode;

import java.util.List;
import java.util.Map;

/**
 * Queries, refreshes and repairs the licenses of downloaded titles.
 * <p>
 * Methods must not be called from the UI thread.
 */
@MediaApi
public interface LicenseQueryManager {
    /**
     * How current the license data returned by a query must be.
     */
    enum LicenseDataFreshness {
        /** Read from the license store, updating the recorded license. */
        ACCURATE,
        /** The recorded license, re-read from the store only for an expiring license marked expired. */
        CACHED
    }

    /**
     * @param asin The title.
     * @param freshness How current the data must be.
     * @return The asset of the title, holding its license or null if it has none.
     */
    DRMAsset getLicenseState(String asin, LicenseDataFreshness freshness);

    /**
     * Same as {@link #getLicenseState(String, LicenseDataFreshness)} with {@link LicenseDataFreshness#CACHED}.
     */
    DRMAsset getLicenseState(String asin);

    /**
     * Reads the license of the title and refreshes it when its expiry differs from the server's.
     *
     * @param asin The title.
     * @param serverLicenseExpirationSeconds The remaining license time the server reports.
     * @return The asset of the title, holding its license or null if it has none.
     */
    DRMAsset getAndUpdateLicenseState(String asin, long serverLicenseExpirationSeconds);

    /**
     * @return true if licenses can be refreshed now.
     */
    boolean canRefreshLicenses();

    /**
     * Fetches the license of the title anew.
     *
     * @throws LicenseQueryException if the license could not be refreshed.
     */
    void refreshLicense(String asin) throws LicenseQueryException;

    /**
     * Refreshes the license of each title.
     *
     * @return The error of each title whose refresh failed; empty when all succeeded.
     */
    Map<String, MediaErrorCode> refreshLicenses(List<String> asins);

    /**
     * Checks that the license of a downloaded title is in the license store and fetches it again
     * if it is missing.
     *
     * @throws LicenseQueryException if the license is missing and could not be fetched.
     */
    void verifyAndRepairLicense(String asin) throws LicenseQueryException;
}
