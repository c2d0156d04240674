/*
 * Keeps an in-memory map from ASIN to DRM license for downloaded titles, refilled in the
 * background each time the host resumes. On resume any running query task is cancelled, and a new
 * one walks every download and asks the license query manager for an accurate license. On the main
 * thread it then merges the results into the shared map and reports each entry to the listener. On
 * pause the running task is cancelled. get reads the map directly and returns null for an ASIN
 * until a load that found its license has finished.
 */
package com.amazon.avod.licensing;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;

import android.os.AsyncTask;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;

/**
 * Caches the licenses of downloaded assets.
 */
public class ClientDownloadLicenseCache {
    /**
     * Shared with each background task, which writes to it only in onPostExecute. Entries are
     * added or replaced but never removed, so licenses of downloads that are gone stay until this
     * object is discarded.
     */
    private final Map<String, DRMAssetLicense> mLicenseCache = Maps.newHashMap();
    private final ClientDownloadManager mDownloadManager;
    private final LicenseQueryManager mLicenseQueryManager;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    private LicenseInfoCallback mLicenseInfoCallback;
    private QueryAndCacheLicenseInfoTask mQueryLicenseTask = null;

    /**
     * Create a new ClientDownloadLicenseCache.
     */
    @Inject
    public ClientDownloadLicenseCache(final ClientDownloadManager downloadManager, final LicenseQueryManager licenseQueryManager) {
        mDownloadManager = downloadManager;
        mLicenseQueryManager = licenseQueryManager;
        mAsyncTaskExecutor = new AsyncTaskExecutor();
    }

    public DRMAssetLicense get(final String asin) {
        return mLicenseCache.get(asin);
    }

    /**
     * Refreshes the entire client-side download license info.
     */
    @ListensTo(OnResume.class)
    public void refreshLicenseCache(final OnResume onResumeEvent) {
        // If task exists, cancel it for proper cleanup
        cancelLicenseQuery();
        // The listener is captured now, so setLicenseInfoListener must be called before the resume
        // event for this task to report to it. With no listener set, onPostExecute throws once the
        // map holds any entry.
        mQueryLicenseTask = new QueryAndCacheLicenseInfoTask(mDownloadManager, mLicenseQueryManager, mLicenseCache, mLicenseInfoCallback);
        mAsyncTaskExecutor.execute(mQueryLicenseTask);
    }

    /**
     * Ensures that no asynchronous tasks are still running while paused.
     */
    @ListensTo(OnPause.class)
    public void cancelLicenseQueryOnPause(final OnPause onPauseEvent) {
        cancelLicenseQuery();
    }

    private void cancelLicenseQuery() {
        if (mQueryLicenseTask != null) {
            // cancel(true) may interrupt doInBackground. A cancelled AsyncTask skips
            // onPostExecute, so its partial results never reach the shared map.
            mQueryLicenseTask.cancel(true);
        }
    }

    public void setLicenseInfoListener(final LicenseInfoCallback licenseInfoCallback) {
        mLicenseInfoCallback = licenseInfoCallback;
    }

    /**
     * Use this for async background loads of client download info.
     */
    private static final class QueryAndCacheLicenseInfoTask extends AsyncTask<Void, Void, Map<String, DRMAssetLicense>> {
        private final ClientDownloadManager mDownloadManager;
        private final LicenseQueryManager mLicenseQueryManager;
        private final Map<String, DRMAssetLicense> mLicenseCache;
        private final LicenseInfoCallback mCallback;

        public QueryAndCacheLicenseInfoTask(final ClientDownloadManager downloadManager, final LicenseQueryManager licenseQueryManager,
                final Map<String, DRMAssetLicense> licenseCache, final LicenseInfoCallback callback) {
            mDownloadManager = downloadManager;
            mLicenseQueryManager = licenseQueryManager;
            mLicenseCache = licenseCache;
            mCallback = callback;
        }

        @Override
        protected Map<String, DRMAssetLicense> doInBackground(final Void... unused) {
            final Map<String, DRMAssetLicense> licenses = Maps.newHashMap();

            for(final ClientDownloadInfo downloadInfo : mDownloadManager.getAllDownloadInfos()) {
                final String downloadAsin = downloadInfo.getAsin();

                // asset or its license may be null; such downloads are skipped
                final DRMAsset asset = mLicenseQueryManager.getLicenseState(downloadAsin, LicenseQueryManager.LicenseDataFreshness.ACCURATE);
                if (asset != null && asset.getLicense() != null) {
                    licenses.put(downloadAsin, asset.getLicense());
                }
            }

            return licenses;
        }

        @Override
        protected void onPostExecute(final Map<String, DRMAssetLicense> licenses) {
            // Updating the cached license info
            mLicenseCache.putAll(licenses);

            // Inform caller that loaded licenseInfo is available
            for (final String downloadAsin : mLicenseCache.keySet()) {
                // The callback runs for every cached entry, including ones kept from earlier
                // loads, not only those this query returned. For example, a map holding A and B
                // plus a new result for C yields three calls.
                mCallback.onLicenseInfoLoaded(downloadAsin, mLicenseCache.get(downloadAsin));
            }
        }
    }
}
