package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.media.framework.platform.power.CompositePowerManagementLock;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;

import javax.annotation.Nonnull;

/**
 * Factory class for DownloadState objects
 *
 */
public class DownloadStateFactory {
    
    private final DownloadEventListener mDownloadEventObservable;
    private final DBDownloadInfoPersistence mPersistence;
    private final DownloadQueueConfig mConfig;
    private final DownloadContentFetcherPluginExecutorFactory mContentFetcherPluginFactory;
    private final ContentStore mContentStore;
    private final DataConnection mDataConnection;
    private final ContentSessionFactory mContentManager;
    private final PowerManagementLockFactory mLockFactory;
    @Nonnull private final BaseDrmSystem mDrmSystem;
    @Nonnull private final LicenseManager mLicenseManager;
    private final QoSEventManagerFactory mQoSEventManagerFactory;

    /**
     * Not final because the state machine registers itself here after this factory exists. States
     * built before that registration are given a null transition manager.
     */
    private QueueingDownloadStateMachine mTransitionManager;
    
    /**
     * default constructor for an instance of DownloadStateFactory, which is responsible for
     * holding all the required objects necessary to construct DownloadState objects.
     *
     * @param dataConnection The DataConnection watcher for data connection events
     * @param downloadEventObservable    The observable to which DownloadEventListeners can be registered
     * @param persistenceLayer           The persistence layer for saving download state data.
     * @param config                     Config parameters that the downloads should follow.
     * @param contentFetcherPluginFactory The DownloadContentFetcherPluginExecutorFactory used to
     * instantiate content fetcher plugins
     * @param contentManager   The content manager used for Download State Transitions
     * @param contentStore Stores for saving, caching, and retrieving downloaded assets.
     * @param lockFactory factory used to create power management locks
     * @param drmSystem DRM system.
     * @param licenseManager LicenseManager implementation.
     * @param qosEventManagerFactory QoSEventManagerFactory implementation
     */
    public DownloadStateFactory(
                      final DataConnection dataConnection,
                      final DownloadEventListener downloadEventObservable,
                      final DBDownloadInfoPersistence persistenceLayer,
                      final DownloadQueueConfig config,
                      final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                      final ContentSessionFactory contentManager,
                      final ContentStore contentStore,
                      final PowerManagementLockFactory lockFactory,
                      @Nonnull final BaseDrmSystem drmSystem,
                      @Nonnull final LicenseManager licenseManager,
                      @Nonnull final QoSEventManagerFactory qosEventManagerFactory) {
        this.mDownloadEventObservable = downloadEventObservable;
        this.mPersistence = persistenceLayer;
        this.mConfig = config;
        this.mContentFetcherPluginFactory = contentFetcherPluginFactory;
        this.mContentStore = contentStore;
        this.mDataConnection = dataConnection;
        this.mContentManager = contentManager;
        this.mLockFactory = lockFactory;
        this.mDrmSystem = drmSystem;
        this.mLicenseManager = licenseManager;
        this.mQoSEventManagerFactory = qosEventManagerFactory;
    }

    /**
     * Sets the state machine in this factory.
     * @param transitionManager state machine instance to be set
     */
    public void setStateMachine(final QueueingDownloadStateMachine transitionManager) {
        // The QueueingDownloadStateMachine constructor calls this before it starts its worker
        // thread, so states built on that thread always see the machine.
        this.mTransitionManager = transitionManager;
    }

    /**
     * Sets the download manager on the QoS event manager factory.
     * @param downloadManager DownloadQueueManager that this factory is responsible for.
     */
    public void setDownloadManager(@Nonnull final DownloadQueueManager downloadManager) {
        // This factory keeps no reference to the manager. It only passes it on to the QoS factory
        // that downloading states receive.
        this.mQoSEventManagerFactory.setDownloadManager(downloadManager);
    }

    /**
     * Generate a new downloading state object.
     *
     * @param downloadInfo   The DownloadInfo to use for persistence
     * @return the downloading content state object to use as the state transition
     */
    public DownloadState newDownloadingState(final QueueableDownloadInfo downloadInfo) {
        // Each downloading state gets its own handler, wired to this factory and the current state
        // machine.
        final DownloadEventHandler handler = new DownloadEventHandler(mDownloadEventObservable,
                mPersistence, this, mTransitionManager);
        // Each downloading state gets a new composite lock that holds both a CPU wake lock and a
        // Wifi lock. The lock belongs to that state, and lock names are the same for every
        // instance.
        final PowerManagementLockFactory.PowerManagementLock powerLock = new CompositePowerManagementLock(
                mLockFactory.newCpuWakeLock(LockNames.CPU_LOCK_NAME),
                mLockFactory.newWifiLock(LockNames.WIFI_LOCK_NAME));

        final DownloadStateDownloading state = new DownloadStateDownloading(mContentManager, mDataConnection,
                mPersistence, mConfig, mDownloadEventObservable, this,
                mTransitionManager, mContentFetcherPluginFactory, handler, mContentStore,
                powerLock, mDrmSystem, mLicenseManager, mQoSEventManagerFactory);
        // Download info is not a constructor argument, so it is set right after construction and
        // before the state is handed out.
        state.setDownloadInfo(downloadInfo);
        return state;
    }

    /**
     * Generate a new waiting state object, where the content should be waiting in the download
     * queue
     *
     * @param downloadInfo   The DownloadInfo to use for persistence
     * @return a download state object to use as the state transition
     */
    public DownloadState newQueuedState(final QueueableDownloadInfo downloadInfo) {
        // Queued states receive neither the state machine nor the data connection, unlike the
        // downloading and errored states.
        final DownloadStateQueued state = new DownloadStateQueued(this, mDownloadEventObservable, mPersistence,
                mConfig, mContentFetcherPluginFactory, mContentStore, mDrmSystem,
                mLicenseManager);
        state.setDownloadInfo(downloadInfo);
        return state;
    }

    /**
     * Generate a new failure state object, indicating that an error has occurred.
     *
     * @param downloadInfo   The DownloadInfo to use for persistence
     * @param e the exception that caused the error
     * @return the download state object to use as  a state transition
     */
    public DownloadState newErroredState(
            final QueueableDownloadInfo downloadInfo, final ContentException e) {
        final DownloadStateErrored state = new DownloadStateErrored(this,
                mDownloadEventObservable, mPersistence, mTransitionManager,
                mContentFetcherPluginFactory, mConfig, mDataConnection,
                mContentStore, mDrmSystem, mLicenseManager);
        state.setDownloadInfo(downloadInfo);
        // The causing exception is stored on the errored state after its download info has been
        // set.
        state.setException(e);
        return state;
    }

    /**
     * Generate a new download state object, indicating that the download has completed
     * successfully and there is no further work for this state.
     *
     * @param downloadInfo the download info to use for persisting this download state
     * @return the download state object to use as a state transition
     */
    public DownloadState newDownloadedState(final QueueableDownloadInfo downloadInfo) {
        final DownloadStateDownloaded state = new DownloadStateDownloaded(this,
                mDownloadEventObservable, mPersistence, mConfig,
                mContentFetcherPluginFactory, mContentStore, mDrmSystem,
                mLicenseManager);
        state.setDownloadInfo(downloadInfo);
        return state;
    }

    /**
     * Constants for CPU and Wifi lock names used by the downloading state.
     */
    private static class LockNames {
        /**
         * Name of the CPU wake lock.
         */
        public static final String CPU_LOCK_NAME = "DownloadManagerCpuWakeLock";

        /**
         * Name of the Wifi lock.
         */
        public static final String WIFI_LOCK_NAME = "DownloadManagerWifiLock";
    }

}
