package com.amazon.avod.syncservice;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * This service handles all responsibilities for initializing services based on the wireless
 *   traffic for the device. This includes:
 *   <ul>
 *       <li>Setting up the data sync to run at certain points in time</li>
 *       <li>Pause downloads/set progress for playback/downloads on WAN networks based
 *           on user preferences</li>
 *       <li>Pause caching on WAN networks based on user preferences</li>
 *   </ul>
 */
public class NetworkInfoIntentService extends BaseNetworkInfoIntentService {
    
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    
    /**
     * Static lock and token, so the pause state is shared by every instance of this service.
     */
    private static final Object PAUSED_DOWNLOAD_MUTEX = new Object();
    /**
     * Holds what pauseDownloads returned; it must be handed back to resumeDownloads. Null means
     * downloads are not paused by this service.
     */
    private static Object PAUSED_DOWNLOAD_TOKEN = null;

    /**
     * Providers, so each dependency is looked up when a network event is handled, not at
     * injection.
     */
    @Inject Provider<DownloadManager> mDownloadManagerProvider;
    @Inject Provider<VideoCacheManager> mCacheManagerProvider;
    @Inject Provider<UserConfig> mUserConfigProvider;
    @Inject Provider<AccountManager> mAccountManagerProvider;

    public NetworkInfoIntentService() {
        this(DeviceCapabilityConfig.getInstance());
    }

    @VisibleForTesting
    NetworkInfoIntentService(final DeviceCapabilityConfig deviceCapabilityConfig) {
        super(NetworkInfoIntentService.class.getSimpleName());
        mDeviceCapabilityConfig = deviceCapabilityConfig;
    }

    /**
     * Allow for tests to ensure a clean slate as each individual test runs.
     */
    @VisibleForTesting
    public static void resetStaticState() {
        // The static token outlives service instances, so tests clear it between runs.
        PAUSED_DOWNLOAD_TOKEN = null;
    }

    /**
     * Whenever WiFi is available, we should handle resuming downloads (if they were paused
     *   earlier) and re-enable caching. Finally, we also start the sync services.
     */
    @Override
    protected void onWifiConnected() {
        DLog.log("Wifi network available; refreshing download status");
        resumeDownloadsIfPaused();
        // Downloads resume before the syncs start.
        SyncService.startService(getApplicationContext());
        DownloadedLicenseSyncService.startServiceOnWifiConnectIfRequired(getApplicationContext());
        ExpiredRentalDownloadsSyncService.startService(getApplicationContext());
    }

    /**
     * When a WAN connection becomes available, we should check device capability and user
     *   preferences first. If downloading over WAN is allowed, then we resume the downloads.
     *   Otherwise, we'll ensure that everything is paused to prevent data use.
     */
    @Override
    protected void onWanConnected() {
        DLog.log("WAN network available; refreshing download status if we allow downloading over WAN");
        // Both the device and the user setting must allow WAN downloads. Otherwise downloads are
        // paused, not left as they were.
        if (mDeviceCapabilityConfig.supportsWANDownloading() && mUserConfigProvider.get().isMobileVideoEnabled()) {
            resumeDownloadsIfPaused();
        } else {
            pauseDownloadsIfDownloading();
        }
    }

    /**
     * Whenever a WiFi connection isn't available, we'll shut down the sync service
     *   and pause the downloads.
     */
    @Override
    protected void onWifiDisconnected() {
        DLog.log("Wifi network unavailable; stopping sync service");
        pauseDownloadsIfDownloading();
        SyncService.stopService(getApplicationContext());
    }
    
    /**
     * This simply pauses the downloads if they are in progress. It slightly encapsulates the mutex
     *   logic, so slightly smarter synchronization policies can be implemented if performance
     *   isn't acceptable.
     */
    private void pauseDownloadsIfDownloading() {
        final DownloadManager downloadManager = mDownloadManagerProvider.get();

        //Ensure that we're using a Mutual Exclusion pattern to prevent the state from becoming corrupt
        // when switching to/from being paused
        synchronized (PAUSED_DOWNLOAD_MUTEX) {
            // Only the first pause stores a token. Repeated WAN or Wi-Fi-loss events keep it
            // instead of replacing it with a newer one.
            if (PAUSED_DOWNLOAD_TOKEN == null) {
                PAUSED_DOWNLOAD_TOKEN = downloadManager.pauseDownloads();
            }
        }

        // Caching is switched off on every call, even when downloads were already paused.
        mCacheManagerProvider.get().setCachingIsEnabled(false);
    }

    /**
     * This resumes the downloads if and only if they were previously paused by this service;
     *   otherwise it refreshes the download status.
     */
    private void resumeDownloadsIfPaused() {
        final DownloadManager downloadManager = mDownloadManagerProvider.get();

        // Resume downloads, but refresh the download status regardless, so that any downloads which
        // need to change state from PAUSED_WAITING_FOR_NETWORK to some other state still can.
        synchronized (PAUSED_DOWNLOAD_MUTEX) {
            if (PAUSED_DOWNLOAD_TOKEN != null) {
                // Only a token this service obtained is resumed.
                downloadManager.resumeDownloads(PAUSED_DOWNLOAD_TOKEN);
                // Cleared so the next resume without an earlier pause falls through to a status
                // refresh.
                PAUSED_DOWNLOAD_TOKEN = null;
            } else {
                // Downloads paused by other means still get a refresh and can leave the
                // network-wait state.
                downloadManager.refreshDownloadStatus();
            }
        }

        // Resume caching
        mCacheManagerProvider.get().setCachingIsEnabled(true);
    }
}
