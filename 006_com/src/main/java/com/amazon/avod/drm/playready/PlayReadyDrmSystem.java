package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmFramework;
import com.amazon.avod.drm.DrmLicensingException;
import com.amazon.avod.drm.db.DrmContentRecord;
import com.amazon.avod.drm.db.DrmContentRegistry;
import com.amazon.avod.drm.db.DrmContentRights;
import com.amazon.avod.drm.event.DefaultLicenseAcquisitionEventReporter;
import com.amazon.avod.drm.event.LicenseAcquisitionEventReporter;
import com.amazon.avod.drm.service.LicenseLifecycleReporter;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Main interface for managing PlayReady DRM. Responsible for keeping the PlayReady license store and the DRM content
 * registry (license records and owner records, keyed by ASIN) consistent.
 */
@Singleton
public class PlayReadyDrmSystem implements BaseDrmSystem {
    /**
     * Profiler marker names. Each is passed to a matching start and stop pair in this class, so
     * both calls must use the same string.
     */
    public static final String DRM_GET_LICENSE_FROM_STORE = "drmGetLicenseFromStore";

    public static final String DRM_GET_LICENSE_RESPONSE = "drmGetLicenseResponse";

    public static final String DRM_PROCESS_LICENSE_RESPONSE = "drmProcessLicenseResponse";

    /** Flag value for a second license request. */
    private static final boolean IS_SECOND_LICENSE = true;

    /** Custom mutex around PlayReady state (i.e., DrmFramework method calls/all drm.db* file usage) */
    private final Object mDrmStateMutex = new Object();

    /**
     * All fields are set once in the constructor. DrmFramework calls and registry writes below run
     * under mDrmStateMutex. The exceptions are the registry read in initializePlayback and the
     * enable/disable calls around playback.
     */
    private final DrmFramework mDrmFramework;
    private final ExecutorService mExecutorService;
    private final DrmContentRegistry mDrmContentRegistry;
    /**
     * This is a provider rather than the service, so a licensing service instance is fetched on
     * each request in performLicenseRequest.
     */
    private final Provider<PlayReadyLicensingService> mLicensingServiceProvider;
    private final MediaProfiler mMediaProfiler;
    private final LicenseLifecycleReporter mLicenseLifecycleReporter;
    private final AccountManager mAccountManager;
    private final HouseholdSharing mHouseholdSharing;

    /**
     * Test constructor. It takes the account manager and household sharing directly instead of
     * reading their process-wide instances.
     */
    @VisibleForTesting
    PlayReadyDrmSystem(@Nonnull final DrmFramework drmFramework,
                       @Nonnull final ExecutorService executorService,
                       @Nonnull final DrmContentRegistry drmContentRegistry,
                       @Nonnull final Provider<PlayReadyLicensingService> licensingServiceProvider,
                       @Nonnull final MediaProfiler mediaProfiler,
                       @Nonnull final LicenseLifecycleReporter licenseLifecycleReporter,
                       @Nonnull final AccountManager accountManager,
                       @Nonnull final HouseholdSharing householdSharing) {
        mDrmFramework = drmFramework;
        mExecutorService = executorService;
        mDrmContentRegistry = drmContentRegistry;
        mLicensingServiceProvider = licensingServiceProvider;
        mMediaProfiler = mediaProfiler;
        mLicenseLifecycleReporter = licenseLifecycleReporter;
        mAccountManager = accountManager;
        mHouseholdSharing = householdSharing;
    }

    /**
     * Injection constructor. The account manager and household sharing are read from their
     * singletons once, here, at construction.
     */
    @Inject
    public PlayReadyDrmSystem(@Nonnull final DrmFramework drmFramework,
                              @Nonnull final ExecutorService executorService,
                              @Nonnull final DrmContentRegistry drmContentRegistry,
                              @Nonnull final Provider<PlayReadyLicensingService> licensingServiceProvider,
                              @Nonnull final MediaProfiler mediaProfiler,
                              @Nonnull final LicenseLifecycleReporter licenseLifecycleReporter) {
        this(drmFramework, executorService, drmContentRegistry, licensingServiceProvider, mediaProfiler, licenseLifecycleReporter,
                Identity.getInstance().getAccountManager(), HouseholdSharing.getInstance());
    }

    /**
     * Gets a playback license via direct download of a content playback license.
     *
     * @param asin Amazon Standard Identification Number of the title for which a playback license is sought. May not be null/empty.
     * @param drmAssetId A string identifying the asset to be downloaded. May not be null/empty.
     * @param consumptionType Intended use of the content: either streaming or download. May not be null.
     * @param reporter Used to report licensing starts/failures to the log and remote analytics.
     * @throws DrmLicensingException Thrown if a legitimate transient or permanent error prevented us from retrieving
     * the license from the licensing service.
     * @throws IllegalArgumentException if the ASIN or the DRM asset ID is null or empty.
     */
    @Override
    public void acquireLicense(@Nonnull final String asin,
                               @Nonnull final String drmAssetId,
                               @Nonnull final ConsumptionType consumptionType,
                               @Nonnull final LicenseAcquisitionEventReporter reporter) throws DrmLicensingException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(drmAssetId), "Null or empty PlayReady header");
        Preconditions.checkNotNull(consumptionType, "consumption type");
        Preconditions.checkNotNull(reporter, "reporter");

        // Reject DRM asset IDs that don't parse as a PlayReady header.
        final PlayReadyHeader newHeader = PlayReadyHeader.fromBase64(drmAssetId);
        // null means the asset ID does not parse as a header. This fails before the mutex is taken
        // and before any profiler marker starts.
        if (newHeader == null) {
            DLog.error("Given DRM asset ID does not represent a valid PlayReady header object: ", drmAssetId);
            throw new DrmLicensingException(PlayReadyError.DRM_E_CH_INVALID_HEADER);
        }

        final String newKeyIDString = newHeader.getKeyIDAsString();
        DLog.enterf("Obtaining a %s license for ASIN %s (KID %s)", consumptionType, asin, newKeyIDString);

        // Everything from here on, including the network request, runs under the DRM state mutex,
        // so other license operations on this instance wait for it.
        synchronized (mDrmStateMutex) {

            DLog.log("TIMING: Starting to acquire license for ", asin);
            mMediaProfiler.start("rtwGetPlayReadyLicense");

            // Store lookup for the new asset ID. For downloads, the registry check below may force
            // a request even when this finds a license.
            final DrmContentRights currentLicense = getLicenseStatusFromStore(drmAssetId);
            boolean forceEligibilityCheck = false;
            if (consumptionType == ConsumptionType.Download) {
                /*
                 * Force a fresh download if there is no recorded license or if the recorded key ID doesn't match
                 * the new one.
                 */
                final DrmContentRecord storedRecord = mDrmContentRegistry.getLicenseRecord(asin);
                if (storedRecord == null) {
                    DLog.logf("No download license available for ASIN %s", asin);
                    forceEligibilityCheck = true;

                } else {
                    final String storedRecordKeyId = storedRecord.getDrmAssetId();
                    // Compares whole Base64 header strings, ignoring case. Any difference counts
                    // as a change, even if the key IDs in both headers match.
                    if (!drmAssetId.equalsIgnoreCase(storedRecordKeyId)) {
                        final PlayReadyHeader storedHeader = PlayReadyHeader.fromBase64(storedRecordKeyId);
                        // The stored asset ID must parse as a header. Otherwise this throws
                        // NullPointerException while the mutex is held.
                        Preconditions.checkNotNull(storedHeader);
                        final String storedKeyIDString = storedHeader.getKeyIDAsString();
                        DLog.logf("ASIN %s: Removing existing license with KID %s because it doesn't match new "
                                + "KID %s", asin, storedKeyIDString, newKeyIDString);

                        // The old license leaves both the store and the registry before the new
                        // request, so the registry never points at the replaced header.
                        deleteLicenseWithDrmAssetId(asin, storedRecordKeyId);
                        forceEligibilityCheck = true;
                    }
                }
            }

            // A second license is sought only when a store license exists and is not expired. A
            // null license already triggers an ordinary request below.
            final boolean shouldAcquireSecondLicense =
                (currentLicense != null) && !currentLicense.isExpired() && shouldAcquireSecondLicense(asin);

            if ((currentLicense == null) || forceEligibilityCheck || shouldAcquireSecondLicense) {
                // For a fresh acquisition the owner sent is the cached logged-in account ID.
                performLicenseRequest(asin, drmAssetId, consumptionType, reporter, shouldAcquireSecondLicense,
                    mAccountManager.getLoggedInAccountIDFromCache());
            } else {
                DLog.logf("License already available for %s: %s", asin, currentLicense);
            }

            // Downloads are always re-synced here, even when no request was made, so the registry
            // matches the store. The owner is recorded only when the sync yields rights.
            if (consumptionType == ConsumptionType.Download) {
                // Make sure records are consistent.
                final DrmContentRights licenseFromStore = getAndSynchronizeLicense(asin, drmAssetId);
                if (licenseFromStore != null) {
                    mDrmContentRegistry.recordOwner(asin);
                }
            } else {
                if (shouldAcquireSecondLicense) {
                    // Re-read the refreshed license to record its current state; read failures are tolerated.
                    getAndSynchronizeLicense(asin, drmAssetId);
                }
            }

            mMediaProfiler.stop("rtwGetPlayReadyLicense");
        }
    }

    @Override
    public boolean canRefreshLicenses() {
        synchronized (mDrmStateMutex) {
            /*
             * This implementation may not be very useful as the interface only returns a boolean To distinguish if all
             * the licenses can be refreshed or only part of them.
             */
            return mDrmFramework.areDrmClientCallsEnabled();
        }
    }

    /**
     * Determine if a second license must be acquired for this download.
     * @param asin the ASIN to check
     * @return true if a 2nd license must be acquired.
     */
    private boolean shouldAcquireSecondLicense(@Nonnull final String asin) {
        // True only when the registry record is expirable and household sharing denies the
        // logged-in account, given the recorded owners. No record, or a non-expiring license,
        // gives false.
        boolean shouldAcquireSecondLicense = false;

        final DrmContentRecord currentLicense = mDrmContentRegistry.getLicenseRecord(asin);
        if (currentLicense != null && currentLicense.getRights().isExpirable()) {
            final Set<String> allOwners = mDrmContentRegistry.getAllOwnersForAsin(asin);
            final String loggedInAccountId = mAccountManager.getLoggedInAccountIDFromCache();
            final boolean hasRights = mHouseholdSharing.isSharingAllowed(asin, allOwners, loggedInAccountId);
            shouldAcquireSecondLicense = !hasRights;
        }

        return shouldAcquireSecondLicense;
    }

    /**
     * Determine whether we should acquire a second license as part of a license refresh operation.
     * 
     * @param asin the ASIN for whose license might need another 2nd-device license to be acquired
     * @return true if we want to request a 2nd-device license
     */
    private boolean shouldRefreshAsSecondLicense(@Nonnull final String asin) {
        // Unlike shouldAcquireSecondLicense, this ignores the logged-in account and asks only
        // whether the owner group can share. Refreshes send a recorded owner's ID, not the
        // logged-in one.
        boolean shouldRefreshAsSecondLicense = false;

        final DrmContentRecord currentLicense = mDrmContentRegistry.getLicenseRecord(asin);
        if (currentLicense != null && currentLicense.getRights().isExpirable()) {
            final Set<String> allOwners = mDrmContentRegistry.getAllOwnersForAsin(asin);
            shouldRefreshAsSecondLicense = !mHouseholdSharing.canGroupShareContent(asin, allOwners);
        }

        return shouldRefreshAsSecondLicense;
    }

    /**
     * Forces a fresh license download for a given title.
     * Requires a mutex on the entire DRM system.
     *
     * @param asin Amazon Standard Identification Number of title whose license needs refreshing. May not be null/empty.
     * @return the license details after the refresh
     * @throws DrmLicensingException if there was a failure to acquire license.
     */
    @Override
    public DrmContentRights refreshLicense(@Nonnull final String asin) throws DrmLicensingException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        DLog.enterf("Refreshing license for ASIN %s", asin);

        synchronized (mDrmStateMutex) {
            // An empty or absent asset ID means the ASIN has no registry entry. This is reported
            // as an invalid argument before any network call.
            final String drmAssetId = mDrmContentRegistry.getDrmAssetIdentifier(asin);
            if (Strings.isNullOrEmpty(drmAssetId)) {
                final String sb = String.format("ASIN %s not found in DRM content registry", asin);
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_INVALID_ARGUMENT, sb);
            }

            // Throws before any network request if the registry holds no owner for the ASIN.
            final String ownerId = getOwnerIdForAsin(asin);
            performLicenseRequest(asin, drmAssetId, ConsumptionType.Download, DefaultLicenseAcquisitionEventReporter.INSTANCE,
                    shouldRefreshAsSecondLicense(asin), ownerId);

            // Returns null if the store can't be read at this point.
            return getAndSynchronizeLicense(asin, drmAssetId);
        }
    }

    @Override
    public void refreshLicenses(@Nonnull final List<String> asins) throws DrmLicensingException {
        // Always throws UnsupportedOperationException, not DrmLicensingException. Titles must be
        // refreshed one at a time through refreshLicense.
        throw new UnsupportedOperationException("This operation is currently not supported");
    }

    /**
     * Verifies that a license exists in for a given title and re-fetches it if needed.
     *
     * @param asin ASIN to check. May not be null/empty.
     * @return The license found in the license store, or the license re-acquired from the licensing service (may be null).
     * @throws DrmLicensingException if the ASIN isn't in the DRM content registry or the license can't be re-acquired
     */
    @Override
    public DrmContentRights verifyAndRepairLicense(final String asin) throws DrmLicensingException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        DLog.enterf("Verifying license for ASIN %s", asin);

        synchronized (mDrmStateMutex) {
            final String drmAssetId = mDrmContentRegistry.getDrmAssetIdentifier(asin);
            if (Strings.isNullOrEmpty(drmAssetId)) {
                final String sb = String.format("Asin %s not found in DRM content registry", asin);
                throw new DrmLicensingException(PlayReadyError.PLAYREADY_INVALID_ARGUMENT, sb);
            }

            // A store read failure, e.g. while DRM client calls are disabled, propagates as
            // DrmLicensingException instead of triggering a reacquire.
            DrmContentRights license = getLicenseStatusFromStore(drmAssetId);
            if (license == null) {
                final String ownerId = getOwnerIdForAsin(asin);
                DLog.warnf("Missing license for known download %s, reacquiring.", asin);
                performLicenseRequest(asin, drmAssetId, ConsumptionType.Download, DefaultLicenseAcquisitionEventReporter.INSTANCE,
                        shouldRefreshAsSecondLicense(asin), ownerId);
                license = getAndSynchronizeLicense(asin, drmAssetId);
            }

            return license;
        }
    }

    private String getOwnerIdForAsin(@Nonnull final String asin) throws DrmLicensingException {
        final Set<String> ownerSet = mDrmContentRegistry.getAllOwnersForAsin(asin);

        if (ownerSet.isEmpty()) {
            final String sb = String.format("ASIN %s doesn not have an owner in DRM content registry", asin);
            throw new DrmLicensingException(PlayReadyError.AIV_PLAYREADY_DRM_SYSTEM_MISSING_OWNER, sb);
        }

        // With several owners, the one used is whatever the set's iterator returns first.
        final String owner = ownerSet.iterator().next();
        return owner;
    }

    /**
     * Single-title wrapper. The response's error map entry for this ASIN becomes an exception; no
     * entry counts as success.
     */
    private void performLicenseRequest(final String asin,
                                       final String drmAssetIdentifier,
                                       final ConsumptionType consumptionType,
                                       final LicenseAcquisitionEventReporter reporter,
                                       final boolean isSecondLicenseRequest,
                                       final String ownerId) throws DrmLicensingException {
        final PlayReadyContentIdentifier playReadyContentIdentifier =
                PlayReadyContentIdentifier.createUsingAsinAndDrmAssetId(asin, drmAssetIdentifier);
        final PlayReadyLicenseResponse licenseResponse =
                performLicenseRequest(ImmutableList.of(playReadyContentIdentifier),
                        consumptionType, reporter, isSecondLicenseRequest, ownerId);
        final Map<String, PlayReadyError> errorMap = licenseResponse.getErrorMap();
        // The error map is keyed by ASIN, not by asset ID.
        final PlayReadyError playreadyError = errorMap.get(asin);

        if (playreadyError != null) {
            throw new DrmLicensingException(playreadyError);
        }
    }

    /**
     * Requests licenses from the licensing service and hands the response to the DRM framework for storage.
     *
     * @param contentIdentifiers PlayReadyContentIdentifiers for which a playback license is sought.
     * @param consumptionType Intended use of the content: either streaming or download. May not be null.
     * @param reporter Used to report licensing starts/failures to the log and remote analytics.
     * @param isSecondLicenseRequest true if this is a second license request for the asset.
     * @return PlayReadyLicenseResponse object corresponding to the license response received in response to request.
     * @throws DrmLicensingException Thrown if a legitimate transient or permanent error prevented us from retrieving
     * the license from the licensing service.
     */
    private PlayReadyLicenseResponse performLicenseRequest(
            final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers,
            final ConsumptionType consumptionType,
            final LicenseAcquisitionEventReporter reporter,
            final boolean isSecondLicenseRequest,
            final String ownerId)
        throws DrmLicensingException {

        //Set initial note for licensing service and build upon it as we make progress.
        final StringBuilder progressNotes = new StringBuilder();
        // Worked example: a 120 ms service call and 35 ms of processing give the final note
        // "isSecondDownloadRequest=falseCallService=120ms ProcResponse=35ms ".
        final String secondDownloadRequestNote = String.format("isSecondDownloadRequest=%s", isSecondLicenseRequest);
        progressNotes.append(secondDownloadRequestNote);
        reporter.reportLicensingStart(consumptionType == ConsumptionType.Download, secondDownloadRequestNote);

        final Stopwatch timer = Stopwatch.createStarted();
        mMediaProfiler.start(DRM_GET_LICENSE_RESPONSE);
        final PlayReadyLicensingService licensingService = mLicensingServiceProvider.get();
        final PlayReadyLicenseResponse licenseResponse = licensingService.getLicenseResponse(
            contentIdentifiers, consumptionType, isSecondLicenseRequest, ownerId);
        mMediaProfiler.stop(DRM_GET_LICENSE_RESPONSE);

        progressNotes.append("CallService").append("=").append(timer.elapsed(TimeUnit.MILLISECONDS)).append("ms ");

        // A response was received
        if (licenseResponse.getResponseString() != null) {
            for (PlayReadyContentIdentifier contentIdentifier : contentIdentifiers) {
                final String asin = contentIdentifier.getAsin();
                final PlayReadyHeader header = contentIdentifier.getHeader();
                final String drmAssetIdentifier = (header != null) ? header.asBase64() : null;
                // Delete the stale license of content without an error so only the new license remains.
                if (!licenseResponse.getErrorMap().containsKey(asin) && drmAssetIdentifier != null) {
                    // Deletion happens before processLicenseResponse. If storing then fails, these
                    // titles are left with no license, which the catch block below records.
                    deleteLicenseWithDrmAssetId(asin, drmAssetIdentifier);
                }
            }

            // Restarted so that ProcResponse measures only the framework's processing time.
            timer.reset().start();
            mMediaProfiler.start(DRM_PROCESS_LICENSE_RESPONSE);

            // Hand the response to the DRM framework for storage.
            try {
                mDrmFramework.processLicenseResponse(licenseResponse);
            } catch (final DrmLicensingException e) {
                final StringBuilder logBuilder = new StringBuilder("Unable to store license for following asins; they now have no license at all");

                for (final PlayReadyContentIdentifier contentIdentifier : contentIdentifiers) {
                    final String asin = contentIdentifier.getAsin();
                    final PlayReadyHeader header = contentIdentifier.getHeader();
                    final String drmAssetIdentifier = (header != null) ? header.asBase64() : null;
                    logBuilder.append(asin).append(", ");
                    //For Download Requests only
                    if (consumptionType == ConsumptionType.Download) {
                        // Record a missing license so that a later refresh can retry.
                        mDrmContentRegistry.recordLicense(asin, drmAssetIdentifier, DrmContentRights.newMissingLicense());
                        // The owner is recorded too, so refreshLicense and verifyAndRepairLicense
                        // can find one when retrying.
                        mDrmContentRegistry.recordOwner(asin);
                    }
                }
                DLog.warnf(logBuilder.toString());

                // The framework's exception is wrapped together with the timing notes gathered so
                // far.
                throw new DrmLicensingException(e, progressNotes.toString());
            } finally {
                // In finally, so the marker stops on both the stored path and the failed path.
                mMediaProfiler.stop(DRM_PROCESS_LICENSE_RESPONSE);
            }
            progressNotes.append("ProcResponse").append("=").append(timer.elapsed(TimeUnit.MILLISECONDS)).append("ms ");
        }

        // Also reached when no response string came back. In that case nothing was deleted or
        // stored.
        reporter.reportLicensingSuccess(progressNotes.toString());
        return licenseResponse;
    }

    @Override
    public DrmContentRights getLicenseStatus(@Nonnull final String asin,
                                             @Nonnull LicenseQueryManager.LicenseDataFreshness freshness) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        DLog.enterf("ASIN = %s, freshness = %s", asin, freshness);

        synchronized (mDrmStateMutex) {
            final DrmContentRecord record = mDrmContentRegistry.getLicenseRecord(asin);
            DrmContentRights licenseDetails;

            if (record == null) {
                DLog.devf("No record for ASIN %s found in DRM database", asin);
                licenseDetails = null;
            } else {
                // For cached queries, only expiring licenses already marked as expired are re-read from the store.
                if (freshness == LicenseQueryManager.LicenseDataFreshness.CACHED) {
                    licenseDetails = record.getRights();
                    DrmContentRights.LicenseType elt = licenseDetails.getLicenseType();
                    boolean isExpiring = DrmContentRights.LicenseType.EXPIRES_AFTER_FIRST_USE == elt
                        || DrmContentRights.LicenseType.FIXED_PERIOD == elt;

                    if (isExpiring) {
                        licenseDetails = record.getRights();
                        if (licenseDetails.isExpired()) {
                            licenseDetails = getAndSynchronizeLicense(asin, record.getDrmAssetId());
                            // Switched so the log below attributes the result to the license
                            // store.
                            freshness = LicenseQueryManager.LicenseDataFreshness.ACCURATE;
                        }
                    }
                } else {
                    // Any freshness other than CACHED always reads the store and rewrites the
                    // registry record.
                    licenseDetails = getAndSynchronizeLicense(asin, record.getDrmAssetId());
                }

                if (licenseDetails != null) {
                    DLog.devf("ASIN %s: license %s (from %s)", asin, licenseDetails,
                            freshness == LicenseQueryManager.LicenseDataFreshness.CACHED ? "cached data" : "PlayReady license store");
                }
            }

            return licenseDetails;
        }
    }

    /**
     * Gets information about the license for a piece of content. Does not make a request to the PlayReady service for
     * any new or current licensing information. Synchronizes the DRM content registry with the PlayReady license store,
     * which may cause records to be updated or removed. Requires a mutex on the entire DRM system.
     *
     * @param asin Amazon Standard Identification Number of the title for which license details are sought. May not be null/empty.
     * @param drmAssetId A string identifying the asset whose license is sought. May not be null/empty.
     * @return License details (null if we don't have a record for the given drmAssetId or the store couldn't be read)
     */
    private DrmContentRights getAndSynchronizeLicense(@Nonnull final String asin, @Nonnull final String drmAssetId) {
        // The caller must hold mDrmStateMutex, since this both reads the store and writes the
        // registry.
        mMediaProfiler.start(DRM_GET_LICENSE_FROM_STORE);
        final DrmContentRights rights;

        try {
            rights = getLicenseStatusFromStore(drmAssetId);
        } catch (final DrmLicensingException e) {
            // A failed read, e.g. while playback has disabled DRM client calls, returns null and
            // leaves the registry record untouched.
            DLog.dev("Failed to read current license status for ", asin);
            return null;
        } finally {
            mMediaProfiler.stop(DRM_GET_LICENSE_FROM_STORE);
        }

        DrmContentRights adjustedRights = rights;
        // The store has no rights, so fall back to the registry's copy and reconcile it according
        // to its kind.
        if (rights == null) {
            adjustedRights = mDrmContentRegistry.getLicenseRights(asin);
            if (adjustedRights == null) {
                DLog.warnf("No license for ASIN %s was found in either the DRM DB or the actual license store", asin);
            } else if (adjustedRights.isMissing()) {
                // Missing-license markers, written when storing a response failed, are kept so a
                // refresh can retry.
                DLog.warnf("License for %s missing due to prior refresh failure; keeping in DB for future retry", asin);
            } else if (!adjustedRights.isExpirable()) {
                DLog.errorf("Non-expiring license for ASIN %s unexpectedly absent from license store; removing from DB", asin);
                mDrmContentRegistry.forgetLicense(asin);
            } else {
                if (!adjustedRights.isExpired()) {
                    DLog.warnf("License for %s expired according to system clock, Expiry time: %s (might be inaccurate if the system clock is modified by the user)", asin,
                            TimeUnit.SECONDS.toHours(adjustedRights.getExpiryTimeInSeconds()));
                    // An expirable license absent from the store is marked expired in both
                    // branches, then written back below.
                    adjustedRights.setExpired();
                } else {
                    // This scenario involves two DRM state files being out of sync: the DB and the actual PlayReady license store.
                    DLog.logf("Marking %s as expired in the DRM database because no license for it was found in the DRM store", asin);
                    adjustedRights.setExpired();
                }
            }
        }

        // Ensure Download content record is up-to-date for future calls against the DRM content registry.
        if (adjustedRights != null) {
            DLog.logf("ASIN %s license details: %s", asin, adjustedRights);
            // Recorded under the caller's asset ID, so the record tracks the header that was just
            // checked.
            mDrmContentRegistry.recordLicense(asin, drmAssetId, adjustedRights);
        }

        return adjustedRights;
    }

    /**
     * @param drmAssetId A string identifying the asset whose license is sought. Must not be null or empty!
     * @throws DrmLicensingException If the rights can't be read from the DRM framework, e.g. while video is playing.
     * @return Null if asset ID corresponds to an invalid PlayReady header or no rights were returned.
     */
    private DrmContentRights getLicenseStatusFromStore(@Nonnull final String drmAssetId) throws DrmLicensingException {
        DrmContentRights rights = null;
        // An unparsable ID gives null rather than an exception. Only the framework call can throw.
        final PlayReadyHeader header = PlayReadyHeader.fromBase64(drmAssetId);

        if (header == null) {
            DLog.warnf("Invalid PlayReady header \"%s\"", drmAssetId);
        } else {
            DLog.dev("DRM key ID = ", header.getKeyIDAsString());
            final String drmServiceUri = header.getPlayreadyUriFromHeader();
            Map<String, Object> rawRights;

            try {
                // Reads use the URI from getPlayreadyUriFromHeader; deletion uses
                // getPlayreadyUriFromKeyID instead.
                rawRights = mDrmFramework.getRights(drmServiceUri);
            } catch (final DrmLicensingException e) {
                DLog.logf("%s: cannot call DrmFramework.getRights: video may be playing", e);
                // Rethrown so callers can tell "store unreadable" (exception) from "no license"
                // (null).
                throw e;
            }

            if (rawRights == null) {
                DLog.errorf("DrmFramework.getRights(\"%s\") returned null", drmServiceUri);
            } else {
                rights = PlayReadyRightsParser.parse(rawRights);
            }
        }

        return rights;
    }

    /**
     * @param asin Asset's Amazon Standard Identification Number. May not be null/empty.
     * @param playreadyHeader A {@link PlayReadyHeader}. May not be null.
     */
    private void deleteLicenseFromLicenseStore(@Nonnull final String asin, @Nonnull final PlayReadyHeader playreadyHeader) {
        Preconditions.checkNotNull(playreadyHeader, "header");

        DLog.devf("Deleting license for ASIN %s (key ID %s)", asin, playreadyHeader.getKeyIDAsString());
        final String drmServiceUri = playreadyHeader.getPlayreadyUriFromKeyID();

        try {
            mDrmFramework.removeRights(drmServiceUri);
        } catch (final DrmLicensingException e) {
            // Failure is only logged. Callers go on to clear the registry even if the store still
            // holds the license.
            DLog.errorf("%s: cannot call DrmFramework.removeRights(\"%s\")", e, drmServiceUri);
        }
    }

    /**
     * Deletes the license from the PlayReady license store and the DRM content registry.
     * Lock must be held on DRM system prior to calling.
     *
     * @param asin ASIN for title whose license should be deleted
     * @param drmAssetId Base64 representation of the PlayReady header for which a license should be deleted.
     */
    private void deleteLicenseWithDrmAssetId(@Nonnull final String asin, @Nonnull final String drmAssetId) {
        // drmAssetId must parse as a header. An unparsable one makes deleteLicenseFromLicenseStore
        // throw NullPointerException before the registry is touched.
        deleteLicenseFromLicenseStore(asin, PlayReadyHeader.fromBase64(drmAssetId));
        mDrmContentRegistry.forgetLicense(asin);
    }

    /**
     * Asynchronously deletes a specific license from the PlayReady license store and the DRM content registry, if
     * present.
     *
     * @param asin Asset's Amazon Standard Identification Number. May not be null/empty.
     */
    @Override
    public void deleteLicense(@Nonnull final String asin) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        DLog.log("Removing DRM license for ASIN ", asin);

        // Returns at once. The deletion runs later on the executor under the mutex, so a caller
        // may still see the license right after this call.
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mDrmStateMutex) {
                    final String drmAssetIdentifier = mDrmContentRegistry.getDrmAssetIdentifier(asin);
                    if (Strings.isNullOrEmpty(drmAssetIdentifier)) {
                        DLog.warnf("No record for ASIN %s found in DRM database", asin);
                    } else {
                        // The store copy is deleted only when forgetLicense reports that it
                        // removed a registry record.
                        if (mDrmContentRegistry.forgetLicense(asin)) {
                            deleteLicenseFromLicenseStore(asin, PlayReadyHeader.fromBase64(drmAssetIdentifier));
                        }
                    }
                }
            }

        });
    }

    /**
     * Wipes out all of the DRM licenses from both the PlayReady license store and from our internal records. Requires
     * a mutex on the entire DRM system.
     */
    @Override
    public void deleteAllLicenses() {
        DLog.log("Deleting all DRM licenses and clearing PlayReady state");
        synchronized (mDrmStateMutex)
        {
            // The registry is cleared first and unconditionally. A failed store removal is only
            // logged, which can leave store licenses with no registry record.
            mDrmContentRegistry.removeAllEntries();

            final String drmServiceUri = "playready://AllLicenses.playready";
            try {
                DLog.devf("Calling removeRights(%s)", drmServiceUri);
                mDrmFramework.removeRights(drmServiceUri);
            } catch (final DrmLicensingException e) {
                DLog.exception(e, "Unable to delete all licenses from the license store");
            }
        }
    }

    /**
     * Deletes all of the expired licenses from the PlayReady license store. Requires a mutex on the entire DRM system.
     */
    @Override
    public void deleteExpiredLicenses() {
        DLog.log("Deleting expired licenses from PlayReady license store");
        synchronized (mDrmStateMutex) {
            // Only the store is purged. Registry records for expired licenses stay until
            // getAndSynchronizeLicense reconciles them.
            final String drmServiceUri = "playready://AllExpiredLicenses.playready";

            try {
                mDrmFramework.removeRights(drmServiceUri);
            } catch (final DrmLicensingException e) {
                DLog.exception(e, "Unable to delete all expired licenses from the license store");
            }
        }
    }

    @Override
    public void removeLicensesByCustomerId(@Nonnull final String customerId) {
        synchronized (mDrmStateMutex) {
            // A null or empty customer ID is a no-op.
            if (!Strings.isNullOrEmpty(customerId)) {
                final ImmutableList.Builder<String> asinListBuilder = ImmutableList.builder();

                final ImmutableList<PlayReadyContentIdentifier> contentIdsForLicenseDeletion =
                        mDrmContentRegistry.getContentExclusivelyLicensedBy(customerId);

                // Store deletions come first, then the license records, then this customer's owner
                // entries.
                for (final PlayReadyContentIdentifier playReadyContentIdentifier : contentIdsForLicenseDeletion) {
                    deleteLicenseFromLicenseStore(playReadyContentIdentifier.getAsin(), playReadyContentIdentifier.getHeader());
                    asinListBuilder.add(playReadyContentIdentifier.getAsin());
                }

                final ImmutableList<String> asinsToBeDeleted = asinListBuilder.build();
                DLog.logf("asins to be deleted %s", asinsToBeDeleted);
                mDrmContentRegistry.removeLicenseRecords(asinsToBeDeleted);
                mDrmContentRegistry.removeOwnerEntries(customerId);
            }
        }
    }

    @Override
    public void initializePlayback(@Nonnull final String asin) throws DrmLicensingException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");

        // Report consumption of an expiring download license.
        final DrmContentRights currentLicense = mDrmContentRegistry.getLicenseRights(asin);
        // This registry read is done without the mutex. Only an expirable license is reported as a
        // consumed download.
        if (currentLicense != null && currentLicense.isExpirable()) {
            mLicenseLifecycleReporter.consumeDownloadLicense(asin);
        }

        // Block DRM client calls while playback is active; shutdownPlayback re-enables them.
        DLog.log("Disabling PlayReady API calls while playback is active");
        // While calls are disabled, getLicenseStatusFromStore throws, so store-dependent
        // operations fail until shutdownPlayback re-enables them.
        mDrmFramework.disableDrmClientCalls();
    }

    @Override
    public void shutdownPlayback(@Nonnull final String asin, @Nonnull final String encryptionHeader, @Nonnull final ConsumptionType consumptionType) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Null or empty ASIN");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptionHeader), "Null or empty encryption header");

        // Re-enable all the DRM SDK calls.
        DLog.log("Re-enabling PlayReady API calls since playback has finished");
        // Re-enabled before the mutex is taken, so the sync below can read the store.
        mDrmFramework.enableDrmClientCalls();

        synchronized (mDrmStateMutex) {
            if (consumptionType == ConsumptionType.Download)
            {
                // Ensure that the state of the Download record is still current.
                DLog.devf("Updating the license status for ASIN %s", asin);
                // encryptionHeader serves as the asset ID, so it must be the same Base64 header
                // string the registry holds for this ASIN.
                getAndSynchronizeLicense(asin, encryptionHeader);
            }
        }
    }

    /**
     * Deletes the licenses owned exclusively by accounts that are no longer registered, based on the owner records in
     * the DRM content registry.
     */
    @Override
    public void deleteOrphanedLicenses() {
        synchronized (mDrmStateMutex) {
            final Set<String> allOwners = mDrmContentRegistry.getAllOwners();
            final ImmutableSet<String> registeredOwners = mAccountManager.getAllRegisteredAccountsFromCache();
            // Registry owners that have no registered account in the cache.
            final Set<String> unregisteredOwners = Sets.difference(allOwners, registeredOwners);

            if (!unregisteredOwners.isEmpty()) {
                // removeLicensesByCustomerId takes the same mutex again. Java monitors are
                // reentrant, so this does not block.
                for (final String unregisteredOwner : unregisteredOwners) {
                    // Removes licenses only licensed by the unregistered account.
                    removeLicensesByCustomerId(unregisteredOwner);
                }
            }
        }
    }
}
