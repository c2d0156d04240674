/*
 * Serves as the entry point through which code outside the media framework starts, reorders,
 * retries and queries downloads. Commands that may need user prerequisites first run the download
 * stage chain on a background executor, and only when that chain completes do they call
 * DownloadManagerExecutor, sometimes after posting to the UI thread to pick a quality. Queries are
 * delegated to the executor, and some of them filter the results by season or series. Two
 * registration sets and a loaded flag are shared between threads: service callbacks are stored
 * right away but reach the executor only after the DownloadLoader reports that loading is
 * finished.
 */
package com.amazon.avod.download;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.actionchain.ExecutorStageRunner;
import com.amazon.avod.actionchain.StageRunner;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.internal.DownloadChainContext;
import com.amazon.avod.download.internal.DownloadManagerExecutor;
import com.amazon.avod.download.internal.DownloadQualitySelector;
import com.amazon.avod.download.internal.DownloadStageChainFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The ClientDownloadManager is used from outside applications (things not in the media-framework)
 * to control and/or query the downloads on the user's device. It sits above and interfaces with
 * media-framework's {@link com.amazon.avod.media.download.DownloadManager} and
 * {@link com.amazon.avod.media.download.DownloadLoader} and uses them to carry out commands from
 * outside of the media-framework and report internal information to outside of the media-framework
 * when asked.
 *
 * The bulk of this class is just passing stuff on to a {@link DownloadManagerExecutor} instance.
 * That class sits on top of DownloadManager and does much of the heavy lifting
 * for commands that this needs to make.
 */
@Singleton
public class ClientDownloadManager {
    /**
     * Names the profiler trace for the loaded callback, for example
     * "ClientDownloadManager:OnDownloadsLoaded".
     */
    private static final String TRACE_DOWNLOADS_LOADED =
            ClientDownloadManager.class.getSimpleName() + ":OnDownloadsLoaded";

    /**
     * Receives nearly every command and query this class accepts.
     */
    private final DownloadManagerExecutor mDownloadManagerExecutor;
    private final DownloadStageChainFactory mDownloadStageChainFactory;
    private final DownloadQualitySelector mDownloadQualitySelector;
    private final AsinResolver mAsinResolver;
    private final DownloadLoader mDownloadLoader;
    /**
     * Runs the stage chains; the injected constructor creates it with a single thread, so chains
     * started by successive calls do not run in parallel.
     */
    private final ExecutorService mExecutorService;

    /**
     * Linked sets keep registration order and ignore duplicates, and each set also serves as the
     * lock that guards it.
     */
    private final Set<IDownloadServiceCallback> mIDownloadServiceCallbacks = Sets.newLinkedHashSet();
    private final Set<DownloadsLoadedListener> mDownloadsLoadedListeners = Sets.newLinkedHashSet();
    /**
     * Volatile so that registration methods on other threads see the flag set by the loaded
     * callback; it starts false and nothing sets it back.
     */
    private volatile boolean mAreDownloadsLoaded = false;

    /**
     * Registered with the DownloadLoader as the last step of construction; it marks loading as
     * done, notifies outside listeners and then forwards every stored service callback to the
     * executor.
     */
    private final DownloadsLoadedListener mPlayersDownloadsLoadedListeners = new DownloadsLoadedListener() {
        @Override
        public void onDownloadsLoaded() {
            //At this point, all downloads should be loaded.
            final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, TRACE_DOWNLOADS_LOADED);

            // Let the executor know that loading is done.
            mDownloadManagerExecutor.onDownloadsLoaded();

            //Once all downloads are loaded, let's register our ClientDownloadServices as listeners for all IDownloadCallback events
            mAreDownloadsLoaded = true;
            //Copy to an ImmutableList so we don't block up the lock while we're doing activity on listeners
            final ImmutableList<DownloadsLoadedListener> listenersCopy;
            // Listeners are called from the snapshot, so one that registers or removes listeners
            // while running does not change the loop.
            synchronized (mDownloadsLoadedListeners) {
                listenersCopy = ImmutableList.copyOf(mDownloadsLoadedListeners);
            }
            for (final DownloadsLoadedListener listener : listenersCopy) {
                listener.onDownloadsLoaded();
            }

            // Unlike the listener loop, forwarding here happens while the callback lock is held,
            // so listenToDownloadEvent and stopListenToDownloadEvent wait until it finishes.
            // Callbacks added before loading reach the executor only at this point.
            synchronized (mIDownloadServiceCallbacks) {
                for (final IDownloadServiceCallback callback : mIDownloadServiceCallbacks) {
                    mDownloadManagerExecutor.listenToDownloadEvent(callback);
                }
            }
            Profiler.endTrace(trace);
        }
    };

    /**
     * Orders downloads by season number, then episode number, then ASIN string; for example,
     * season 1 episode 10 sorts after season 1 episode 2 because the numbers compare as ints. Null
     * entries are handled by NullSafeComparator before compareNonNull is reached.
     */
    private final Comparator<ClientDownloadInfo> mEpisodeComparator = new NullSafeComparator<ClientDownloadInfo>() {
        @Override
        protected int compareNonNull(final ClientDownloadInfo object1, final ClientDownloadInfo object2) {
            final LibraryItem libraryItem1 = object1.getLibraryItem();
            final LibraryItem libraryItem2 = object2.getLibraryItem();

            int comparison = Ints.compare(libraryItem1.getSeasonNumber(), libraryItem2.getSeasonNumber());
            if (comparison == 0) {
                comparison = Ints.compare(libraryItem1.getEpisodeNumber(), libraryItem2.getEpisodeNumber());
                if (comparison == 0) {
                    return object1.getAsin().compareTo(object2.getAsin());
                }
            }

            return comparison;
        }
    };

    @Inject
    public ClientDownloadManager(final DownloadManager downloadManager,
            final DownloadLoader downloadLoader, final AccountManager accountManager,
                                 final ExternalLauncherNotifier launcherNotifier, final DBOpenHelperFactory dbOpenHelperFactory, final BookmarkCacheProxy bookmarkCacheProxy,
                                 final DownloadStageChainFactory downloadStageChainFactory, final Context context) {
        // Builds the collaborators itself, namely an executor wrapping the media DownloadManager,
        // a new quality selector, a new ASIN resolver and a one-thread pool, and then passes them
        // to the constructor below.
        this(new DownloadManagerExecutor(downloadManager, accountManager, launcherNotifier, dbOpenHelperFactory, bookmarkCacheProxy, context),
                downloadLoader, downloadStageChainFactory, new DownloadQualitySelector(), new AsinResolver(),
                NamedExecutors.newExpiringFixedThreadPool(1, "Client Download Manager", Profiler.TRACE_LV_3));
    }

    @VisibleForTesting
    ClientDownloadManager(@Nonnull final DownloadManagerExecutor downloadManagerExecutor, @Nonnull final DownloadLoader downloadLoader,
            @Nonnull final DownloadStageChainFactory downloadStageChainFactory, @Nonnull final DownloadQualitySelector downloadQualitySelector,
            @Nonnull final AsinResolver asinResolver, @Nonnull final ExecutorService executorService) {
        mDownloadManagerExecutor = Preconditions.checkNotNull(downloadManagerExecutor, "downloadManagerExecutor");
        mDownloadStageChainFactory = Preconditions.checkNotNull(downloadStageChainFactory, "downloadStageChainFactory");
        mDownloadQualitySelector = Preconditions.checkNotNull(downloadQualitySelector, "downloadQualitySelector");
        mAsinResolver = Preconditions.checkNotNull(asinResolver, "asinResolver");
        mDownloadLoader = Preconditions.checkNotNull(downloadLoader, "downloadLoader");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        // Registration comes after every field is assigned, because the loaded callback uses
        // mDownloadManagerExecutor and may fire as soon as it is registered.
        mDownloadLoader.registerListener(mPlayersDownloadsLoadedListeners);
    }

    /**
     * Retries the download of the given asin.
     */
    public void retryDownload(@Nonnull final Activity activity, @Nonnull final String asin) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(asin, "asin");

        // Runs only if the stage chain completes; with the dummy cancel listener, a cancelled
        // chain simply ends and the retry never happens.
        final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete = new StageRunner.OnProcessCompleteListener<DownloadChainContext>() {
            @Override
            public void onComplete() {
                DLog.logf("Retrying download of %s now", asin);
                mDownloadManagerExecutor.retryDownload(asin);
            }
        };
        executeStandardDownloadChain(activity, asin, onComplete);
    }

    /**
     * Makes a download the active download.
     */
    public void makeActiveDownload(@Nonnull final Activity activity, @Nonnull final String asin) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(asin, "asin");

        final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete = new StageRunner.OnProcessCompleteListener<DownloadChainContext>() {
            @Override
            public void onComplete() {
                DLog.logf("Resuming download of %s now", asin);
                mDownloadManagerExecutor.makeActiveDownload(asin);
            }
        };
        executeStandardDownloadChain(activity, asin, onComplete);
    }

    /**
     * Makes a download the active download, without running the download stage chain.
     */
    public void makeActiveDownloadWithoutActivity(@Nonnull final String asin) {
        // Skips the stage chain, so none of the prerequisite stages run before the download is
        // made active.
        Preconditions.checkNotNull(asin, "asin");

        DLog.logf("Resuming download of %s now", asin);
        mDownloadManagerExecutor.makeActiveDownload(asin);
    }

    /**
     * Add to front of the download queue.
     */
    public void addToFrontOfQueue(@Nonnull final Activity activity, @Nonnull final Item item) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(item, "item");

        // Passing true to queueDownload is the front-of-queue case that the log describes as
        // starting now; addToEndOfQueue passes false.
        final DownloadQualitySelector.OnQualitySelectedCallback onQualitySelected =
                new DownloadQualitySelector.OnQualitySelectedCallback() {
                    @Override
                    public void onQualitySelected(@Nonnull final MediaQuality mediaQuality, @Nonnull AudioFormat audioFormat) {
                        DLog.logf("Queueing download of %s with quality %s, starting now. Audio: %s", item, mediaQuality, audioFormat.name());
                        mDownloadManagerExecutor.queueDownload(item, mediaQuality, true, audioFormat);
                    }
                };
        // Flow: the stage chain completes on the executor thread, the listener posts selectQuality
        // to the UI thread, and the selected quality and audio format come back through
        // onQualitySelected, which queues the download.
        final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete =
                createSelectQualityCompletionListener(activity, item, onQualitySelected);
        executeDownloadQualityRequiringChain(activity, item, onComplete);
    }

    /**
     * Add to end of the download queue.
     *
     * If there is a prerequisite that needs to be addressed (such as selecting a quality), this will
     * launch activities for that purpose and the queueing may occur later or may be cancelled in the
     * case of failed prerequisites.
     */
    public void addToEndOfQueue(@Nonnull final Activity activity, @Nonnull final Item item) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(item, "item");

        final DownloadQualitySelector.OnQualitySelectedCallback onQualitySelected =
                new DownloadQualitySelector.OnQualitySelectedCallback() {
                    @Override
                    public void onQualitySelected(@Nonnull final MediaQuality mediaQuality, @Nonnull AudioFormat audioFormat) {
                        DLog.logf("Queueing download of %s with quality %s, starting at the end of the queue with audio %s.", item, mediaQuality, audioFormat.name());
                        mDownloadManagerExecutor.queueDownload(item, mediaQuality, false, audioFormat);
                    }
                };
        final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete =
                createSelectQualityCompletionListener(activity, item, onQualitySelected);
        executeDownloadQualityRequiringChain(activity, item, onComplete);
    }

    /**
     * Change the quality of a download.
     *
     * If there is a prerequisite that needs to be addressed (such as selecting a quality), this will
     * launch activities for that purpose and the deletion and redownloading may occur later or may be
     * cancelled in the case of failed prerequisites.
     */
    public void changeQualityOfDownload(@Nonnull final Activity activity, @Nonnull final Item item) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(item, "item");

        // The ASIN and its download info are captured once, before the chain runs, and the
        // callback later compares the user's choice with this snapshot.
        final String asin = mAsinResolver.getDownloadAsinToUse(item);
        final ClientDownloadInfo downloadInfo = getDownloadInfo(asin);
        final DownloadQualitySelector.OnQualitySelectedCallback onQualitySelected =
                new DownloadQualitySelector.OnQualitySelectedCallback() {
                    @Override
                    public void onQualitySelected(@Nonnull final MediaQuality mediaQuality, @Nonnull final AudioFormat audioFormat) {
                        // When no download exists, currentQuality stays null, so any selected
                        // quality counts as different and a restart is issued.
                        MediaQuality currentQuality = null;
                        if (downloadInfo != null) {
                            currentQuality = downloadInfo.getDownloadInfo().getDownloadQuality();
                        } else {
                            DLog.warn("DownloadInfo is null. Starting new download.");
                        }
                        if (currentQuality != mediaQuality) {
                            DLog.logf("Restarting download of %s from quality %s to %s. Audio: %s", item, currentQuality, mediaQuality, audioFormat.name());
                            // isCurrentDownload is evaluated when the quality is chosen, not when
                            // changeQualityOfDownload was called.
                            mDownloadManagerExecutor.restartDownload(item, mediaQuality, isCurrentDownload(asin), audioFormat);
                        } else {
                            DLog.log("Same quality selected, doing nothing.");
                        }
                    }
                };
        final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete =
                createChangeQualityCompletionListener(activity, item, downloadInfo, onQualitySelected);

        executeDownloadQualityRequiringChain(activity, item, onComplete);
    }

    /**
     * Both listener factories post to the UI thread after the chain completes; this one starts a
     * fresh selection, while the change variant also hands the selector the existing download
     * info.
     */
    private StageRunner.OnProcessCompleteListener<DownloadChainContext> createSelectQualityCompletionListener(
            final Activity activity, final Item item, final DownloadQualitySelector.OnQualitySelectedCallback onQualitySelectedCallback) {
        return new StageRunner.OnProcessCompleteListener<DownloadChainContext>() {
            @Override
            public void onComplete() {
                // The quality selection must be accessed on the UI thread
                UIThreadUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadQualitySelector.selectQuality(activity, item, onQualitySelectedCallback);
                    }
                });
            }
        };
    }

    private StageRunner.OnProcessCompleteListener<DownloadChainContext> createChangeQualityCompletionListener(
            final Activity activity, final Item item, final ClientDownloadInfo downloadInfo,
            final DownloadQualitySelector.OnQualitySelectedCallback onQualitySelectedCallback) {
        return new StageRunner.OnProcessCompleteListener<DownloadChainContext>() {
            @Override
            public void onComplete() {
                // The quality selection must be accessed on the UI thread
                UIThreadUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadQualitySelector.changeQuality(activity, item, onQualitySelectedCallback, downloadInfo);
                    }
                });
            }
        };
    }

    /**
     * Builds the chain context from the ASIN alone and uses the same stage list as the
     * quality-requiring chain.
     */
    private void executeStandardDownloadChain(@Nonnull final Activity activity, @Nonnull final String asin,
            @Nonnull final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete) {
        final DownloadChainContext chainContext = DownloadChainContext.forAsin(activity, asin);
        // A cancelled chain therefore ends silently: onComplete never fires, so the action it
        // wraps is dropped.
        final StageRunner.OnProcessCancelListener<DownloadChainContext> onCancel = StageRunner.getDummyCancelListener();

        new ExecutorStageRunner<DownloadChainContext>(mExecutorService, chainContext)
            .add(mDownloadStageChainFactory.getDownloadStages())
            .start(onComplete, onCancel);
    }

    private void executeDownloadQualityRequiringChain(@Nonnull final Activity activity, @Nonnull final Item item,
            @Nonnull final StageRunner.OnProcessCompleteListener<DownloadChainContext> onComplete) {

        // If both the item's own ASIN and the resolved download ASIN are null, no chain runs and
        // onComplete never fires, so the command is ignored. Download info is fetched only for a
        // non-null resolved ASIN, because getDownloadInfo rejects null.
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
        if (item.getAsin() != null || downloadAsin != null) {
            final DownloadChainContext chainContext = DownloadChainContext.forItemAndAsin(activity,
                    item, downloadAsin, downloadAsin != null ? getDownloadInfo(downloadAsin) : null);
            final StageRunner.OnProcessCancelListener<DownloadChainContext> onCancel = StageRunner
                    .getDummyCancelListener();

            new ExecutorStageRunner<DownloadChainContext>(mExecutorService, chainContext)
                    .add(mDownloadStageChainFactory.getDownloadStages())
                    .start(onComplete, onCancel);
        }
    }

    /**
     * Disable user from beginning any downloads.
     */
    public void disableAllDownloads() {
        mDownloadManagerExecutor.disableAllDownloads();
    }

    /**
     * Removes a download at the given ASIN.
     */
    public void removeDownload(final String asin) {
        // Unlike most methods here, the ASIN is passed through without a null check.
        mDownloadManagerExecutor.removeDownload(asin);
    }

    /**
     * Tells the manager to begin listening for download callbacks.
     */
    public void listenToDownloadEvent(@Nonnull final IDownloadServiceCallback callback) {
        Preconditions.checkNotNull(callback, "callback");
        // A duplicate is ignored. A new callback is forwarded immediately if loading has finished;
        // otherwise it waits in the set until the loaded listener forwards it.
        synchronized (mIDownloadServiceCallbacks) {
            if (!mIDownloadServiceCallbacks.contains(callback)) {
                mIDownloadServiceCallbacks.add(callback);
                if (mAreDownloadsLoaded) {
                    mDownloadManagerExecutor.listenToDownloadEvent(callback);
                }
            }
        }
    }

    /**
     * Tells the manager to stop listening for download callbacks.
     */
    public void stopListenToDownloadEvent(@Nonnull final IDownloadServiceCallback callback) {
        Preconditions.checkNotNull(callback, "callback");
        synchronized (mIDownloadServiceCallbacks) {
            mIDownloadServiceCallbacks.remove(callback);
            // The executor is told to stop even if the callback was never forwarded or was not in
            // the set.
            mDownloadManagerExecutor.stopListenToDownloadEvent(callback);
        }
    }

    /**
     * Returns list of info about all downloads on the device.
     */
    public ImmutableList<ClientDownloadInfo> getAllDownloadInfos() {
        return mDownloadManagerExecutor.getAllDownloadInfos();
    }

    /**
     * Returns info about the download found at param asin.
     */
    public ClientDownloadInfo getDownloadInfo(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin);
        return mDownloadManagerExecutor.getDownloadInfo(asin);
    }

    /**
     * Returns the download info for the current download.
     */
    public ClientDownloadInfo getCurrentDownloadInfo() {
        return mDownloadManagerExecutor.getCurrentDownloadInfo();
    }

    /**
     * Returns whether or not the given asin is the current download.
     */
    public boolean isCurrentDownload(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin);
        return mDownloadManagerExecutor.isCurrentDownload(asin);
    }

    /**
     * Returns whether or not the given asin of the given content type is currently downloaded.
     * Also catches the case where asin is for a season and a downloaded episode is for that season.
     */
    public boolean hasContentAvailableOnDevice(@Nonnull final String asin, @Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(asin);
        Preconditions.checkNotNull(contentType);
        // Movies and episodes count as present only if info exists for that exact ASIN. A season
        // counts if any download's library item has that season ASIN; for example, one downloaded
        // episode of the season gives true. Every other content type gives false.
        boolean hasDownload = true;

        if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
            if (getDownloadInfo(asin) == null) {
                hasDownload = false;
            }
        } else if (ContentType.isSeason(contentType)) {
            hasDownload = false;
            final ImmutableList<ClientDownloadInfo> downloads = getAllDownloadInfos();

            for (final ClientDownloadInfo clientDownloadInfo : downloads) {
                final LibraryItem libraryItem = clientDownloadInfo.getLibraryItem();
                final String seasonAsin = libraryItem.getSeasonAsin();
                // Downloads whose library item has no season ASIN are skipped, and the loop stops
                // at the first match.
                if (seasonAsin != null && asin.equals(seasonAsin)) {
                    hasDownload = true;
                    break;
                }
            }
        } else {
            hasDownload = false;
        }

        return hasDownload;
    }

    /**
     * Gets the downloaded episodes for a season.
     */
    public ImmutableSet<ClientDownloadInfo> getDownloadedEpisodesForSeason(@Nonnull final String seasonAsin) {
        Preconditions.checkNotNull(seasonAsin, "seasonAsin");

        ImmutableSet.Builder<ClientDownloadInfo> episodeDownloadsBuilder = ImmutableSet.builder();
        for (final ClientDownloadInfo downloadInfo : getAllDownloadInfos()) {
            final LibraryItem libraryItem = downloadInfo.getLibraryItem();
            // equals is called on the non-null argument, so library items with a null season ASIN
            // simply fail to match; the set also drops entries that are equal to one already
            // added.
            if (seasonAsin.equals(libraryItem.getSeasonAsin())) {
                episodeDownloadsBuilder.add(downloadInfo);
            }
        }

        return episodeDownloadsBuilder.build();
    }

    /**
     * Gets downloaded episodes for a series.
     */
    public ImmutableSet<ClientDownloadInfo> getDownloadedEpisodesForSeries(@Nonnull final String seriesAsin) {
        Preconditions.checkNotNull(seriesAsin, "seriesAsin");

        ImmutableSet.Builder<ClientDownloadInfo> episodeDownloadsBuilder = ImmutableSet.builder();
        for (final ClientDownloadInfo downloadInfo : getAllDownloadInfos()) {
            final LibraryItem libraryItem = downloadInfo.getLibraryItem();
            // Uses the same matching as the season lookup, but on the library item's series ASIN.
            if (seriesAsin.equals(libraryItem.getSeriesAsin())) {
                episodeDownloadsBuilder.add(downloadInfo);
            }
        }

        return episodeDownloadsBuilder.build();
    }

    /**
     * Registers a listener for when the loading is finished.
     */
    public void registerDownloadsLoadedListener(@Nonnull final DownloadsLoadedListener loadedListener) {
        Preconditions.checkNotNull(loadedListener, "loadedListener");

        synchronized (mDownloadsLoadedListeners) {
            // Returning early for a known listener means registering it again after loading does
            // not trigger a second notification.
            if (mDownloadsLoadedListeners.contains(loadedListener)) {
                return;
            }
            mDownloadsLoadedListeners.add(loadedListener);
        }

        // If loading has already finished, the new listener is called at once on the caller's
        // thread, outside the lock.
        if (mAreDownloadsLoaded) {
            loadedListener.onDownloadsLoaded();
        }
    }

    /**
     * Removes a listener for when the loading is finished.
     */
    public void removeDownloadsLoadedListener(@Nonnull final DownloadsLoadedListener loadedListener) {
        Preconditions.checkNotNull(loadedListener, "loadedListener");
        synchronized (mDownloadsLoadedListeners) {
            // A listener removed while the loaded callback is iterating its snapshot may still be
            // called that one time.
            mDownloadsLoadedListeners.remove(loadedListener);
        }
    }
}
