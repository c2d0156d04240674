package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.licensing.LicenseQueryException;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.util.DLog;

import javax.inject.Inject;

/**
 * This service is responsible for syncing download licenses in the background to
 * ensure they are up to date.
 */
public class DownloadedLicenseSyncService extends AsyncDependencyInjectingService {

    /**
     * Intent extra key to indicate that the sync should be performed even
     * it has not reached the polling interval threshold.
     */
    private static final String SHOULD_FORCE_SYNC_KEY = "forceSync";

    /**
     * Set to false if DownloadedLicenseSyncService should only be performed if the polling
     * interval threshold has been reached.
     */
    public static final boolean SHOULD_FORCE_SYNC = true;

    /**
     * The name of the background service.
     */
    private static final String SERVICE_NAME = "AIV.DownloadedLicenseSyncService";

    /**
     * The key for sync time for subscription downloads.
     */
    private static final String LAST_LICENSE_SYNC_TIME_KEY = "LastLicenseSyncMillis";

    /**
     * The default value for the last license sync time if it is unset.
     */
    private static final int LAST_LICENSE_SYNC_TIME_UNSET = -1;

    @Inject
    ClientDownloadManager mClientDownloadManager;

    @Inject
    LicenseQueryManager mLicenseQueryManager;

    /**
     * Constructor.
     */
    public DownloadedLicenseSyncService() {
        super(SERVICE_NAME);
    }

    /**
     * Starts the DownloadedLicenseSyncService service.
     *
     * @param context The application context.
     * @param shouldForceSync Whether the DownloadedLicenseSyncService should be forcibly performed.
     */
    public static void startService(final Context context, final boolean shouldForceSync) {
        final Intent intent = new Intent(context, DownloadedLicenseSyncService.class);
        intent.putExtra(SHOULD_FORCE_SYNC_KEY, shouldForceSync);
        context.startService(intent);
    }

    /**
     * Starts the DownloadedLicenseSyncService service if required upon wifi connect.
     *
     * @param context The application context.
     */
    public static void startServiceOnWifiConnectIfRequired(final Context context) {
        // A never-synced device reads -1, so the elapsed time is about the current epoch time in
        // milliseconds and exceeds any smaller TTL. For example, a last sync at 1,000 and a TTL of
        // 500 at time 1,600 gives 600, so the service starts.
        final long elapsedTimeSinceLastSync = System.currentTimeMillis() - getLastSyncTime(context);
        if (elapsedTimeSinceLastSync > SyncServiceConfig.getInstance().getSubscriptionDownloadLicenseSyncWifiConnectTTL()) {
            final Intent intent = new Intent(context, DownloadedLicenseSyncService.class);
            // Forced, because the wifi-connect TTL has already been checked; the regular TTL check
            // in onHandleIntentAfterInject is then skipped.
            intent.putExtra(SHOULD_FORCE_SYNC_KEY, SHOULD_FORCE_SYNC);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        // A missing extra means an unforced sync.
        final boolean shouldForceSync = intent.getBooleanExtra(SHOULD_FORCE_SYNC_KEY, false);

        if (!shouldForceSync) {
            final long elapsedTimeSinceLastSync = System.currentTimeMillis() - getLastSyncTime(getApplicationContext());
            // The elapsed time must exceed the TTL. An equal value skips, and so does a negative
            // one caused by the clock moving backwards.
            if (elapsedTimeSinceLastSync <= SyncServiceConfig.getInstance().getSubscriptionDownloadLicenseSyncTTL()) {
                DLog.log("skipping DownloadedLicenseSyncService since TTL has not yet expired");
                return;
            }
        }

        // Returning here leaves the last sync time unchanged, so the next start tries again.
        if (!mLicenseQueryManager.canRefreshLicenses()) {
            DLog.log("skipping DownloadedLicenseSyncService since licenses cannot be refreshed");
            return;
        }

        DLog.log("starting DownloadedLicenseSyncService");
        int numOfRefreshLicenseCalls = 0;
        int numOfFailedRefreshLicenseCalls = 0;
        for (final ClientDownloadInfo clientDownloadInfo : mClientDownloadManager.getAllDownloadInfos()) {
            final String asin = clientDownloadInfo.getAsin();
            // Only subscription items are refreshed, but every download is verified and repaired,
            // even after its refresh failed.
            if (clientDownloadInfo.getLibraryItem().isSubscription()) {
                numOfRefreshLicenseCalls++;
                try {
                    mLicenseQueryManager.refreshLicense(asin);
                } catch (final LicenseQueryException ex) {
                    DLog.warnf("License refresh failed with error %s.", ex.getErrorCode());
                    numOfFailedRefreshLicenseCalls++;
                }
            }

            try {
                mLicenseQueryManager.verifyAndRepairLicense(asin);
            } catch (final LicenseQueryException ex) {
                DLog.warnf("License verify failed with error %s.", ex.getErrorCode());
            }
        }

        // At most one metric per run: Success only when every refresh succeeded, Failure once for
        // any failures, and none when no subscription downloads exist.
        if (numOfRefreshLicenseCalls > 0) {
            if (0 == numOfFailedRefreshLicenseCalls) {
                Profiler.reportCounterMetric(new SimpleCounterMetric("RefreshLicense-Success"));
            } else {
                Profiler.reportCounterMetric(new SimpleCounterMetric("RefreshLicense-Failure"));
            }
        }

        // The sync time is recorded even when some refreshes failed, so those items wait for the
        // next TTL. A runtime exception skips this step.
        onSyncComplete();
    }

    private void onSyncComplete() {
        DLog.log("completed DownloadedLicenseSyncService");
        updateLastSyncTime();
    }

    /**
     * Returns -1 when no sync has been recorded.
     */
    private static long getLastSyncTime(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(LAST_LICENSE_SYNC_TIME_KEY, LAST_LICENSE_SYNC_TIME_UNSET);
    }

    private void updateLastSyncTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_LICENSE_SYNC_TIME_KEY, System.currentTimeMillis());
        // apply writes to disk asynchronously, so the service can finish without waiting on
        // storage.
        editor.apply();
    }
}
