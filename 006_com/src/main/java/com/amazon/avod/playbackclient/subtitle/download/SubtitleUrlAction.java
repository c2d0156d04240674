package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Subtitles;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.service.GetSubtitleUrlServiceClient;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePathResolver;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kicks off a call to the service to download the subtitle Urls by using the title ID which the content fetcher holds. After, it
 * will pass the resolved {@link Subtitles} to the next action via {@link #mLanguageAction}.
 */
class SubtitleUrlAction extends ContentFetcherPluginActionBase {
    private static final String SUBTITLE_THREAD_NAME = "AIV.SubtitleSerializer";
    private final SubtitleLanguageAction mLanguageAction;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;
    private final DataConnection mDataConnection;
    private final SubtitleSerializer mSubtitleSerializer;

    /**
     * Primary constructor used to instantiate an instance of this class.
     *
     * @param context the current android context used to access filesystem.
     * @param downloadService the current instance of the download service
     * @param subtitleReponseHolder the holder used to report the progress of the subtitle plugin load.
     */
    SubtitleUrlAction(@Nonnull final Context context, @Nonnull final DownloadService downloadService,
            @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        this(new SubtitleLanguageAction(context, downloadService, subtitleReponseHolder),
        		NetworkConnectionManager.getInstance(), new SubtitleSerializer(context), subtitleReponseHolder);
    }

    /**
     * Constructor used to instantiate an instance of this class. This is only used from tests to inject dependencies.
     *
     * @param languageAction the {@link SubtitleLanguageAction} that this action will pass the response on to.
     * @param dataConnection the {@link DataConnection} that is used to check whether or not the device currently has a network
     *            connection.
     * @param subtitleSerializer the {@link SubtitleSerializer} used to read/save subtitles.
     * @param subtitleReponseHolder the holder used to report the progress of the subtitle plugin load.
     */
    @VisibleForTesting
    SubtitleUrlAction(@Nonnull final SubtitleLanguageAction languageAction, @Nonnull final DataConnection dataConnection,
            @Nonnull final SubtitleSerializer subtitleSerializer, @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        mLanguageAction = Preconditions.checkNotNull(languageAction, "SubtitleLanguageAction cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection cannot be null");
        mSubtitleSerializer = Preconditions.checkNotNull(subtitleSerializer, "SubtitleSerializer cannot be null");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleReponseHolder, "SubtitleReponseHolder cannot be null");
    }

    /**
     * Passes the {@link LanguageDownloadListener} on to the mLanguageAction.
     *
     * @param languageDownloadListener nullable listener to assign.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        // The listener is not stored in this action. It is forwarded to the language action.
        mLanguageAction.setLanguageDownloadListener(languageDownloadListener);
    }

    /**
     * Passes the {@link LanguageSupportedListener} on to the mLanguageAction.
     *
     * @param languageSupportedListener nullable listener to assign.
     */
    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener languageSupportedListener) {            
        mLanguageAction.setLanguageSupportedListener(languageSupportedListener);
    }

    /**
     * Fetches the subtitle urls for the current title from the service, or reads them from disk when offline or on failure,
     * and hands them to the {@link SubtitleLanguageAction}.
     *
     * @throws AVODRemoteException if unable to access the respective subtitle service for any reason.
     * @throws HttpException if unable to create an network connection for any reason.
     * @return the result of this action.
     */
    @Override
    public ContentPluginActionResult call() throws AVODRemoteException, HttpException {
        final SubtitlePluginLog.Builder subtitlePluginLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
        PluginLoadStatus.Source source;
        ContentPluginActionResult actionResult;
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final ContentFetcherPluginContext pluginContext = getPluginContext();
        // The plugin context is set by the presets action before this action runs. It is reused
        // for the language action in updateSubtitles.
        Preconditions.checkState(pluginContext != null, "Must initialize the plugin context");
        final String titleId = pluginContext.getTitleId();

        if (!mDataConnection.hasDataConnection()) {
            DLog.log("Device is offline, using offline subtitles");
            getOfflineSubtitles(titleId);
            source = PluginLoadStatus.Source.DISK;
            // Unlike the presets action, the offline path counts as success here. Saved subtitles
            // are handed on, or empty ones when none were saved.
            actionResult = createSuccessfulResult("Device is offline, using offline subtitles");
        } else {
            final GetSubtitleUrlServiceClient subtitleUrlServiceClient = new GetSubtitleUrlServiceClient();
            try {
                // getJSONObject throws JSONException when the response has no "subtitles" object.
                // That case falls back to the disk copy below.
                final JSONObject subtitlesJSONObject = subtitleUrlServiceClient.getSubtitleUrl(titleId).getJSONObject("subtitles");
                // If we have a valid JSON object we know that the language urls were downloaded successfully.
                mSubtitlePluginResponseHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
                Subtitles subtitleInfo = new Subtitles(subtitlesJSONObject);
                updateSubtitles(subtitleInfo);
                // The language action is already queued and the write runs on a background thread,
                // so the next action never waits on disk. Only the inner "subtitles" object is
                // stored, which is the same shape the reader passes to the Subtitles constructor.
                saveSubtitlesToDisk(titleId, subtitlesJSONObject);
                source = PluginLoadStatus.Source.NETWORK;
                actionResult = createSuccessfulResult("Subtitles successfully downloaded");
            } catch (JSONException jsonException) {
                DLog.exception(jsonException, "Subtitles could not be downloaded. Failed to parse getUrl response for title %s", titleId);
                source = PluginLoadStatus.Source.DISK;
                // This resets the plugin source to DISK, even if it was already set to NETWORK
                // before the failure.
                getOfflineSubtitles(titleId);
                subtitlePluginLogBuilder.withUrlActionError(jsonException);
                actionResult = createFailedResult(
                        "Subtitles could not be downloaded. Failed to parse getUrl response for title " + titleId);
            } catch (AVODRemoteException remoteException) {
                DLog.exceptionf(remoteException, "Subtitles could not be downloaded because %s", remoteException.getMessage());
                source = PluginLoadStatus.Source.DISK;
                getOfflineSubtitles(titleId);
                subtitlePluginLogBuilder.withUrlActionError(remoteException);
                actionResult = createFailedResult("Subtitles could not download because: " + remoteException.getMessage());
            } catch (HttpException httpException) {
                DLog.exceptionf(httpException, "Subtitles could not be downloaded because %s", httpException.getMessage());
                source = PluginLoadStatus.Source.DISK;
                getOfflineSubtitles(titleId);
                subtitlePluginLogBuilder.withUrlActionError(httpException);
                actionResult = createFailedResult("Subtitles could not download because: " + httpException.getMessage());
            }
        }
        // Record where the subtitles came from and how long it took.
        subtitlePluginLogBuilder.withUrlActionStatus(source, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        return actionResult;
    }

    /**
     * Helper method used to read the subtitles from disk, initialize the {@link SubtitleLanguageAction} and begin the flow of parsing
     * languages.
     *
     * @param asin the asin of the current title playing.
     */
    private void getOfflineSubtitles(final String asin) {
        // The source becomes DISK even when nothing was ever saved. The load then continues with
        // empty subtitles instead of stopping.
        mSubtitlePluginResponseHolder.setPluginSource(PluginLoadStatus.Source.DISK);
        final Subtitles offlineSubtitles = mSubtitleSerializer.readSubtitlesFromDisk(asin);
        updateSubtitles(offlineSubtitles);
    }

    /**
     * Helper method used to persist the downloaded subtitle languages/urls to disk on a background thread.
     *
     * @param asin identifier of current title playing.
     * @param subtitlesToPersist the subtitles JSON to save.
     */
    private void saveSubtitlesToDisk(final String asin, final JSONObject subtitlesToPersist) {
        // A new single-thread executor is created per save. The shutdown lets the queued write
        // finish, then the thread ends.
        final ExecutorService writingExecutors = NamedExecutors.newSingleThreadExecutor(SUBTITLE_THREAD_NAME, Profiler.TRACE_LV_3);
        try {
            writingExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean persistSuccess = mSubtitleSerializer.saveSubtitlesToDisk(asin, subtitlesToPersist);
                    if (!persistSuccess) {
                        DLog.warn("Unable to save subtitle language and urls to disk");
                    } else {
                        DLog.dev("Finished saving subtitle language and urls");
                    }
                }
            });
        } finally {
            writingExecutors.shutdown();
        }
    }

    /**
     * Helper method used to set necessary variables for {@link SubtitleLanguageAction} to continue flow of parsing the downloaded
     * languages.
     *
     * @param subtitles {@link Subtitles} object used to build out the {@link SubtitleLanguageAction}.
     */
    private void updateSubtitles(final Subtitles subtitles) {
        // Every path through call() that returns normally reaches this method. It is the only
        // place the language action is queued and the plugin is marked LOADED, and that happens
        // even when the subtitles are empty.
        mSubtitlePluginResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
        // The language action receives this action's plugin context, so this must run only after
        // this action has been initialized.
        mLanguageAction.init(getPluginContext());
        mLanguageAction.initSubtitles(subtitles);
        setNextAction(mLanguageAction);
    }

    /**
     * Utility class used to perform serialization and deserialization of {@link Subtitles} objects.
     */
    @VisibleForTesting
    static class SubtitleSerializer {
        @VisibleForTesting
        static final String SUBTITLES_FILE_NAME = "subtitles.json";
        private final SubtitlePathResolver mSubtitlePathResolver;
        private final FileSharer mFileSharer;

        /**
         * This uses the shared FileSharer instance and a path resolver built from the given
         * context.
         */
        SubtitleSerializer(final Context context) {
            this(FileSharer.getInstance(), new SubtitlePathResolver(context));
        }

        /**
         * @param fileSharer Instance of a {@link FileSharer} used to share access to files between processes.
         * @param pathResolver Instance of a {@link SubtitlePathResolver} used to resolve the subtitle directory.
         */
        @VisibleForTesting
        SubtitleSerializer(final FileSharer fileSharer, final SubtitlePathResolver pathResolver) {
            mSubtitlePathResolver = pathResolver;
            mFileSharer = fileSharer;
        }

        /**
         * Performs saving subtitle language/urls to disk.
         *
         * @param subtitles JSON object containing subtitle languages/urls.
         * @param asin identifier of current title playing.
         * @return true if subtitles successfully saved to disk.
         */
        public boolean saveSubtitlesToDisk(@Nonnull final String asin, @Nonnull final JSONObject subtitles) {
            Preconditions.checkNotNull(asin, "Cannot save subtitles without asin");
            Preconditions.checkNotNull(subtitles, "Cannot save null subtitles to disk");

            try {
                // Save and read resolve the same per-title directory, so each title has at most
                // one subtitles.json. A new save overwrites the previous file.
                final String subtitleDirectory = mSubtitlePathResolver.getResolvedSubtitleDirectory("subtitles", asin);
                final File subtitleFile = new File(subtitleDirectory, SUBTITLES_FILE_NAME);

                // The per-title directory may not exist yet on a first save, so it is created
                // before writing.
                Files.createParentDirs(subtitleFile);
                DLog.log("Saving subtitle language/url file to disk");
                // The platform default charset is used for both writing and reading, so a file
                // round-trips on the same device.
                Files.write(subtitles.toString(), subtitleFile, Charset.defaultCharset());
                // The file is shared only after it has been fully written. An IOException from
                // creating or writing the file returns false instead, and the caller only logs
                // that result.
                mFileSharer.shareFile(subtitleFile.getAbsolutePath(), FilePermissions.READ_WRITE);
                return true;
            } catch (IOException e) {
                DLog.exception(e, "IO error trying to persist subtitle presets");
                return false;
            }
        }

        /**
         * Performs reading a the saved {@link Subtitles} object from disk.
         *
         * @param asin identifier of current title playing.
         * @return the saved {@link Subtitles} object from disk, otherwise empty subtitles.
         */
        @Nonnull
        public Subtitles readSubtitlesFromDisk(@Nonnull final String asin) {
            Preconditions.checkNotNull(asin, "Cannot read subtitles without asin");
            // This must resolve the same directory as saveSubtitlesToDisk, or saved subtitles will
            // not be found.
            final String subtitleDirectory = mSubtitlePathResolver.getResolvedSubtitleDirectory("subtitles", asin);
            final File subtitleFile = new File(subtitleDirectory, SUBTITLES_FILE_NAME);

            // A missing file, an unreadable file and malformed JSON all return Subtitles built
            // from null. This method never returns null.
            if (!subtitleFile.exists()) {
                DLog.log("No subtitle urls or languages exist on disk, returning empty subtitles");
                return new Subtitles(null);
            }
            try {
                final String fileContent = Files.toString(subtitleFile, Charset.defaultCharset());
                final JSONObject jsonObject = new JSONObject(fileContent);
                DLog.devf("Reading subtitle urls from disk at %s", subtitleFile);
                return new Subtitles(jsonObject);
            } catch (IOException e) {
                DLog.exception(e, "IO error trying to read subtitle languages from disk");
            } catch (JSONException e) {
                DLog.exception(e, "Error trying to build JSON object out of subtitle language string");
            }
            DLog.log("Could not read subtitle urls or languages on disk, returning empty subtitles");
            return new Subtitles(null);
        }
    }
}
