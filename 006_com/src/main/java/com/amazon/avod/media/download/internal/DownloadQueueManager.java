/*
 * Tracks every download in a concurrent map keyed by ASIN, saves its info through a database
 * layer, and gives each download's state object to a queueing state machine that decides which one
 * is downloading. The public constructor chains through two private ones that build the
 * collaborators, and ends in the test constructor, which calls reload(true). reload runs on the
 * executor: it saves the in-memory info, reloads rows from disk, rebuilds a state for each row by
 * its stored status, may resume the current download, then notifies load listeners. Queue, remove
 * and activate calls update the map and the state machine together under the mAllDownloads lock. A
 * download may run only while the enabled flag is set and no pause token is outstanding.
 */
package com.amazon.avod.media.download.internal;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.media.download.internal.state.DownloadState;
import com.amazon.avod.media.download.internal.state.DownloadStateDownloading;
import com.amazon.avod.media.download.internal.state.DownloadStateFactory;
import com.amazon.avod.media.download.internal.state.QueueingDownloadStateMachine;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.util.TokenVendor;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Main class for the backend of the download system.
 *
 * <p>
 * Keeps track of all known downloads, persists them and drives them through a
 * {@link QueueingDownloadStateMachine}, honoring {@link DownloadEnabledStatus} and pause tokens.
 * </p>
 */
@Singleton
public class DownloadQueueManager
    implements DownloadManager, DownloadLoader
{
    /**
     * All known downloads, keyed by ASIN.
     */
    private final Map<String, QueueableDownloadInfo> mAllDownloads;
    private final DBDownloadInfoPersistence mPersistence;
    private final QueueingDownloadStateMachine mDownloadStateMachine;
    private final DownloadEventListener mDownloadEventObservable;
    private final DownloadContentFetcherPluginExecutorFactory mPluginExecutorFactory;
    private final DownloadStateFactory mDownloadStateFactory;
    private final DataConnection mDataConnection;
    private final ExecutorService mDownloadExecutorService;
    private final ContentStore mContentStorage;
    private final DownloadEnabledStatus mDownloadEnabledStatus;
    private final Provider<LicenseManager> mLicenseManagerProvider;
    /**
     * Each pauseDownloads call vends one token, and canDownloadNow stays false until every vended
     * token has been released.
     */
    private final TokenVendor<Object> mPauseTokenVendor;
    /**
     * Set true on the caller's thread in reload and set back to false at the end of the executor
     * task; registerListener reads it to decide whether to notify at once.
     */
    private boolean mReloadingDownloadsFromDisk;
    /**
     * Guarded by its own monitor, not by this or mAllDownloads; reload copies it before calling
     * listeners, so callbacks run outside that lock.
     */
    private final LinkedList<DownloadsLoadedListener> mDownloadsLoadedListeners = Lists.newLinkedList();

    /**
     * Builds the plugin executor factory, an event listener on the same executor, and database
     * persistence from the context and DownloadQueueConfig.INSTANCE, then delegates.
     */
    @Inject
    public DownloadQueueManager(@Nonnull final Context context,
                                @Nonnull final ContentSessionFactory contentManager,
                                @Nonnull final DataConnection dataConnection,
                                @Nonnull final ExecutorService executorService,
                                @Nonnull final ContentStore contentStorage,
                                @Nonnull final PowerManagementLockFactory lockFactory,
                                @Nonnull final Provider<BaseDrmSystem> drmSystemProvider,
                                @Nonnull final Provider<LicenseManager> licenseManagerProvider,
                                @Nonnull final QoSEventManagerFactory qosEventManagerFactory) {
        this(context,
                new DownloadContentFetcherPluginExecutorFactory(),
                contentManager,
                dataConnection,
                new DownloadEventListener(executorService),
                executorService,
                contentStorage,
                lockFactory,
                DownloadQueueConfig.INSTANCE,
                new DBDownloadInfoPersistence(context, DownloadQueueConfig.INSTANCE),
                drmSystemProvider,
                licenseManagerProvider,
                qosEventManagerFactory);
    }

    /**
     * Takes every collaborator directly. Construction itself starts a load, because the last step
     * queues reload(true) on the executor.
     */
    @VisibleForTesting
    DownloadQueueManager(@Nonnull final DBDownloadInfoPersistence persistence,
                         @Nonnull final QueueingDownloadStateMachine depotRuntime,
                         @Nonnull final DownloadEventListener downloadEventObservable,
                         @Nonnull final DownloadContentFetcherPluginExecutorFactory pluginExecutorFactory,
                         @Nonnull final DownloadStateFactory downloadStateFactory,
                         @Nonnull final ExecutorService downloadExecutorService,
                         @Nonnull final DataConnection dataConnection,
                         @Nonnull final ContentStore contentStorage,
                         @Nonnull final DownloadEnabledStatus downloadEnabledStatus,
                         @Nonnull final Map<String, QueueableDownloadInfo> allDownloads,
                         @Nonnull final TokenVendor<Object> pauseTokenVendor,
                         @Nonnull final Provider<LicenseManager> licenseManagerProvider) {
        mPersistence = persistence;
        mDownloadStateMachine = depotRuntime;
        mDownloadEventObservable = downloadEventObservable;
        mPluginExecutorFactory = pluginExecutorFactory;
        mDownloadStateFactory = downloadStateFactory;
        mDownloadExecutorService = downloadExecutorService;
        mDataConnection = dataConnection;
        mContentStorage = contentStorage;
        mDownloadEnabledStatus = downloadEnabledStatus;
        mPauseTokenVendor = pauseTokenVendor;
        mLicenseManagerProvider = licenseManagerProvider;

        mReloadingDownloadsFromDisk = false;
        mAllDownloads = allDownloads;
        // Set before reload is queued, because the states rebuilt from disk in processDownloadInfo
        // are created by this factory.
        mDownloadStateFactory.setDownloadManager(this);

        reload(true);
    }

    /**
     * Resolves the DRM system and license manager providers once, for the state factory. The
     * license manager provider itself is kept so removeAllDownloadedContent can fetch it later.
     */
    private DownloadQueueManager(@Nonnull final Context context,
                                 @Nonnull final DownloadContentFetcherPluginExecutorFactory pluginExecutorFactory,
                                 @Nonnull final ContentSessionFactory contentManager,
                                 @Nonnull final DataConnection dataConnection,
                                 @Nonnull final DownloadEventListener downloadEventListener,
                                 @Nonnull final ExecutorService executorService,
                                 @Nonnull final ContentStore contentStorage,
                                 @Nonnull final PowerManagementLockFactory lockFactory,
                                 @Nonnull DownloadQueueConfig config,
                                 @Nonnull final DBDownloadInfoPersistence persistence,
                                 @Nonnull final Provider<BaseDrmSystem> drmSystemProvider,
                                 @Nonnull final Provider<LicenseManager> licenseManagerProvider,
                                 @Nonnull final QoSEventManagerFactory qosEventManagerFactory) {
        this(contentManager, dataConnection, downloadEventListener, pluginExecutorFactory,
                new DownloadStateFactory(dataConnection, downloadEventListener, persistence, config,
                        pluginExecutorFactory, contentManager, contentStorage, lockFactory,
                        drmSystemProvider.get(), licenseManagerProvider.get(), qosEventManagerFactory),
                executorService, contentStorage, persistence,
                new DownloadEnabledStatus(context), licenseManagerProvider);
    }

    private DownloadQueueManager(@Nonnull final ContentSessionFactory contentManager,
                                 @Nonnull final DataConnection dataConnection,
                                 @Nonnull final DownloadEventListener downloadEventListener,
                                 @Nonnull final DownloadContentFetcherPluginExecutorFactory pluginExecutorFactory,
                                 @Nonnull final DownloadStateFactory downloadStateFactory,
                                 @Nonnull final ExecutorService executorService,
                                 @Nonnull final ContentStore contentStorage,
                                 @Nonnull final DBDownloadInfoPersistence persistence,
                                 @Nonnull final DownloadEnabledStatus downloadEnabledStatus,
                                 @Nonnull final Provider<LicenseManager> licenseManagerProvider) {
        // The state machine reads the enabled flag once, here. The concurrent map lets the getters
        // below read it without taking the mAllDownloads lock.
        this(persistence,
                new QueueingDownloadStateMachine(downloadStateFactory, dataConnection,
                        downloadEnabledStatus.isDownloadEnabled()),
                downloadEventListener, pluginExecutorFactory, downloadStateFactory,
                executorService, dataConnection, contentStorage, downloadEnabledStatus,
                new ConcurrentHashMap<String, QueueableDownloadInfo>(),
                TokenVendor.<Object> newObjectTokenVendor(),
                licenseManagerProvider);
    }

    @Override
    public synchronized void reload(final boolean initializeDownloads) {
        DLog.log("Refreshing download queue");
        mReloadingDownloadsFromDisk = true;

        mDownloadExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Ensure that any queued changes to download info are persisted prior to reloading
                // downloads
                synchronized(mAllDownloads) {
                    // Saving first keeps in-memory changes from being lost, since
                    // processDownloadInfo skips ASINs that are already tracked.
                    if (mAllDownloads.size() > 0) {
                        for (QueueableDownloadInfo info : mAllDownloads.values()) {
                            mPersistence.saveDownloadInfo(info);
                        }
                    }
                }

                final LinkedList<QueueableDownloadInfo> downloadInfoList = mPersistence.loadAllDownloadInfo();

                for (QueueableDownloadInfo downloadInfo : downloadInfoList) {
                    // Loaded rows are cut down to their first audio track, the same as
                    // queueDownload does for new downloads.
                    downloadInfo.trimToFirstAudioTrack();
                }
                processDownloadInfo(downloadInfoList);

                if (initializeDownloads) {
                    // Tries to resume whatever the state machine now holds as its current state;
                    // canDownloadNow and the data connection still apply.
                    tryToResumeStateMachine(getCurrentDownloadState());
                }
                final List<DownloadsLoadedListener> downloadsLoadedListeners;
                synchronized (mDownloadsLoadedListeners) {
                    downloadsLoadedListeners = ImmutableList.copyOf(mDownloadsLoadedListeners);
                }
                for (DownloadsLoadedListener listener : downloadsLoadedListeners) {
                    listener.onDownloadsLoaded();
                }
                // Cleared only after every listener has run.
                mReloadingDownloadsFromDisk = false;

                // Clear orphaned download files if there aren't any in the persisted download
                // info.
                if (mAllDownloads.size() == 0) {
                    DLog.log("Deleting orphaned files on startup");
                    mContentStorage.deleteAllContent(ContentSessionType.DOWNLOAD);
                }
            }
        });
    }

    private void processDownloadInfo(final LinkedList<QueueableDownloadInfo> downloadInfoList) {
        synchronized (mAllDownloads) {
            for (QueueableDownloadInfo downloadInfo : downloadInfoList) {
                DLog.log("Loading job from disk ", downloadInfo.getAsin());
                DownloadStatus status = downloadInfo.getStatus();
                // Tracked entries win over the rows on disk. QUEUED and ERROR rows are added
                // without a transition, an ERROR row getting a ContentException built from its
                // stored error code; DOWNLOADING rows go straight to downloading and DOWNLOADED
                // rows are queued. Rows with any other status are neither tracked nor handed to
                // the state machine.
                if (!mAllDownloads.containsKey(downloadInfo.getAsin())) {
                    switch (status) {
                    case QUEUED:
                        addState(mDownloadStateFactory.newQueuedState(downloadInfo));
                        break;
                    case DOWNLOADING:
                        executeState(mDownloadStateFactory.newDownloadingState(downloadInfo));
                        break;
                    case DOWNLOADED:
                        queueDownloadState(mDownloadStateFactory.newDownloadedState(downloadInfo));
                        break;
                    case ERROR:
                        addState(mDownloadStateFactory.newErroredState(downloadInfo, new ContentException(downloadInfo.getInternalErrorCode())));
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void refreshDownloadStatus() {
        // Asks the state machine to move its next state into downloading.
        mDownloadStateMachine.transitionNextStateToDownloadingState();
    }

    @Override
    public synchronized DownloadInfo queueDownload(@Nonnull final VideoSpecification spec, final boolean downloadNow) {
        Preconditions.checkNotNull(spec);
        // A title id is required; a null or empty one throws IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(spec.getTitleId()), "Downloads only supported for asin-based specs.");

        DLog.logf("Queueing download for %s", spec);

        // An already tracked ASIN reuses its info. Quality and audio format are overwritten on
        // every call and saved before any state change.
        QueueableDownloadInfo downloadInfo = getSmoothStreamingDownloadInfo(spec.getTitleId());
        if (downloadInfo == null) {
            downloadInfo = mPersistence.newDownloadInfo(spec.getTitleId(), spec.getDuration(), spec.getAudioTrackIds());
        }
        downloadInfo.trimToFirstAudioTrack();
        downloadInfo.setRequestedDownloadQualityCode(MediaQuality.getIntValue(spec.getMediaQuality()));
        downloadInfo.setAudioFormat(spec.getAudioFormat());
        mPersistence.saveDownloadInfo(downloadInfo);

        // An existing state from the machine is reused; a new one is created below only when none
        // exists.
        DownloadState newState = getDownloadState(downloadInfo.getAsin());
        final DownloadState currentMachineState = mDownloadStateMachine.getCurrentState();

        // Starts at once if the caller asks, if the machine has no current state, or if the
        // current download failed for lack of download rights. Example: the current state errored
        // with NO_AVAILABLE_DOWNLOAD_RIGHTS and downloadNow is false, so this download still runs.
        boolean startNow = downloadNow || currentMachineState == null || isCurrentDownloadErroredWithNoRights(currentMachineState);
        if (startNow) {
            if (newState == null) {
                newState = mDownloadStateFactory.newDownloadingState(downloadInfo);
            }
            executeState(newState);
        } else {
            if (newState == null) {
                newState = mDownloadStateFactory.newQueuedState(downloadInfo);
            }
            queueDownloadState(newState);
        }
        return downloadInfo;
    }

    private boolean isCurrentDownloadErroredWithNoRights(final DownloadState currentMachineState) {
        final QueueableDownloadInfo info = currentMachineState.getDownloadInfo();
        // Both must hold: a download errored with any other code keeps its place, and new requests
        // are queued.
        return info.isErrored() && info.getInternalErrorCode() == ContentException.ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS;
    }

    @Override
    public synchronized void disableAllDownloads() {
        // The flag is cleared first, so canDownloadNow is false by the time tryToPauseStateMachine
        // checks it.
        mDownloadEnabledStatus.setDownloadEnabledFlag(false);
        tryToPauseStateMachine();
    }

    @Override
    public synchronized void removeDownload(final String asin) {
        // An unknown ASIN only logs. Otherwise the map entry and the machine's state are removed
        // under the same lock so the two stay in step.
        final DownloadState downloadState = getDownloadState(asin);

        if (downloadState == null) {
            DLog.dev("No DownloadState was found for ASIN ", asin);
        } else {
            DLog.log("Removing download job for ", asin);
            synchronized (mAllDownloads) {
                mAllDownloads.remove(downloadState.getDownloadInfo().getAsin());
                mDownloadStateMachine.deleteState(downloadState);
            }
        }
    }

    /**
     * Each of these three helpers records the info in the map and then tells the machine, under
     * one lock. They differ only in the transition: queued here, downloading in executeState, none
     * in addState.
     */
    private void queueDownloadState(final DownloadState downloadState) {
        synchronized (mAllDownloads) {
            mAllDownloads.put(downloadState.getDownloadInfo().getAsin(), downloadState.getDownloadInfo());
            mDownloadStateMachine.transitionToQueuedState(downloadState);
        }
    }

    private void executeState(@Nonnull final DownloadState state) {
        // Track the download in mAllDownloads before handing it to the state machine.
        synchronized (mAllDownloads) {
            mAllDownloads.put(state.getDownloadInfo().getAsin(), state.getDownloadInfo());
            mDownloadStateMachine.transitionToDownloadingState(state);
        }
    }

    private void addState(@Nonnull final DownloadState state) {
        synchronized (mAllDownloads) {
            mAllDownloads.put(state.getDownloadInfo().getAsin(), state.getDownloadInfo());
            mDownloadStateMachine.addState(state);
        }
    }

    @Override
    public boolean isCurrentDownload(@Nonnull final String asin) {
        // @Nonnull is not checked at run time, so a null ASIN is rejected here.
        Preconditions.checkArgument(asin != null, "Null ASIN");
        boolean result = false;
        final DownloadState currentState = getCurrentDownloadState();
        if (currentState != null) {
            final QueueableDownloadInfo info = currentState.getDownloadInfo();
            DLog.devf("Checking if download is current (asin=%s, downloadInfo's asin=%s)",
                    asin, info.getAsin());

            // False whenever the machine has no current state.
            result = asin.equals(info.getAsin());
        }
        return result;
    }

    @Override
    public synchronized void removeAllDownloadedContent() {
        DLog.log("Removing all downloaded content");

        // Each tracked download loses its state and its stored row. Then all licenses are released
        // in bulk, all DOWNLOAD content is deleted, and both the map and the machine are cleared,
        // which also drops machine states with no map entry.
        synchronized (mAllDownloads) {
            final StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("Removing all downloaded content, ASINs removed: ");
            for (QueueableDownloadInfo downloadInfo : mAllDownloads.values()) {
                final String removedAsin = downloadInfo.getAsin();
                logBuilder.append(removedAsin).append(", ");
                // Ask the state machine to delete the DownloadState for each download.
                final DownloadState state = mDownloadStateMachine.getState(removedAsin);
                mDownloadStateMachine.deleteState(state);
                mPersistence.removeDownloadInfo(downloadInfo);
            }
            DLog.log(logBuilder);

            // Release all download licenses.
            mLicenseManagerProvider.get().bulkReleaseLicense();

            mContentStorage.deleteAllContent(ContentSessionType.DOWNLOAD);
            mAllDownloads.clear();
            mDownloadStateMachine.clearStates();
        }
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        DLog.dev("Getting all download infos");
        // Copies the values into a new list, so later additions and removals in the map do not
        // change the result; the info objects themselves are shared.
        final List<DownloadInfo> result = new LinkedList<DownloadInfo>();
        for (DownloadInfo downloadInfo : mAllDownloads.values()) {
            result.add(downloadInfo);
        }
        return result;
    }

    @Override
    public DownloadInfo getDownloadInfo(final String asin) {
        // Null when the ASIN is not tracked.
        final QueueableDownloadInfo info = getSmoothStreamingDownloadInfo(asin);
        return (info == null) ? null : info;
    }

    @Override
    public DownloadInfo getCurrentDownloadInfo() {
        final DownloadState currentDownloadState = getCurrentDownloadState();
        return (currentDownloadState == null) ? null : currentDownloadState.getDownloadInfo();
    }

    private DownloadState getCurrentDownloadState() {
        return mDownloadStateMachine.getCurrentState();
    }

    private QueueableDownloadInfo getSmoothStreamingDownloadInfo(final String asin) {
        return mAllDownloads.get(asin);
    }

    private DownloadState getDownloadState(final String asin) {
        return mDownloadStateMachine.getState(asin);
    }

    @Override
    public boolean isDownloadEnabled() {
        return mDownloadEnabledStatus.isDownloadEnabled();
    }

    @Override
    public synchronized void retryDownload(final String asin) {
        DLog.log("Retrying download for asin ", asin);
        // A retry is the same as making the download active.
        makeActiveDownload(asin);
    }

    @Override
    public synchronized void makeActiveDownload(final String asin) {
        // An unknown ASIN returns without touching the enabled flag. Otherwise downloading is
        // enabled globally; outstanding pause tokens can still block the resume.
        final DownloadState downloadState = getDownloadState(asin);
        if (downloadState == null) {
            return;
        }

        mDownloadEnabledStatus.setDownloadEnabledFlag(true);
        tryToResumeStateMachine(downloadState);
    }

    @Override
    public void listenToDownloadEvent(final IDownloadServiceCallback listener) {
        mDownloadEventObservable.addListener(listener);
    }

    @Override
    public void stopListenToDownloadEvent(final IDownloadServiceCallback listener) {
        mDownloadEventObservable.removeListener(listener);
    }

    @Override
    public void registerPluginProvider(final Provider<? extends ContentFetcherPlugin> contentFetcherPluginProvider) {
        mPluginExecutorFactory.registerPluginProvider(contentFetcherPluginProvider);
    }

    @Override
    public void registerListener(final DownloadsLoadedListener listener)
    {
        synchronized (mDownloadsLoadedListeners) {
            // A listener that is already registered is not added twice.
            if (!mDownloadsLoadedListeners.contains(listener)) {
                mDownloadsLoadedListeners.add(listener);
            }
        }

        // If loading has already taken place, notify immediately.
        if (!mReloadingDownloadsFromDisk) {
            listener.onDownloadsLoaded();
        }
    }

    @Override
    public void removeListener(final DownloadsLoadedListener listener)
    {
        synchronized (mDownloadsLoadedListeners) {
            mDownloadsLoadedListeners.remove(listener);
        }
    }

    @Override
    public boolean updateWatchedPositionInDatabase(final String id, final long watchedPosition)
    {
        boolean result = false;
        final QueueableDownloadInfo info = getSmoothStreamingDownloadInfo(id);

        if (info != null) {
            // The cast keeps only the low 32 bits of the position. An untracked id returns false
            // without touching the database.
            info.setInitialPlaybackIndex((int) watchedPosition);
            // only update if we actually found the applicable entry
            result = mPersistence.saveDownloadInfo(info);
        }

        return result;
    }

    private boolean canDownloadNow() {
        // Example: enabled with one token outstanding gives false; after that token is released it
        // gives true.
        return mDownloadEnabledStatus.isDownloadEnabled() &&
            !mPauseTokenVendor.hasAnyVendedTokens();
    }

    private void tryToPauseStateMachine() {
        final DownloadState downloadState = getCurrentDownloadState();
        // Pauses only when there is a current state and downloading is not allowed now.
        if (downloadState != null && !canDownloadNow()) {
            DLog.log("Pausing download for asin ", downloadState.getDownloadInfo().getAsin());
            mDownloadStateMachine.pauseState(downloadState);
        }
    }

    private void tryToResumeStateMachine(final DownloadState nextDownloadState) {
        // With a connection the state goes to downloading. Without one, only a downloading state
        // is sent back to the queue, and other states stay as they are.
        if (nextDownloadState != null && canDownloadNow()) {
            if (mDataConnection.hasDataConnection()) {
                DLog.log("Resuming download for asin ", nextDownloadState.getDownloadInfo().getAsin());
                executeState(nextDownloadState);
            } else if (nextDownloadState instanceof DownloadStateDownloading) {
                // Without a data connection, a downloading state goes back to the queue.
                queueDownloadState(nextDownloadState);
            }
        }
    }

    @Override
    public Object pauseDownloads()
    {
        // The caller must hand this token to resumeDownloads; each request adds one hold on
        // downloading.
        final Object token = mPauseTokenVendor.requestToken();
        tryToPauseStateMachine();
        return token;
    }

    @Override
    public boolean resumeDownloads(final Object token)
    {
        // Reports whether downloading is allowed after the release. Example: with two tokens out,
        // releasing one still returns false.
        mPauseTokenVendor.releaseToken(token);
        tryToResumeStateMachine(getCurrentDownloadState());
        return canDownloadNow();
    }
}
