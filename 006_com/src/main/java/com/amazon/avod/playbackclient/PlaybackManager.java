package com.amazon.avod.playbackclient;

import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.listeners.UIEventListenerProxyFactory;
import com.amazon.avod.playbackclient.utils.ReadyToWatchUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for managing the playback state, checking that playback
 * is valid to be started per DownloadManager and DataConnection, as well as returning
 * a cached VideoPresentation.  This class is thread-safe, and is locked while a
 * BasePlaybackActivity is playing so that prepare and clear requests are ignored.
 * <p>
 * Modules using this class should declare:
 * <pre>
    {@code @Inject PlaybackManager playbackManager;}
 * </pre>
 */
@ThreadSafe
@Singleton
public class PlaybackManager {

    private final PlaybackActivityTracker mPlaybackActivityTracker;
    private final VideoPresentationFactory mFactory;
    private final DownloadManager mDownloadManager;
    private final DataConnection mDataConnection;
    private final AdEnabledVideoPresentationFactory mAdFactory;
    private final UIEventListenerProxyFactory mListenerProxyFactory;

    /**
     * Static, so the static lock and unlock methods and all instance methods share one monitor.
     */
    private static final Object PREPARED_PRESENTATION_LOCK = new Object();

    /**
     * The four cache fields are only read or written under PREPARED_PRESENTATION_LOCK. mCachedSpec
     * and mCachedPresentation are always set together and cleared together.
     */
    private boolean mCachedPresentationIsDownload;
    private boolean mCachedPresentationIsAd;
    private VideoSpecification mCachedSpec;
    private CachedVideoPresentation mCachedPresentation;

    /**
     * Constructor for the PlaybackManager
     * @param factory The factory to use for creating video presentations
     * @param downloadManager The manager used to look up downloaded titles
     * @param dataConnection The data connection used to check for network availability
     * @param adFactory The factory to use for creating ad-enabled video presentations
     */
    @Inject
    public PlaybackManager(@Nonnull final VideoPresentationFactory factory,
            @Nonnull final DownloadManager downloadManager,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final AdEnabledVideoPresentationFactory adFactory) {
        // Uses the process-wide tracker, the same one the static lock and unlock methods change.
        this(factory, downloadManager, dataConnection, adFactory, new UIEventListenerProxyFactory(), PlaybackActivityTracker.getInstance());
    }

    @VisibleForTesting
    PlaybackManager(@Nonnull final VideoPresentationFactory factory,
            @Nonnull final DownloadManager downloadManager,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final AdEnabledVideoPresentationFactory adFactory,
            @Nonnull final UIEventListenerProxyFactory listenerProxyFactory,
            @Nonnull final PlaybackActivityTracker playbackActivityTracker) {
        mFactory = factory;
        mDownloadManager = downloadManager;
        mDataConnection = dataConnection;
        mAdFactory = adFactory;
        mListenerProxyFactory = listenerProxyFactory;
        mPlaybackActivityTracker = playbackActivityTracker;
    }

    /**
     * Prepare the player for a playback activity, by calling prepareVideo(VideoSpecification, VideoOptions)
     *  then returning the cached {@link CachedVideoPresentation}.
     * <p>
     * @param vSpec non-null {@link VideoSpecification}
     * @param videoOptions non-null {@link VideoOptions}
     * @return The {@link CachedVideoPresentation} that can be used for playback, or null if preparing failed
     */
    @Nullable
    public CachedVideoPresentation getOrCreateVideoIgnoringLock(@Nonnull final VideoSpecification vSpec, @Nonnull final VideoOptions videoOptions) {
        Preconditions.checkNotNull(vSpec, "VideoSpecification cannot be null when preparing playback");
        Preconditions.checkNotNull(videoOptions, "VideoOptions cannot be null when preparing playback");

        synchronized (PREPARED_PRESENTATION_LOCK) {
            // Prepares even while a playback activity holds the lock. While locked, the
            // start-point check in checkPlayableState is also skipped.
            return prepareVideo(vSpec, videoOptions) ? mCachedPresentation : null;
        }
    }

    /**
     * Prepares the player by creating, preparing and caching the instance of the
     * {@link com.amazon.avod.media.playback.VideoPresentation} that was required.
     * <p>
     * Clients who call {@code prepareVideoIfUnlocked} will not be guaranteed to have
     * a {@link CachedVideoPresentation} that is ready to play back.
     * @param vSpec non-null {@link VideoSpecification}
     * @return true if playback was properly prepared
     */
    public boolean prepareVideoIfUnlocked(@Nonnull final VideoSpecification vSpec, @Nonnull final VideoOptions videoOptions) {
        synchronized (PREPARED_PRESENTATION_LOCK) {
            // Java monitors are reentrant, so the inner synchronized block is fine. The outer
            // block makes the lock check and the prepare one atomic step.
            return !isLockedForPlayback() && getOrCreateVideoIgnoringLock(vSpec, videoOptions) != null;
        }
    }

    /**
     * Clear the presentation, to ensure that resources are properly released and
     * a fresh presentation can be supplied on the next request.
     */
    public void clearCache() {
        synchronized (PREPARED_PRESENTATION_LOCK) {
            // While a playback activity holds the lock, clear requests are ignored.
            if (!isLockedForPlayback()) {
                destroyPlaybackInner();
            }
        }
    }

    /**
     * Terminates the cached playback regardless of the playback lock.
     */
    public void terminatePlaybackInProgress() {
        synchronized (PREPARED_PRESENTATION_LOCK) {
            destroyPlaybackInner();
        }
    }

    private void destroyPlaybackInner() {
        if (mCachedPresentation != null) {
            DLog.logf("Destroying playback for %s (isDownload = %s, isAd = %s)", mCachedSpec, mCachedPresentationIsDownload, mCachedPresentationIsAd);
            // Terminates before the reference is dropped, so the presentation's resources are
            // released.
            mCachedPresentation.getPresentation().terminate();
        }
        // The two flags are left as they are. They are only compared while mCachedSpec is
        // non-null, so stale values do no harm.
        mCachedSpec = null;
        mCachedPresentation = null;
    }

    private boolean isLockedForPlayback() {
        return mPlaybackActivityTracker.isLockedForPlayback();
    }

    static void lockForPlaybackActivity(@Nonnull final BasePlaybackActivity playbackActivity) {
        Preconditions.checkNotNull(playbackActivity);
        synchronized (PREPARED_PRESENTATION_LOCK) {
            // Done under the monitor so it cannot fall between the lock check and the prepare in
            // prepareVideoIfUnlocked.
            PlaybackActivityTracker.getInstance().lock();
        }
    }

    static void unlockForPlaybackActivity(@Nonnull final BasePlaybackActivity playbackActivity) {
        Preconditions.checkNotNull(playbackActivity);
        synchronized (PREPARED_PRESENTATION_LOCK) {
            PlaybackActivityTracker.getInstance().unlock();
        }
    }

    private boolean prepareVideo(@Nonnull final VideoSpecification vSpec, @Nonnull final VideoOptions videoOptions) {
        Preconditions.checkNotNull(vSpec, "Could not prepare video with a null video specification!");
        Preconditions.checkNotNull(videoOptions, "Could not prepare video with a null video options!");

        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(vSpec.getTitleId());
        // Any download record for the title makes this an offline playback.
        final boolean startOffline = downloadInfo != null;
        final boolean hasAds = videoOptions.containsAds();

        // When the state is not playable, an existing cache is left as it is and false is
        // returned.
        if (checkPlayableState(downloadInfo, vSpec, startOffline, hasAds)) {
            if (mCachedSpec != null) {
                // The cache is reused only if the spec, offline mode and ad mode all match and it
                // has not errored. Otherwise it is rebuilt.
                if (!mCachedSpec.equals(vSpec)
                        || mCachedPresentationIsDownload != startOffline
                        || mCachedPresentationIsAd != hasAds
                        || mCachedPresentation.isErrored()) {
                    // we have cached it but the requirement is changed
                    destroyPlaybackInner();
                } else {
                    // we have a valid cache
                    DLog.logf("Playback already prepared for %s (isDownload = %s, isAd = %s)", vSpec, startOffline, hasAds);
                    return true;
                }
            }

            DLog.logf("prepareVideo: %s (isDownload = %s, isAd = %s, userWatchSessionId = %s)", vSpec, startOffline, hasAds, videoOptions.getUserWatchSessionId());

            // If this fails after the destroy above, the cache stays empty and false is returned.
            final CachedVideoPresentation presentationRef = newPresentation(vSpec, videoOptions);

            if (presentationRef != null) {
                //cache non-null if preparing a new presentation was successful
                mCachedPresentation = presentationRef;
                mCachedSpec = vSpec;
                mCachedPresentationIsDownload = startOffline;
                mCachedPresentationIsAd = hasAds;

                return true;
            }
        }

        return false;
    }

    private boolean shouldCheckCanResumeFromTimecode() {
        // the start point check is skipped while a playback activity holds the lock
        return !isLockedForPlayback();
    }

    /**
     * Returns true if the start point can be played (or is not checked) and either the
     * title is downloaded or there is a data connection available for online playback
     */
    protected boolean checkPlayableState(final DownloadInfo downloadInfo, final VideoSpecification vSpec, final boolean startOffline, final boolean hasAds) {
        // The start-point check runs before the connection check. A downloaded title passes the
        // connection check even when there is no connection.
        if (shouldCheckCanResumeFromTimecode()
                && !ReadyToWatchUtils.canResumeFromTimecode(downloadInfo, vSpec.getStartTime().getTotalMilliseconds())) {
            DLog.logf("Ignoring the call to prepare playback for %s (isDownload = %s, isAd = %s) because start point is not downloaded!", vSpec, startOffline, hasAds);
        } else if (!mDataConnection.hasDataConnection() && !startOffline) {
            DLog.logf("Ignoring the call to prepare playback for %s (isDownload = %s, isAd = %s) because there is no connection available.", vSpec, startOffline, hasAds);
        } else {
            return true;
        }
        return false;
    }

    private CachedVideoPresentation newPresentation(@Nonnull final VideoSpecification spec, @Nonnull final VideoOptions videoOptions) {
        final CachedVideoPresentation presentationRef;

        // The ad factory gets the full options, while the basic factory gets only the watch
        // session id.
        if (videoOptions.containsAds()) {
            final VideoPresentation adEnabledPresentation = mAdFactory.newAdEnabledVideoPresentation(spec, videoOptions);
            presentationRef = preparePresentation(adEnabledPresentation);
        } else {
            final VideoPresentation basicPresentation = mFactory.newVideoPresentation(spec, videoOptions.getUserWatchSessionId());
            presentationRef = preparePresentation(basicPresentation);
        }
        return presentationRef;
    }

    private CachedVideoPresentation preparePresentation(final VideoPresentation presentation) {
        CachedVideoPresentation presentationRef = new CachedVideoPresentation(presentation, mListenerProxyFactory);
        try {
            // Preparation is asynchronous. Success here only means it started, so callers may get
            // a presentation that is not yet ready.
            presentation.prepareAsync();
        } catch (MediaException e) {
            DLog.exception(e);
            presentationRef = null;
        }
        return presentationRef;
    }

    /**
     * Helper class which wraps the state surrounding whether the Playback is currently being controlled.
     * <p>
     * Note that this class is singleton so that we work under lock with {@link PlaybackManager}
     */
    @ThreadSafe
    @VisibleForTesting
    static class PlaybackActivityTracker {
        /**
         * AtomicBoolean lets isLockedForPlayback be read safely without holding the manager's
         * monitor.
         */
        private final AtomicBoolean mIsLockedForPlayback = new AtomicBoolean(false);

        public static PlaybackActivityTracker getInstance() {
            return SingletonHolder.INSTANCE;
        }

        void lock() {
            mIsLockedForPlayback.set(true);
        }

        void unlock() {
            mIsLockedForPlayback.set(false);
        }

        public boolean isLockedForPlayback() {
            return mIsLockedForPlayback.get();
        }

        /**
         * The holder class creates the instance lazily and thread-safely on the first
         * getInstance().
         */
        private static class SingletonHolder {
            public static final PlaybackActivityTracker INSTANCE = new PlaybackActivityTracker();
        }
    }
}
