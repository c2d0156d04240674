package com.amazon.avod.drm;

import com.amazon.avod.drm.event.EventDispatchingLicenseAcquisitionEventReporter;
import com.amazon.avod.drm.playready.PlayReadyError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Acquires streaming and download licenses for assets.
 */
public class DrmLicenseAcquirer {

    /**
     * The DRM system and the reporter are obtained from providers on every acquisition, not held
     * as instances.
     */
    private final Provider<BaseDrmSystem> mDrmSystem;
    private final Provider<EventDispatchingLicenseAcquisitionEventReporter> mReporterProvider;
    private final DataConnection mDataConnection;

    @Inject
    public DrmLicenseAcquirer(@Nonnull final Provider<BaseDrmSystem> drmSystem,
                              @Nonnull final Provider<EventDispatchingLicenseAcquisitionEventReporter> reporterProvider,
                              @Nonnull final DataConnection dataConnection) {
        mDrmSystem = drmSystem;
        mReporterProvider = reporterProvider;
        mDataConnection = dataConnection;
    }

    /**
     * Acquires a streaming license for the given asset ID.
     *
     * @param asin The asset ID.
     * @param licenseInput The input needed to obtain the license.
     * @param sink Where to report license acquisition events.
     * @throws DrmLicensingException If the acquisition fails.
     */
    public void acquireStreamingLicense(@Nonnull final String asin, @Nonnull final String licenseInput, @Nonnull final EventDispatcher sink) throws MediaException {
        // Streaming failures propagate as thrown. Unlike downloads, no offline mapping is applied.
        getLicense(asin, BaseDrmSystem.ConsumptionType.Streaming, licenseInput, sink);
    }

    /**
     * Acquires a download license for the given asset ID.
     *
     * @param asin The asset ID.
     * @param licenseInput The input needed to obtain the license.
     * @param sink Where to report license acquisition events.
     * @throws DrmLicensingException If the acquisition fails; a network error while offline is reported
     *                               as {@link PlayReadyError#PLAYREADY_OFFLINE_LICENSE_MISSING}.
     */
    public void acquireDownloadLicense(@Nonnull final String asin, @Nonnull final String licenseInput, @Nonnull final EventDispatcher sink) throws MediaException {
        try {
            getLicense(asin, BaseDrmSystem.ConsumptionType.Download, licenseInput, sink);
        } catch (final DrmLicensingException e) {
            // A network error is turned into an offline-license-missing error only when there is
            // no data connection. The new exception carries no cause or note from the original.
            if (e.getErrorCode() == PlayReadyError.PLAYREADY_SERVICE_CALL_NETWORK_ERROR) {
                if (!mDataConnection.hasDataConnection()) {
                    throw new DrmLicensingException(PlayReadyError.PLAYREADY_OFFLINE_LICENSE_MISSING);
                }
            }

            // All other licensing failures, including network errors while connected, are rethrown
            // as they are.
            throw e;
        }
    }

    private void getLicense(@Nonnull final String asin, @Nonnull final BaseDrmSystem.ConsumptionType consumptionType, @Nonnull final String licenseInput, @Nonnull final EventDispatcher sink) throws DrmLicensingException {
        final EventDispatchingLicenseAcquisitionEventReporter reporter = mReporterProvider.get();
        // The reporter must be given the sink before acquireLicense can report through it.
        reporter.initialize(sink);

        final BaseDrmSystem drmSystem = mDrmSystem.get();
        try {
            drmSystem.acquireLicense(asin, licenseInput, consumptionType, reporter);
        } catch (final DrmLicensingException e) {
            DLog.errorf("AcquireLicense error for %s: %s: note = \"%s\"", asin, e, e.getNote());
            // The error is reported to the sink before it is rethrown, so callers still see the
            // exception.
            reporter.reportLicensingError(false, e.getNote(), e.toString());
            throw e;
        }
    }
}
