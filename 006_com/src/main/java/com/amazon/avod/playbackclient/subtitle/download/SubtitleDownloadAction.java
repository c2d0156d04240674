/*
 * Downloads queued subtitle files one per call, naming itself as the next action until the queue
 * is empty, then ending the chain with success. setSubtitleQueue must be called, and the plugin
 * context must be initialised, before call runs. For each polled subtitle it resolves a per-title,
 * per-language target file and reuses it if it exists. Otherwise it fails fast when there is no
 * data connection or no usable URL, or it downloads and shares the file. Every outcome adds a
 * per-language log entry to the shared response holder and notifies the optional listener once,
 * with zero latency unless a download succeeded.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionGetFileFromURL;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePathResolver;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.URLUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.util.PriorityQueue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This action downloads subtitles from the given URL and then loops on itself to download the
 * next element in the queue.
 *
 * It is important to note that this action loops on itself so that a queue can be set as the
 * list of subtitles to download. If the data connection becomes unavailable, then it fails
 * fast and allows the subtitles to be downloaded in the future.
 */
class SubtitleDownloadAction extends ContentPluginActionGetFileFromURL {
    /**
     * Size hint of 200 kilobytes, expressed in bytes and narrowed to int, passed to
     * downloadFromURL for each file.
     */
    private static final int ESTIMATED_SUBTITLE_SIZE = (int) DataUnit.KILOBYTES.toBytes(200f);
    /**
     * Upper bound given to downloadFromURL for a single subtitle file, not for the whole queue.
     */
    private static final TimeSpan SUBTITLE_DOWNLOAD_TIMEOUT = TimeSpan.fromMinutes(5);
    private final FileSharer mFileSharer;
    private final SubtitleConfig mSubtitleConfig;
    private final DataConnection mDataConnection;
    /**
     * Shared with the other plugin actions; each call adds one language entry to its log builder.
     */
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;
    private final SubtitlePathResolver mPathResolver;
    private LanguageDownloadListener mLanguageDownloadListener;
    /**
     * Unset until setSubtitleQueue is called; call dereferences it, so a missing queue fails on
     * the first run. Elements leave in the queue's priority order, one per call.
     */
    private PriorityQueue<Subtitle> mSubtitleQueue;

    /**
     * Production wiring that takes the sharer, config and connection state from their singletons
     * and builds a path resolver from the context.
     */
    SubtitleDownloadAction(
            @Nonnull final Context context,
            @Nonnull final DownloadService downloadService,
            @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        this(
                downloadService,
                FileSharer.getInstance(),
                SubtitleConfig.getInstance(),
                NetworkConnectionManager.getInstance(),
                new SubtitlePathResolver(context),
                subtitlePluginResponseHolder);
    }

    /**
     * Every collaborator except the download service, which goes straight to the superclass, is
     * null-checked so a bad argument fails at construction.
     */
    @VisibleForTesting
    SubtitleDownloadAction(
            @Nonnull final DownloadService downloadService,
            @Nonnull final FileSharer fileSharer,
            @Nonnull final SubtitleConfig subtitleConfig,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final SubtitlePathResolver pathResolver,
            @Nonnull final SubtitlePluginResponseHolder subtitlePluginResponseHolder) {
        super(downloadService);
        mPathResolver = Preconditions.checkNotNull(pathResolver, "SubtitlePathResolver cannot be null");
        mFileSharer = Preconditions.checkNotNull(fileSharer, "FileSharer cannot be null");
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "SubtitleConfig cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection cannot be null");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitlePluginResponseHolder, "SubtitlePluginResponseHolder cannot be null");
    }

    /**
     * Provide a queue of subtitles that need to be downloaded.
     *
     * @param subtitleQueue The set of subtitles that require download.
     */
    public void setSubtitleQueue(@Nonnull final PriorityQueue<Subtitle> subtitleQueue) {
          // Rejects null so that call can rely on a queue being present.
          mSubtitleQueue = Preconditions.checkNotNull(subtitleQueue);
    }

    /**
     * Set the listener to be notified when a subtitle language has been downloaded.
     *
     * @param languageDownloadListener The listener to be notified.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        // Null is allowed and turns off notifications, since notifyDownloadedPreset checks for it.
        mLanguageDownloadListener = languageDownloadListener;
    }

    @Override
    public ContentPluginActionResult call() {
        final ContentFetcherPluginContext context = getPluginContext();
        // The context supplies the title ID and trailer flag used to locate the target file.
        Preconditions.checkState(context != null, "Must initialize the plugin context");

        ContentPluginActionResult result;
        // An empty queue clears the next action, which ends the self-looping chain; this is also
        // the result when the queue was empty from the start.
        if (mSubtitleQueue.isEmpty()) {
            setNextAction(null);
            result = createSuccessfulResult("All subtitle languages downloaded");
        } else {
            final SubtitlePluginLog.Builder subtitlePluginLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
            // The next action is set before any outcome is known, so every non-empty call,
            // including each failure branch and the early return, names this action again.
            setNextAction(this);
            // Started before the path and file work, so the reported latency covers resolution,
            // download and sharing, not only network time.
            final Stopwatch downloadTimer = Stopwatch.createStarted();
            final Subtitle subtitle = mSubtitleQueue.poll();
            final String languageCode = subtitle.getLanguageCode();
            // Trailers and full content map to different file names, so the two never share a
            // cached subtitle file.
            final UrlType urlType = context.isTrailer() ? UrlType.TRAILER : UrlType.CONTENT;
            final String titleId = context.getTitleId();
            final SubtitleLanguageLog.SubtitleLanguageLogBuilder subtitleLanguageLogBuilder = SubtitleLanguageLog.newBuilder(languageCode);

            final String subtitleDirectory = mPathResolver.getResolvedSubtitleDirectory(SubtitleContentPlugin.SUBTITLE_PLUGIN_FOLDER, titleId);

            // The file path is fixed by directory, language and URL type; its existence decides
            // whether a download is needed.
            final File subtitleFile =
                    mSubtitleConfig.getSubtitleFileForTitle(subtitleDirectory, languageCode, UrlType.toLegacyValue(urlType));

            // If the file has already been downloaded, we won't re-download it, but we will
            // still alert the listeners that the language is available.
            if (subtitleFile.exists()) {
                DLog.logf("Subtitle file %s already exists, skipping download", languageCode);
                // A cached file is reported with zero latency, matching the listener contract that
                // no download took place.
                notifyDownloadedPreset(languageCode, subtitleFile, TimeSpan.ZERO);
                final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                        .withSubtitleFileSource(PluginLoadStatus.Source.DISK)
                        .withSubtitleFileSize(subtitleFile.length())
                        .build();
                // The size is read from the cached file so the log reflects what is on disk.
                subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                result = createSuccessfulResult(
                        String.format("Subtitle file %s already exists, skipping download", subtitle));
            } else if (!mDataConnection.hasDataConnection()) {
                DLog.warnf("Subtitle file for language %s does not exist and we do not have a data connection to download it", languageCode);
                // The listener still gets the expected path with zero latency, so each polled
                // language produces exactly one notification even though no file was written.
                notifyDownloadedPreset(languageCode, subtitleFile, TimeSpan.ZERO);
                final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                        .withSubtitleFileDownloadError(PluginLogConstants.DownloadError.NO_DATA_CONNECTION)
                        .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                        .build();
                subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                // Failing here instead of waiting on the timeout lets the language be fetched on a
                // later run when a connection is back.
                result = createFailedResult(String.format("No data connection, cannot download subtitle"));
            } else {
                final String url = subtitle.getURL();

                // A subtitle without a URL cannot be fetched; the branch fails without touching
                // the network.
                if (url == null) {
                    notifyDownloadedPreset(languageCode, subtitleFile, TimeSpan.ZERO);
                    final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                            .withSubtitleFileDownloadError(PluginLogConstants.DownloadError.NULL_URL)
                            .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                            .build();
                    subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                    result = createFailedResult(String.format("No url present for subtitle: %s", subtitle));
                } else {
                    final String encodedUrl;
                    try {
                        // Any exception from encoding, not only a malformed URL, is caught and
                        // turned into a failed result.
                        encodedUrl = URLUtils.createEncodedURL(url);
                    } catch (final Exception e) {
                        DLog.exceptionf(e, "Failed to download subtitles due to invalid URL: %s", subtitle);
                        notifyDownloadedPreset(languageCode, subtitleFile, TimeSpan.ZERO);
                        final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                                .withSubtitleFileDownloadException(e)
                                .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                                .build();
                        subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                        // Returns directly instead of assigning result, which skips the shared
                        // return but keeps this action as the next one.
                        return createFailedResult(String.format("Failed to download subtitles due to invalid URL: %s", subtitle));
                    }
                    DLog.logf("Downloading subtitle: %s", languageCode);

                    // The download targets the precomputed path, so a later call finds the file
                    // and takes the cached branch.
                    final File file = downloadFromURL(
                            subtitleFile.getAbsolutePath(), encodedUrl, SUBTITLE_DOWNLOAD_TIMEOUT,
                            ESTIMATED_SUBTITLE_SIZE);

                    // A null file is the only failure signal from downloadFromURL handled here; it
                    // is logged as NULL_FILE with no latency.
                    if (file == null) {
                        DLog.warnf("Subtitle file failed to download for language %s", languageCode);
                        notifyDownloadedPreset(languageCode, subtitleFile, TimeSpan.ZERO);
                        final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                                .withSubtitleFileDownloadError(PluginLogConstants.DownloadError.NULL_FILE)
                                .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                                .build();
                        subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                        result = createFailedResult(String.format("Subtitle file failed to download for subtitle: %s", subtitle));
                    } else {
                        // Sharing happens before the listener is told, so listeners receive a file
                        // that is already shared.
                        mFileSharer.shareFile(file.getAbsolutePath(), FilePermissions.READ_WRITE);
                        // Stopping the timer after sharing folds the share cost into the reported
                        // latency.
                        final TimeSpan downloadTime = new TimeSpan(downloadTimer.stop());
                        notifyDownloadedPreset(subtitle.getLanguageCode(), file, downloadTime);
                        // The size is read from the target path, which is the same location the
                        // download wrote to.
                        final SubtitleLanguageLog subtitleLanguageLog = subtitleLanguageLogBuilder
                                .withSubtitleFileSize(subtitleFile.length())
                                .withSubtitleFileDownloadTime(downloadTime.getTotalMilliseconds())
                                .withSubtitleFileSource(PluginLoadStatus.Source.NETWORK)
                                .build();
                        subtitlePluginLogBuilder.withIndividualSubtitleLanguageLog(subtitleLanguageLog);
                        DLog.logf("Subtitle file for language %s downloaded", languageCode);
                        result = createSuccessfulResult(String.format("Subtitle file %s downloaded", subtitle));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called exactly once on every path through call for a polled subtitle; a null listener makes
     * it a no-op.
     */
    private void notifyDownloadedPreset(final String languageCode,
                                        final File subtitleFile,
                                        final TimeSpan downloadTime) {
        if (mLanguageDownloadListener != null) {
            mLanguageDownloadListener.onLanguageDownload(languageCode, subtitleFile, downloadTime);
        }
    }
}
