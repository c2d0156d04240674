package com.amazon.avod.drm;

import com.amazon.avod.drm.db.DrmContentRights;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.licensing.LicenseQueryManager;

import java.util.List;

import javax.annotation.Nonnull;

/** Handles acquiring and removing licenses and checking video playback rights. */
public interface BaseDrmSystem {
    /** Type of consumption of the content. */
    enum ConsumptionType {
        /**
         * The string argument, not the constant name, is what toString returns: logging or
         * concatenating Download gives "DOWNLOAD".
         */
        Download("DOWNLOAD"),
        Streaming("STREAMING");

        /**
         * Renaming a constant leaves this value unchanged; changing the argument changes it
         * everywhere toString is used.
         */
        private final String mPartnerServiceParameterName;

        private ConsumptionType(final String partnerServiceParameterName) {
            mPartnerServiceParameterName = partnerServiceParameterName;
        }

        /** @return the partner service parameter name of this consumption type */
        public String getPartnerServiceParameterName() {
            return mPartnerServiceParameterName;
        }

        /**
         * Because of this override, name() and toString() differ. Download.name() is "Download"
         * but toString() is "DOWNLOAD", and valueOf accepts only the former.
         */
        @Override
        public String toString() {
            return getPartnerServiceParameterName();
        }
    }

    /**
     * Checks and repairs the license for a content ID.
     *
     * @param contentId The content ID.
     * @return The {@link DrmContentRights} for the content.
     */
    DrmContentRights verifyAndRepairLicense(final String contentId) throws DrmLicensingException;

    /**
     * Acquires a license.
     *
     * @param contentId The content ID of the item to acquire the license.
     * @param deviceId The device ID.
     * @param consumptionType The type of consumption.
     * @param eventReporter Used to report license acquisition events.
     */
    void acquireLicense(@Nonnull final String contentId,
                        @Nonnull final String deviceId,
                        @Nonnull final ConsumptionType consumptionType,
                        @Nonnull final LicenseAcquisitionEventReporter eventReporter) throws DrmLicensingException;

    /**
     * Determine the status of the user's rights to play an item.
     *
     * @param contentId The content id.
     * @param licenseDataFreshness If licenses should be re-fetched when they can be refreshed.
     * @return The {@link DrmContentRights} for the content id.
     */
    DrmContentRights getLicenseStatus(@Nonnull final String contentId,
                                      @Nonnull final LicenseQueryManager.LicenseDataFreshness licenseDataFreshness);

    /** Returns true if this {@link BaseDrmSystem} can refresh licenses on demand. */
    boolean canRefreshLicenses();

    /**
     * Refreshes the licenses of the given content IDs. Will throw an exception if refresh failed.
     *
     * @param contentIds The content IDs to refresh.
     */
    void refreshLicenses(@Nonnull final List<String> contentIds) throws DrmLicensingException;

    /**
     * Shuts down playback of a content ID.
     *
     * @param contentId The content ID of the item to shut off.
     */
    void shutdownPlayback(@Nonnull final String contentId,
                          @Nonnull final String deviceId,
                          @Nonnull final ConsumptionType consumptionType);

    /**
     * Initializes playback of a license.  This must be called before
     * playback starts.
     *
     * @param contentId The content ID of the item to play.
     */
    void initializePlayback(@Nonnull final String contentId) throws DrmLicensingException;

    /** Delete all licenses. */
    void deleteAllLicenses();

    /** Delete all expired licenses. */
    void deleteExpiredLicenses();

    /** Delete a license. */
    void deleteLicense(@Nonnull final String contentId);

    /** Delete orphaned licenses. */
    void deleteOrphanedLicenses();

    /** Refreshes the license of the given contentId. */
    DrmContentRights refreshLicense(@Nonnull final String contentId) throws DrmLicensingException;

    /** Remove all licenses associated with a CustomerId. */
    void removeLicensesByCustomerId(@Nonnull final String customerId);

}
