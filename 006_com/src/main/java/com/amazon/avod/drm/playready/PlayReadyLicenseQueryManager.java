package com.amazon.avod.drm.playready;

import android.os.Looper;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.drm.DrmLicensingException;
import com.amazon.avod.drm.db.DrmContentRights;
import com.amazon.avod.licensing.LicenseQueryException;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Service that retrieves license status, and optionally refreshes a license whose expiry date differs from the
 * server-side one.
 * <p>
 * Method callers must not be from the UI thread.
 *
 * @see LicenseQueryManager
 */
@Singleton
public class PlayReadyLicenseQueryManager implements LicenseQueryManager {
    /** DRM system to fetch licenses from. */
    private final BaseDrmSystem mDrmSystem;

    /** Logic padding -- only fix expiry dates that differ by more than that many seconds. */
    private static final int LICENSE_EXPIRY_MAX_OFFSET_SECONDS = 30;

    /** Reports errors using a standalone event reporter. */
    private final PlaybackEventReporter mStandaloneReporter;

    /**
     * Creates a query manager instance.
     *
     * <p>
     * The reporter factory is used only to create a new, unique event reporter that does not depend on an active
     * playback session.
     * </p>
     *
     * @param drmSystem DRM information source.
     * @param reporterFactory Event reporter factory, which will be used to create a standalone reporter.
     */
    @Inject
    public PlayReadyLicenseQueryManager(final BaseDrmSystem drmSystem, final EventReporterFactory reporterFactory) {
        // The reporter name is "LicenseRefresh" followed by a random UUID string, so each instance
        // reports under its own name, independent of any playback session.
        this(drmSystem, reporterFactory
                .newStandaloneEventReporter(String.format("LicenseRefresh%s", UUID.randomUUID().toString())));
    }

    /**
     * Creates a query manager instance. This version allows the user to provide a pre-built standalone reporter.
     *
     * @param drmSystem DRM information source.
     * @param standaloneReporter Standalone reporter pre-built from a reporter factory.
     */
    @VisibleForTesting
    PlayReadyLicenseQueryManager(final BaseDrmSystem drmSystem, final PlaybackEventReporter standaloneReporter) {
        mDrmSystem = drmSystem;
        mStandaloneReporter = standaloneReporter;
    }

    /** {@inheritDoc} */
    @Override
    public DRMAsset getLicenseState(final String asin, final LicenseDataFreshness freshness) {
        DLog.enterf("Querying ASIN %s", asin);
        // A null or empty ASIN throws IllegalArgumentException before the DRM system is queried.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Bad ASIN argument");
        // A thread without a looper has a null myLooper(), which never equals the main looper, so
        // plain worker threads pass this check.
        Preconditions.checkState(!Looper.getMainLooper().equals(Looper.myLooper()),
                "This method must not be called from the Android UI thread");

        // Get remaining PlayReady rental period from rights databases.
        final DrmContentRights licenseRights = mDrmSystem.getLicenseStatus(asin, freshness);
        if (licenseRights != null) {
            DLog.logf("%s license status for ASIN %s: %s", freshness, asin, licenseRights);
        } else {
            DLog.logf("No license available for ASIN %s", asin);
        }

        // Wrap it all up in a nice bow.
        final DRMAsset asset = new DRMAsset(asin);
        // A missing license still returns a DRMAsset, with a null license, never a null asset.
        asset.setLicense(licenseRights != null ? licenseRights.toDRMAssetLicense() : null);

        return asset;
    }

    /** {@inheritDoc} */
    @Override
    public DRMAsset getLicenseState(final String asin) {
        // Defaults to cached license data.
        return getLicenseState(asin, LicenseDataFreshness.CACHED);
    }

    /** {@inheritDoc} */
    @Override
    public DRMAsset getAndUpdateLicenseState(final String asin, final long serverLicenseExpirationSeconds) {
        DLog.enterf("Querying ASIN %s", asin);

        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Bad ASIN argument");
        Preconditions.checkState(!Looper.getMainLooper().equals(Looper.myLooper()),
                "This method must not be called from the Android UI thread");

        // This path reads ACCURATE license data, while getLicenseState(String) uses CACHED.
        final DRMAsset asset = refreshLicenseStatusForAsin(asin, serverLicenseExpirationSeconds);
        return asset;
    }

    /**
     * Returns whether or not we should re-sync the local and server-side licenses, based on their reported expiry dates
     * and a preset constant for the maximum difference between the two.
     *
     * @param localTimeRemainingSeconds Local license expiry date in seconds; {@code -1} always triggers a re-sync.
     * @param serverTimeRemainingSeconds Server-side license expiry date in seconds.
     * @return "true" if the local value is {@code -1} or exceeds the server-side value by more than
     * {@link #LICENSE_EXPIRY_MAX_OFFSET_SECONDS}.
     */
    private boolean shouldSyncLicenses(final long localTimeRemainingSeconds, final long serverTimeRemainingSeconds) {
        // Only a local time longer than the server's by more than 30 seconds triggers a sync.
        // Local 1000 and server 960 differ by 40 and sync; local 1000 and server 970 differ by
        // exactly 30 and don't. A local time shorter than the server's never syncs.
        return (localTimeRemainingSeconds == -1)
                || (localTimeRemainingSeconds - serverTimeRemainingSeconds) > LICENSE_EXPIRY_MAX_OFFSET_SECONDS;
    }

    /**
     * Refreshes the local license for the given ASIN if its remaining time doesn't match the server-side value.
     *
     * @param asin Asset to check for (ASIN, uniquely identifying the DRM-ed resource).
     * @param serverLicenseExpirationSeconds Server-side remaining license time in seconds.
     * @return DRMAsset with the current license, or with null as the license data if there is none or the refresh
     * failed.
     */
    private DRMAsset refreshLicenseStatusForAsin(final String asin, final long serverLicenseExpirationSeconds) {
        // Get remaining PlayReady rental period from rights databases.
        DrmContentRights licenseRights =
                mDrmSystem.getLicenseStatus(asin, LicenseDataFreshness.ACCURATE);

        // Without a local license nothing is refreshed, whatever the server-side time, and the
        // asset comes back with a null license.
        if (licenseRights == null) {
            // No local license -- nothing to synchronize.
            DLog.logf("No local license for %s; no need to synchronize to server-side rental period", asin);
        } else {
            final long localLicenseExpirationSeconds = licenseRights.getSecondsUntilLicenseExpires();

            // Refresh the whole license if the local expiry date is off.
            if (shouldSyncLicenses(localLicenseExpirationSeconds, serverLicenseExpirationSeconds)) {
                DLog.logf("Adjusting client-side expiry date from %s to %s", localLicenseExpirationSeconds,
                      serverLicenseExpirationSeconds);

                try {
                    // The refreshed rights replace the old ones, so the returned asset reflects
                    // the new license.
                    licenseRights = mDrmSystem.refreshLicense(asin);
                    DLog.logf("New license status for ASIN %s: %s", asin, licenseRights);
                } catch (final DrmLicensingException e) {
                    // A failed refresh is logged but not rethrown, and the caller gets an asset
                    // with a null license. refreshLicense(String), by contrast, wraps the failure
                    // in LicenseQueryException.
                    licenseRights = null;
                    DLog.exception(e);
                }
            }
        }

        // Wrap it all up in a nice bow.
        final DRMAsset asset = new DRMAsset(asin);
        asset.setLicense(licenseRights != null ? licenseRights.toDRMAssetLicense() : null);

        return asset;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canRefreshLicenses() {
        return mDrmSystem.canRefreshLicenses();
    }

    /** {@inheritDoc} */
    @Override
    public void refreshLicense(final String asin) throws LicenseQueryException {
        try {
            // The refreshed rights are discarded here; only success or failure matters.
            mDrmSystem.refreshLicense(asin);
        } catch (final DrmLicensingException e) {
            final String message = String.format("RefreshLicense error for %s %s", asin, e.getNote());
            DLog.errorf("%s : %s", message, e);

            // Report to operational metrics.
            mStandaloneReporter.reportError("DRMLicensingError", e.toString(), message);
            // Reported before throwing so the metric is recorded even if the caller swallows the
            // exception. The external error code is carried into the LicenseQueryException.
            throw new LicenseQueryException(e.getErrorCode().getExternalCode(), message, e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, MediaErrorCode> refreshLicenses(final List<String> asins) {
        final ImmutableMap.Builder<String, MediaErrorCode> errorMapBuilder = ImmutableMap.builder();
        // Each ASIN is tried even after earlier failures, and only failures appear in the map, so
        // an empty map means all succeeded. A failing ASIN listed twice makes build() throw
        // IllegalArgumentException, because ImmutableMap rejects duplicate keys.
        for (final String asin : asins) {
            try {
                // Each failure is also logged and reported through the standalone reporter inside
                // refreshLicense.
                refreshLicense(asin);
            } catch (final LicenseQueryException e) {
                errorMapBuilder.put(asin, e.getErrorCode());
            }
        }
        return errorMapBuilder.build();
    }

    /** {@inheritDoc} */
    @Override
    public void verifyAndRepairLicense(final String asin) throws LicenseQueryException {
        try {
            mDrmSystem.verifyAndRepairLicense(asin);
        } catch (final DrmLicensingException e) {
            final String message = String.format("VerifyLicense Error for %s %s", asin, e.getNote());
            DLog.errorf("%s : %s", message, e);

            // Report to operational metrics.
            mStandaloneReporter.reportError("DRMLicensingError", e.toString(), message);
            throw new LicenseQueryException(e.getErrorCode().getExternalCode(), message, e);
        }
    }
}
