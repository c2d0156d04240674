package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.view.View;
import android.widget.GridView;

import com.amazon.avod.client.activity.feature.MonitorDownloadJob;
import com.amazon.avod.client.util.ActivityDownloadCallback;
import com.amazon.avod.client.views.grid.GridTileViewController;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.client.views.models.CoverArtWithOverlayViewModel;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadInfoOrdering;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.licensing.ClientDownloadLicenseCache;
import com.amazon.avod.licensing.LicenseInfoCallback;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Base class that can take DRM and download info of grid content.
 *
 * @param <T> Type of list model, see {@link BaseGridActivity}
 */
public abstract class BaseGridWithOverlayActivity<T extends PaginatedListContainer<?>> extends BaseGridActivity<T> {
    /**
     * Full Download Callback for this Activity that only updates at the top level item.
     */
    private final GridUpdateOnDownloadCallback mFullDownloadCallback = new GridUpdateOnDownloadCallback(this);
    /**
     * Holds the activity only weakly, so registering it with the license cache does not keep a
     * finished activity in memory.
     */
    private final GridUpdateOnLicenseInfoCallback mLicenseInfoCallback = new GridUpdateOnLicenseInfoCallback(this);

    @Inject
    protected ClientDownloadManager mDownloadManager;

    @Feature
    @Inject
    MonitorDownloadJob mDownloadJobMonitor;

    @Feature
    @Inject
    ClientDownloadLicenseCache mLicenseCache;

    /**
     * A new executor is created on each start and shut down on each stop, because a shut-down
     * ExecutorService cannot take tasks again.
     */
    private ExecutorService mDownloadInfoExecutor;
    private final ActivityUiExecutor mUiExecutor = new ActivityUiExecutor(this);

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();

        // Both listeners are set on every start. They are not cleared in onStop, so
        // stopped-activity cases are filtered inside the callbacks.
        mDownloadJobMonitor.setOnDownloadJobListener(mFullDownloadCallback);
        mLicenseCache.setLicenseInfoListener(mLicenseInfoCallback);
        // Single thread, so background refreshes run one at a time in submission order.
        mDownloadInfoExecutor = NamedExecutors.newSingleThreadExecutor("DownloadInfoFetcher", Profiler.TRACE_LV_3);
        // Re-enables UI posting after onStop stopped it; the same executor instance is reused
        // across start cycles.
        mUiExecutor.restart();
    }

    @Override
    protected void onStopAfterInject() {
        super.onStopAfterInject();

        mUiExecutor.stop();
        // Already submitted fetches may still finish. New refresh requests are dropped by the
        // isShutdown check in refreshDownloadInfo.
        mDownloadInfoExecutor.shutdown();
    }

    @Override
    protected void onDestroyAfterInject() {
        super.onDestroyAfterInject();

        // The UI executor is only shut down here. onStop merely stops it so onStart can restart
        // it.
        mUiExecutor.shutdown();
    }

    @Override
    protected void setCoverArtDataAt(@Nonnull final CoverArtTitleModel coverArtData, @Nonnull final ImageSizeSpec imageSizeSpec, final int position) {
        //Initialize the ViewModel.
        final CoverArtWithOverlayViewModel coverArtWithOverlayViewModel = new CoverArtWithOverlayViewModel(coverArtData);

        // This lookup runs on the calling thread, unlike refreshDownloadInfo, which moves it to
        // mDownloadInfoExecutor.
        final ImmutableList<ClientDownloadInfo> downloadInfoToUse = getDownloadInfoList(coverArtWithOverlayViewModel);
        // Empty lists are not set, so the new view model keeps its defaults for tiles with no
        // downloads or licenses.
        if (!downloadInfoToUse.isEmpty()) {
            coverArtWithOverlayViewModel.setDownloadInfo(downloadInfoToUse);
        }
        final ImmutableList<DRMAssetLicense> licenseInfoToUse = getLicenseInfoList(coverArtWithOverlayViewModel);
        if (!licenseInfoToUse.isEmpty()) {
            coverArtWithOverlayViewModel.setLicenseInfo(licenseInfoToUse);
        }
        // Update the size
        coverArtWithOverlayViewModel.setSize(imageSizeSpec, getImageResolutionFactor());

        // Every tile model put here is a CoverArtWithOverlayViewModel, which the callbacks rely on
        // when they cast.
        mGridAdapter.put(position, coverArtWithOverlayViewModel);
    }

    /**
     * Retrieves {@link com.amazon.avod.download.ClientDownloadInfo}'s for the given coverArt with overlay view model.
     *
     * @param coverArtModel the coverArtViewModel that needs download info
     * @return The {@link java.util.List} of {@link ClientDownloadInfo}s for the given coverArt view model. This could be empty.
     */
    @Nonnull
    private ImmutableList<ClientDownloadInfo> getDownloadInfoList(@Nonnull final CoverArtViewModel coverArtModel) {
        // Movies yield zero or one entry and seasons yield all downloaded episodes. Any other
        // content type yields an empty list.
        final CoverArtTitleModel coverArtData = coverArtModel.getTitleModel();
        final ImmutableList.Builder<ClientDownloadInfo> downloadInfoListBuilder = ImmutableList.builder();
        final ContentType contentType = coverArtData.getContentType();

        final String asin = coverArtData.getAsin();
        if (ContentType.isMovie(contentType)) {
            ClientDownloadInfo clientDownloadInfo = mDownloadManager.getDownloadInfo(asin);
            if (null != clientDownloadInfo) {
                downloadInfoListBuilder.add(clientDownloadInfo);
            }
        } else if (ContentType.isSeason(contentType)) {
            final ImmutableSet<ClientDownloadInfo> episodeDownloads = mDownloadManager.getDownloadedEpisodesForSeason(asin);

            if (episodeDownloads.size() != 0) {
                //Build a list to send to the view model
                final Ordering<ClientDownloadInfo> episodeOrdering = ClientDownloadInfoOrdering.newStatusOrdering(mDownloadManager.getCurrentDownloadInfo());
                downloadInfoListBuilder.addAll(episodeOrdering.sortedCopy(episodeDownloads));
            }
        }

        return downloadInfoListBuilder.build();
    }

    /**
     * Retrieves {@link com.amazon.avod.drm.DRMAssetLicense}'s for the given coverArt with overlay view model.
     *
     * @param coverArtModel the coverArtViewModel that needs license info
     * @return The {@link java.util.List} of {@link DRMAssetLicense}s for the given coverArt view model. This could be empty.
     */
    @Nonnull
    private ImmutableList<DRMAssetLicense> getLicenseInfoList(@Nonnull final CoverArtViewModel coverArtModel) {
        final CoverArtTitleModel coverArtData = coverArtModel.getTitleModel();
        final ImmutableList.Builder<DRMAssetLicense> licenseInfoListBuilder = ImmutableList.builder();
        final ContentType contentType = coverArtData.getContentType();

        final String asin = coverArtData.getAsin();
        if (ContentType.isMovie(contentType)) {
            final DRMAssetLicense licenseRecord = mLicenseCache.get(asin);
            // In case of an episode, you look up using the episode id. but in case of a movie, we look up with the asin in the title model.
            if (null != licenseRecord) {
                licenseInfoListBuilder.add(licenseRecord);
            }
        } else if (ContentType.isSeason(contentType)) {
            // Season licenses are looked up per downloaded episode, so an episode with a license
            // but no download record adds nothing. They are not status-sorted and follow set
            // iteration order.
            final ImmutableSet<ClientDownloadInfo> episodeDownloads = mDownloadManager.getDownloadedEpisodesForSeason(asin);
            if (episodeDownloads.size() != 0) {
                for (final ClientDownloadInfo downloadInfo : episodeDownloads) {
                    final DRMAssetLicense licenseRecord = mLicenseCache.get(downloadInfo.getAsin());
                    if (null != licenseRecord) {
                        licenseInfoListBuilder.add(licenseRecord);
                    }
                }
            }
        }

        return licenseInfoListBuilder.build();
    }

    /**
     * Checks if the given asin is the right fior the GridTileViewController we are using.
     *
     * @param downloadAsin          the Asin of the download which is updated.
     * @param tileViewController    the viewModel that contains information on the current coverart view.
     * @return                      true if the download is related to this grid tile, false if not.
     */
    private boolean downloadMatchesGridTile(final String downloadAsin, final CoverArtViewModel tileViewController) {
        // Movie tiles match on their own asin, ignoring case. Season tiles match when the
        // download's library item belongs to that season. A season tile never matches an asin that
        // the download manager does not know.
        boolean downloadMatchesViewModel = false;
        final CoverArtTitleModel coverArtData = tileViewController.getTitleModel();
        final ContentType contentType = coverArtData.getContentType();

        final String viewModelAsin = coverArtData.getAsin();
        if (ContentType.isMovie(contentType)) {
            downloadMatchesViewModel = downloadAsin.equalsIgnoreCase(viewModelAsin);
        } else if (ContentType.isSeason(contentType)) {
            final ClientDownloadInfo clientDownloadInfo = mDownloadManager.getDownloadInfo(downloadAsin);
            if (null != clientDownloadInfo) {
                final LibraryItem itemInfo = clientDownloadInfo.getLibraryItem();
                // nullToEmpty keeps equalsIgnoreCase from being called on null when the item has
                // no season asin.
                downloadMatchesViewModel = Strings.nullToEmpty(itemInfo.getSeasonAsin()).equalsIgnoreCase(viewModelAsin);
            }
        }
        return downloadMatchesViewModel;
    }

    /**
     * Refreshes the {@link GridTileViewController} provided to represent the current {@link com.amazon.avod.download.ClientDownloadInfo} inside the given coverArt view model.
     *
     * @param viewController the GridTileViewController to refresh
     * @param coverArtModel the coverArtModel which holds the current ClientDownloadInfo
     */
    private void refreshDownloadInfo(@Nonnull final GridTileViewController viewController, @Nonnull final CoverArtWithOverlayViewModel coverArtModel) {
        // Called after onStop, submit on the shut-down executor would be rejected, so the request
        // is logged and skipped.
        if (mDownloadInfoExecutor.isShutdown()) {
            DLog.warn("Ignoring download info update request with no set upDownloadInfoExecutor");
            return;
        }
        // Refresh download information in the background
        mDownloadInfoExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The download manager query runs on the background thread. The model and view are
                // only touched in the UI-thread runnable below.
                final ImmutableList<ClientDownloadInfo> downloadInfoToUse = getDownloadInfoList(coverArtModel);
                // Submit the result on the UI thread
                mUiExecutor.execute(new ProfiledRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Update the list if there is download info or clear downloads if there is no info.
                        if (downloadInfoToUse.isEmpty()) {
                            // Clearing rather than skipping removes overlays for downloads that no
                            // longer exist.
                            coverArtModel.clearDownloadInfo();
                        } else {
                            coverArtModel.setDownloadInfo(downloadInfoToUse);
                        }
                        // Update the view controller
                        viewController.updateToViewModel(mDataConnection, Optional.of(coverArtModel));
                    }
                }, Profiler.TraceLevel.DEBUG, "GridWithOverlay:RefreshDownloadInfo"));
            }
        });
    }

    /**
     * Refreshes the {@link GridTileViewController} provided to represent the current {@link com.amazon.avod.drm.DRMAssetLicense}s inside the given coverArt view model.
     * The method does not create a thread to handle refresh for license info
     *
     * @param viewController the GridTileViewController to refresh
     * @param coverArtModel the coverArtModel which holds the current license info
     */
    private void refreshLicenseInfo(@Nonnull final GridTileViewController viewController, @Nonnull final CoverArtWithOverlayViewModel coverArtModel) {
        // Runs synchronously on the caller's thread, including the download manager and license
        // cache lookups.
        final ImmutableList<DRMAssetLicense> licenseInfoToUse = getLicenseInfoList(coverArtModel);
        // Update the list if there are license info or clear licenses if there is no info.
        if (licenseInfoToUse.isEmpty()) {
            coverArtModel.clearLicenseInfo();
        } else {
            coverArtModel.setLicenseInfo(licenseInfoToUse);
        }
        viewController.updateToViewModel(mDataConnection,  Optional.of(coverArtModel));
    }

    /**
     * Gets the GridView object used for this activity. Used to find the correct GridTileViewController associated with the DownloadInfo to update.
     *
     * @return The GridView object
     */
    protected GridView getGridView() {
        return mGridView;
    }

    /**
     * Updates the download status inside the Child that should be separated out by each Activity that is overriding the this Activity.
     *
     * @param downloadAsin Refers to a asin for the download that we are updating
     * @param downloadStatus The new status of to use for refreshing.
     */
    public abstract void updateDownloadStatus(final String downloadAsin, final DownloadStatus downloadStatus);

    /**
     * Callback on License Info from {@link BaseGridWithOverlayActivity#mLicenseCache}. License info callbacks will refresh those items in the Grid that is linked to the
     * given license info asin by updating the {@link CoverArtWithOverlayViewModel} with the given license and refreshing just that item of the {@link android.widget.GridView}.
     */
    private static final class GridUpdateOnLicenseInfoCallback implements LicenseInfoCallback {
        /**
         * A weak reference lets the activity be collected while the license cache still holds this
         * listener; get() then returns null.
         */
        private final Reference<BaseGridWithOverlayActivity<?>> mActivityRef;

        public GridUpdateOnLicenseInfoCallback(@Nonnull final BaseGridWithOverlayActivity<?> activity) {
            mActivityRef = new WeakReference<BaseGridWithOverlayActivity<?>>(activity);
        }

        @Override
        public void onLicenseInfoLoaded(final String licenseAsin, final DRMAssetLicense drmAssetLicense) {
            if (null == licenseAsin || null == drmAssetLicense) {
                return;
            }
            final BaseGridWithOverlayActivity<?> activity = mActivityRef.get();
            if (null == activity) {
                return;
            }
            // Updates for background activities are dropped. Their tiles pick up current licenses
            // when rebound through setCoverArtDataAt.
            if (!ActivityUtils.isActivityInForeground(activity)) {
                return;
            }

            final GridView gridView = activity.getGridView();
            // Only attached child views are scanned, so off-screen tiles are not refreshed here.
            final int itemCount = gridView.getChildCount();
            GridTileViewController viewController;
            View tmpView;
            for (int i = 0; i < itemCount; i++) {
                tmpView = gridView.getChildAt(i);
                // Retrieves the viewController from the tag of the gridItem
                viewController = GridTileViewController.getViewController(tmpView);
                if (viewController.getViewModel().isPresent()) {
                    // The cast is valid only because setCoverArtDataAt puts
                    // CoverArtWithOverlayViewModel into every position.
                    final CoverArtWithOverlayViewModel coverArtModel = (CoverArtWithOverlayViewModel) viewController.getViewModel().get();
                    if (activity.downloadMatchesGridTile(licenseAsin, coverArtModel)) {
                        activity.refreshLicenseInfo(viewController, coverArtModel);
                        // Stops at the first matching tile, so at most one tile is refreshed per
                        // license event.
                        return;
                    }
                }
            }
        }

    }

    /**
     * Callback on Full Download Progress. Progress callbacks will refresh those items in the Grid that is linked to the given item asin. The Download callbacks will update
     * the {@link com.amazon.avod.client.views.models.CoverArtWithOverlayViewModel} with the given progress/status and refresh just that item of the {@link android.widget.GridView}.
     */
    private static final class GridUpdateOnDownloadCallback extends ActivityDownloadCallback<BaseGridWithOverlayActivity<?>> {
        public GridUpdateOnDownloadCallback(@Nonnull final BaseGridWithOverlayActivity<?> activity) {
            super(activity);
        }

        /**
         * Updates when the download progress changes on the views that contain the asin.
         */
        @Override
        public void onDownloadProgressChangedOnUI(@Nonnull final BaseGridWithOverlayActivity<?> activity, @Nonnull final String downloadAsin, final float percentDownloaded, final long bytesDownloaded) {
            final GridView gridView = activity.getGridView();
            final int itemCount = gridView.getChildCount();
            GridTileViewController viewController;
            View tmpView;
            for (int i = 0; i < itemCount; i++) {
                tmpView = gridView.getChildAt(i);
                // Retrieves the viewController from the tag of the gridItem
                viewController = GridTileViewController.getViewController(tmpView);
                if (viewController.getViewModel().isPresent()) {
                    final CoverArtWithOverlayViewModel coverArtModel = (CoverArtWithOverlayViewModel) viewController.getViewModel().get();
                    if (activity.downloadMatchesGridTile(downloadAsin, coverArtModel)) {
                        activity.refreshDownloadInfo(viewController, coverArtModel);
                        return;
                    }
                }
            }
        }

        @Override
        public void onDownloadStatusChangedOnUI(@Nonnull final BaseGridWithOverlayActivity<?> activity, @Nonnull final String downloadAsin, @Nonnull final DownloadStatus newStatus) {
            final GridView gridView = activity.getGridView();
            final int itemCount = gridView.getChildCount();
            GridTileViewController viewController;
            View tmpView;
            for (int i = 0; i < itemCount; i++) {
                tmpView = gridView.getChildAt(i);
                // Retrieves the viewController from the tag of the gridItem
                viewController = GridTileViewController.getViewController(tmpView);
                if (viewController.getViewModel().isPresent()) {
                    final CoverArtWithOverlayViewModel coverArtModel = (CoverArtWithOverlayViewModel) viewController.getViewModel().get();
                    if (activity.downloadMatchesGridTile(downloadAsin, coverArtModel)) {
                        activity.refreshDownloadInfo(viewController, coverArtModel);
                        // This runs right after the refresh was queued, so the background fetch
                        // for the tile may not have finished yet.
                        activity.updateDownloadStatus(downloadAsin, newStatus);
                        return;
                    }
                }
            }
        }
    }
}
