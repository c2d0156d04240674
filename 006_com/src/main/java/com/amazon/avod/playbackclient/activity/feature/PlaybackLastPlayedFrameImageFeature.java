/*
 * Saves, for each title, a copy of the trickplay frame image that matches where playback stopped.
 * prepareForPlayback stores the title id and controller and, unless the title is a trailer or the
 * trickplay config rules it out, registers a listener on the TrickplayPlugin through the session's
 * plugin manager. When that plugin finishes, the listener keeps the trickplay index if one came
 * back. reset reads the current video position, looks up its frame file in that index and queues a
 * copy task on a single-thread executor, and only after that clears the session fields. The task
 * copies the frame to the shared directory as the title id plus ".jpg" and shares it read-write.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PluginDependentFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.trickplay.TrickplayConfig;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Uses the trickplay index loaded for the title and saves the frame image for the last played position to disk.
 * For this to work, trickplay must be enabled for this title and client, and trickplay data must have been
 * downloaded for the title.
 *
 * This feature is dependent on {@link com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin}
 * to load trickplay data.
 */
public class PlaybackLastPlayedFrameImageFeature implements PlaybackFeature, PluginDependentFeature {
    /**
     * Runs the file copies off the caller's thread; destroy shuts it down.
     */
    private final ExecutorService mExecutorService;
    private final TrickplayConfig mTrickplayConfig;
    private final DataConnection mDataConnection;
    private final StorageHelper mStorageHelper;
    private final FileSharer mFileSharer;
    /**
     * This field and mPlaybackController are set in prepareForPlayback and read by persist during
     * reset, before reset clears them.
     */
    private String mAsin;
    private PlaybackController mPlaybackController;

    /**
     * Assigned only by the plugin listener, and cleared in reset; it stays null for a session when
     * registration was skipped or no index was returned.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UWF_NULL_FIELD",
            justification = "Suppress findbugs warning regarding this field, as it is currently intentionally set to null")
    private TrickplayIndex mTrickplayIndex;

    private final PlaybackContentPluginManager.PlaybackContentPluginExecutorListener mContentFetcherPluginExecutorListener =
            new PlaybackContentPluginManager.PlaybackContentPluginExecutorListener() {

        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) { /* no-op */ }

        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            // The listener is registered only under TrickplayPlugin.class, but the type check
            // still guards the cast and ignores any other plugin.
            if (plugin instanceof TrickplayPlugin) {
                final TrickplayPlugin trickplayPlugin = (TrickplayPlugin) plugin;
                final TrickplayPlugin.TrickplayLoadingResponse response = trickplayPlugin.getResult();
                final Optional<TrickplayIndex> optionalIndex = response.getTrickplayIndex();
                // With no index, the field keeps its null value and persist will skip the copy at
                // reset.
                if (!optionalIndex.isPresent()) {
                    DLog.log("No trickplay data; images will not be shown");
                } else {
                    mTrickplayIndex = optionalIndex.get();
                    DLog.log("Got trickplay data: We should now be able to persist trickplay frames for the last playback position");
                }
            }
        }
    };

    /**
     * Uses the shared singletons and a new single-thread executor; the package-private constructor
     * takes these in, so they can be replaced.
     */
    public PlaybackLastPlayedFrameImageFeature() {
        this(TrickplayConfig.getInstance(), NetworkConnectionManager.getInstance(),
                StorageHelper.getInstance(), FileSharer.getInstance(),
                NamedExecutors.newSingleThreadExecutor("AIV.PlaybackLastPlayedImageFeature", Profiler.TRACE_LV_3));
    }

    @VisibleForTesting
    PlaybackLastPlayedFrameImageFeature(@Nonnull final TrickplayConfig trickplayConfig,
                                        @Nonnull final DataConnection dataConnection,
                                        @Nonnull final StorageHelper storageHelper,
                                        @Nonnull final FileSharer fileSharer,
                                        @Nonnull final ExecutorService executorService) {
        mTrickplayConfig = Preconditions.checkNotNull(trickplayConfig, "TrickplayConfig cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection cannot be null");
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "StorageHelper cannot be null");
        mFileSharer = Preconditions.checkNotNull(fileSharer, "FileSharer cannot be null");
        mExecutorService = Preconditions.checkNotNull(executorService, "ExecutorService cannot be null");
    }

    @Override
    public void initialize(final Activity playbackActivity) {
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // A missing title id throws here, before the trickplay listener gets registered.
        mAsin = Preconditions.checkNotNull(playbackContext.getMediaPlayerContext().getVideoSpec().getTitleId());
        mPlaybackController = Preconditions.checkNotNull(playbackContext.getPlaybackController(), "PlaybackController cannot be null");
        registerForTrickplayDataIfNeeded(playbackContext);
    }

    private void registerForTrickplayDataIfNeeded(final PlaybackContext playbackContext) {
        // Each check that returns here leaves mTrickplayIndex null, so nothing is persisted for
        // this session.
        if (UrlType.isTrailer(playbackContext.getMediaPlayerContext().getContentUrlType())) {
            DLog.log("Trickplay is not applicable to trailers.");
            return;
        }
        if (!mTrickplayConfig.isTrickplayEnabled()) {
            DLog.log("Trickplay is disabled for all titles from the server.");
            return;
        }
        // Stops only when WAN trickplay is disallowed and the device is on WAN right now; for
        // example, disallowed while on a non-WAN connection still registers.
        if (!mTrickplayConfig.isTrickplayEnabledOverWAN() && mDataConnection.hasWANConnection()) {
            DLog.log("Trickplay is disabled during WAN streaming from the server.");
            return;
        }

        // Throws IllegalStateException if the plugin manager has no executor for TrickplayPlugin;
        // getPluginDependencies names that class.
        playbackContext.getPlaybackContentPluginManager().registerListener(TrickplayPlugin.class, mContentFetcherPluginExecutorListener);
    }

    @Override
    public void reset() {
        // Persist while the title and playback position are still available
        persist();
        // Clearing happens after persist has read the index, position and title id, so the order
        // of these steps matters.
        mAsin = null;
        mPlaybackController = null;
        mTrickplayIndex = null;
    }

    @Override
    public void destroy() {
        mExecutorService.shutdown();
    }

    @Override
    public ImmutableSet<Class<? extends ContentFetcherPlugin>> getPluginDependencies() {
        // Names TrickplayPlugin, the class this feature registers its listener under.
        return new ImmutableSet.Builder<Class<? extends ContentFetcherPlugin>>()
                .add(TrickplayPlugin.class)
                .build();
    }

    private void persist() {
        // The index is only present if the plugin finished with data before reset.
        if (mTrickplayIndex == null) {
            DLog.log("Failed to update the last played frame image because the trickplay manifest is not available");
            return;
        }

        // Reads the position at reset time; an empty or null path means no frame for that
        // position, and nothing is queued.
        final String lastPlayedFrameFilepath = mTrickplayIndex.getImageFileForTimecode(mPlaybackController.getVideoPosition());
        if (!Strings.isNullOrEmpty(lastPlayedFrameFilepath)) {
            scheduleLastPlayedFrameImageUpdate(lastPlayedFrameFilepath, mAsin);
        }
    }

    private void scheduleLastPlayedFrameImageUpdate(final String filepathToLastPlayedFrameImage, final String asin) {
        // The target directory is worked out here on the calling thread; only the copy and share
        // run on the executor.
        mExecutorService.execute(new LastPlayedFrameImageUpdateTask(mFileSharer, getLastPlayedFrameImageDirectory(),
                filepathToLastPlayedFrameImage, asin));
    }

    private File getLastPlayedFrameImageDirectory() {
        // The shared file directory plus a relative path taken from the trickplay config.
        return new File(mStorageHelper.getSharedFileDir(), mTrickplayConfig.getLastPlayedFrameImageRelativePath());
    }

    private static class LastPlayedFrameImageUpdateTask implements Runnable {
        private final FileSharer mFileSharer;
        private final File mLastPlayedFrameImageDirectory;
        private final String mLastPlayedFramImageFilePath;
        private final String mAsin;

        public LastPlayedFrameImageUpdateTask(@Nonnull final FileSharer fileSharer,
                                              @Nonnull final File lastPlayedFrameImageDirectory,
                                              @Nonnull final String filepath,
                                              @Nonnull final String asin) {
            mFileSharer = Preconditions.checkNotNull(fileSharer, "FileSharer cannot be null");
            mLastPlayedFrameImageDirectory = Preconditions.checkNotNull(lastPlayedFrameImageDirectory, "LastPlayedFrameImageDirectory cannot be null");
            mLastPlayedFramImageFilePath = Preconditions.checkNotNull(filepath, "Filepath cannot be null");
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        }

        @Override
        public void run() {
            final boolean imageSuccessfullyPersistedToDisk = persistLastPlayedFrameImageToDisk();
            if (!imageSuccessfullyPersistedToDisk) {
                DLog.warnf("Unable to update last known trickplay image for title %s", mAsin);
            } else {
                DLog.devf("Finished updating last known trickplay image for title %s", mAsin);
            }
        }

        private boolean persistLastPlayedFrameImageToDisk() {
            // Stays true unless an IOException is caught; other exceptions leave run without a
            // result.
            boolean persisted = true;  // Optimistically assume we successfully persist
            try {
                final File lastPlayedFrameImageFrom = new File(mLastPlayedFramImageFilePath);
                // Named by title id, so a later session of the same title writes over the earlier
                // image.
                final File lastPlayedFrameImageTo = new File(mLastPlayedFrameImageDirectory, mAsin + ".jpg");

                // Creates the destination's parent directories if missing, so the copy can open
                // the target file.
                Files.createParentDirs(lastPlayedFrameImageTo);
                Files.copy(lastPlayedFrameImageFrom, lastPlayedFrameImageTo);

                // Sharing comes after a successful copy; an IOException from the copy skips it.
                mFileSharer.shareFile(lastPlayedFrameImageTo.getAbsolutePath(), FilePermissions.READ_WRITE);

            } catch (final IOException e) {
                DLog.exceptionf(e, "IO error trying to update the trickplay last played frame image for title: %s", mAsin);
                persisted = false;
            }
            return persisted;
        }
    }

}
