/*
 * Removes downloaded titles whose rental license has expired or whose Prime offer has ended, then
 * tells the user. Between OnStart and OnStop it is registered with the DownloadLoader. Each
 * downloads-loaded notification starts a background DownloadDeleteTask that checks every download,
 * deletes those that qualify and collects their titles. Back on the UI thread, the task passes the
 * titles to the optional LicenseExpiredCallback and to QueryExpiredContentHelper, which shows a
 * warning in the activity saved at OnCreate. The activity is held weakly and read only when the
 * task finishes, so it may be null by then.
 */
package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.os.AsyncTask;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * Deletes expired content when we have a DownloadsLoadedEvent
 */
public class DeleteExpiredContent implements DownloadsLoadedListener {

    /** Used to look up the license state of downloads.*/
    private final LicenseQueryManager mLicenseQueryManager;

    /** Used to get and remove downloads */
    private final ClientDownloadManager mDownloadManager;

    /** Used to perform background actions. */
    private final AsyncTaskExecutor mAsyncTaskExecutor;

    /** Warns the user about expired content */
    private final QueryExpiredContentHelper mQueryExpiredContentHelper;

    /** Notifies this class when downloads are loaded */
    private final DownloadLoader mDownloadLoader;

    /** Call back to view to notify activity of expired content*/
    private LicenseExpiredCallback mExpiredContentCallback = null;

    /** The activity content used to display dialogs. */
    private WeakReference<Activity> mActivityContext;

    /**
     * Parameterized Constructor for testing.
     */
    @VisibleForTesting
    public DeleteExpiredContent(final QueryExpiredContentHelper dataHelper,
                                    final LicenseQueryManager licenseQueryManager,
                                    final DownloadLoader downloadLoader,
                                    final AsyncTaskExecutor asyncTaskExecutor,
                                    final ClientDownloadManager downloadManager) {
        // Null dependencies fail here with a NullPointerException instead of later inside the
        // background task.
        mQueryExpiredContentHelper = Preconditions.checkNotNull(dataHelper);
        mDownloadLoader = Preconditions.checkNotNull(downloadLoader);
        mLicenseQueryManager = Preconditions.checkNotNull(licenseQueryManager);
        mAsyncTaskExecutor = Preconditions.checkNotNull(asyncTaskExecutor);
        mDownloadManager = Preconditions.checkNotNull(downloadManager);
        // An empty reference lets a task started before OnCreate read a null activity instead of
        // dereferencing a null reference.
        mActivityContext = new WeakReference<>(null);
    }

    /**
     * Default constructor for injection
     */
    @Inject
    public DeleteExpiredContent(final DialogsFactory dialogFactory,
                                    final LicenseQueryManager licenseQueryManager,
                                    final DownloadLoader downloadLoader,
                                    final ClientDownloadManager downloadManager) {
        this(new QueryExpiredContentHelper(dialogFactory), licenseQueryManager, downloadLoader,
                new AsyncTaskExecutor(), downloadManager);
    }

    /**
     * {@inheritDoc}
     * Delete the expired videos from the download table.
     */
    @Override
    public void onDownloadsLoaded() {
        // The task captures the current callback and weak reference. A later setter call or
        // OnCreate replaces the fields but not what a running task holds.
        DownloadDeleteTask deletionTask = new DownloadDeleteTask(mLicenseQueryManager, mDownloadManager, mQueryExpiredContentHelper,
                mActivityContext, mExpiredContentCallback);
        mAsyncTaskExecutor.execute(deletionTask, new Void[0]);
    }

    /**
     * Sets the callback that is notified when downloaded content expires.
     */
    public void onDeleteExpiredContentNotifyCallback(final LicenseExpiredCallback callback) {
        // Null is allowed; the task skips the callback when it is null.
        mExpiredContentCallback = callback;
    }

    /**
     * Saves off the context for the Android activity that Dagger is tied to. Used to display the dialog.
     */
    @ListensTo(OnCreate.class)
    public void saveContext(final LifecycleEvent lifeCycleEvent) {
        // A weak reference does not keep the activity alive for the background task.
        mActivityContext = new WeakReference<>(lifeCycleEvent.getTargetActivity());
    }


    /**
     * Registers with the DownloadLoader for downloads loaded notifications.
     */
    @ListensTo(OnStart.class)
    public void enableDownloadRefreshStatus(final LifecycleEvent lifeCycleEvent) {
        // Only loads that happen between OnStart and OnStop trigger deletion, because OnStop
        // removes this listener.
        mDownloadLoader.registerListener(this);
    }

    /**
     * Unregisters from the DownloadLoader's downloads loaded notifications.
     */
    @ListensTo(OnStop.class)
    public void disableDownloadRefreshStatus(final LifecycleEvent lifeCycleEvent) {
        mDownloadLoader.removeListener(this);
    }

    /**
     * Helper class to perform the actual deletion.
     */
    private static final class DownloadDeleteTask extends AsyncTask<Void, Void, List<String>> {

        /**
         * Each task is a new instance, so the title list starts empty for every run.
         */
        private final List<String> mExpiredLibraryTitles = Lists.newLinkedList();
        private final LicenseQueryManager mLicenseQueryManager;
        private final ClientDownloadManager mDownloadManager;
        private final QueryExpiredContentHelper mQueryExpiredContentHelper;
        private final WeakReference<Activity> mActivityContext;
        private final LicenseExpiredCallback mCallback;

        public DownloadDeleteTask(final LicenseQueryManager licenseQueryManager, final ClientDownloadManager downloadManager,
                                  final QueryExpiredContentHelper queryExpiredContentHelper, final WeakReference<Activity> activityContext,
                                  final LicenseExpiredCallback licenseExpiredCallback) {
            mLicenseQueryManager = licenseQueryManager;
            mDownloadManager = downloadManager;
            mQueryExpiredContentHelper = queryExpiredContentHelper;
            mActivityContext = activityContext;
            mCallback = licenseExpiredCallback;
        }

        @Override
        protected List<String> doInBackground(final Void... params) {
            // Runs off the UI thread; license lookups and removals happen here.
            final List<ClientDownloadInfo> downloads = mDownloadManager.getAllDownloadInfos();

            for (ClientDownloadInfo download : downloads) {
                final DRMAsset asset = mLicenseQueryManager.getLicenseState(download.getAsin());
                final LibraryItem libraryItem = download.getLibraryItem();
                // Example with a Prime offer ending at 1000: an expired Prime download is kept at
                // time 900 but removed at 1000. An expired non-Prime download is always removed. A
                // Prime download without an expired license is removed once the offer end is at or
                // before now.
                if (asset.getLicense() != null
                        && asset.getLicense().isExpired()) {
                    final String expiredAsin = download.getAsin();
                    DLog.logf("Rental of ASIN %s has expired", expiredAsin);

                    // Prime downloads are kept while the Prime offer is still running.
                    if (isPrimeDownload(download, libraryItem)) {
                        // A strict comparison, so an offer ending exactly now counts as ended,
                        // matching the check in the non-expired branch.
                        if (libraryItem.getPrimeOfferEnd() > System.currentTimeMillis()) {
                            continue;
                        }
                    }
                    removeDownload(download, libraryItem);
                } else if (isPrimeDownload(download, libraryItem)) {
                    if (libraryItem.getPrimeOfferEnd() <= System.currentTimeMillis()) {
                        removeDownload(download, libraryItem);
                    }
                }
            }
            return mExpiredLibraryTitles;
        }

        private void removeDownload(ClientDownloadInfo download, LibraryItem libraryItem) {
            // The title is recorded before removal, and the removal result is not checked.
            mExpiredLibraryTitles.add(libraryItem.getTitle());
            DLog.logf("Deleting download %s", download.getAsin());
            mDownloadManager.removeDownload(download.getAsin());
        }

        private boolean isPrimeDownload(ClientDownloadInfo download, LibraryItem libraryItem) {
            // All three must hold, including that the download's ASIN is the ASIN the Prime offer
            // covers.
            return libraryItem.isPrimeDownload()
                    && libraryItem.isSubscription()
                    && download.getAsin().equals(libraryItem.getPrimeOfferAsin());
        }

        @Override
        protected void onPostExecute(List<String> expiredLibraryTitles) {
            // With nothing removed, neither the callback nor the dialog is triggered.
            if (expiredLibraryTitles.size() != 0) {
                DLog.logf("Found %s expired rentals among the %s items in the download DB",
                        expiredLibraryTitles.size(), mDownloadManager.getAllDownloadInfos().size());
                if (mCallback != null) {
                    mCallback.onLicensesExpired(expiredLibraryTitles);
                }
                // The activity may have been collected, in which case null is passed to the
                // helper.
                mQueryExpiredContentHelper.warnAboutExpiredAssets(mActivityContext.get(), expiredLibraryTitles, R.string.ref_prime_downloaded_item_removed_dlg_cancel);
            }
        }
    }

    /**
     * Notified when expired downloads have been removed.
     */
    public interface LicenseExpiredCallback {
        /**
         * Callback used to inform the calling activities that expired downloads were removed
         * @param expiredLibraryTitles the titles of the removed downloads.
         */
        void onLicensesExpired(List<String> expiredLibraryTitles);
    }
}
