package com.amazon.avod.media.download;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Queues, drives and tracks the downloads of titles for offline playback.
 */
@MediaApi
public interface DownloadManager {
    /**
     * Reloads all downloads from their persisted state.
     *
     * @param initializeDownloads whether to restart the job that was downloading before the reload.
     */
    void reload(boolean initializeDownloads);

    /**
     * Moves the head of the queue to downloading, or back to the queue when downloads are stopped.
     */
    void refreshDownloadStatus();

    /**
     * Queues a title for download.
     *
     * @param spec the title, quality and audio of the download.
     * @param downloadNow whether to start it at once instead of at the end of the queue.
     * @return the info of the queued download.
     */
    DownloadInfo queueDownload(@Nonnull VideoSpecification spec, boolean downloadNow);

    /**
     * Disables downloading until a download is made active again.
     */
    void disableAllDownloads();

    /**
     * Removes the download of the title with its files and licence.
     */
    void removeDownload(String asin);

    /**
     * @return whether the title is the download at the head of the queue.
     */
    boolean isCurrentDownload(@Nonnull String asin);

    /**
     * Removes every download with its files and licences.
     */
    void removeAllDownloadedContent();

    /**
     * @return the infos of all known downloads.
     */
    List<DownloadInfo> getAllDownloadInfos();

    /**
     * @return the info of the title's download, or null if there is none.
     */
    DownloadInfo getDownloadInfo(String asin);

    /**
     * @return the info of the download at the head of the queue, or null if the queue is empty.
     */
    DownloadInfo getCurrentDownloadInfo();

    /**
     * @return whether downloads are enabled.
     */
    boolean isDownloadEnabled();

    /**
     * Retries the title's download.
     */
    void retryDownload(String asin);

    /**
     * Enables downloads and makes the title's download the active one.
     */
    void makeActiveDownload(String asin);

    /**
     * Registers a listener for download status and progress events.
     */
    void listenToDownloadEvent(IDownloadServiceCallback listener);

    /**
     * Removes a listener registered with {@link #listenToDownloadEvent(IDownloadServiceCallback)}.
     */
    void stopListenToDownloadEvent(IDownloadServiceCallback listener);

    /**
     * Registers a provider of a plugin that fetches extra content along with each download.
     */
    void registerPluginProvider(Provider<? extends ContentFetcherPlugin> contentFetcherPluginProvider);

    /**
     * Stores the watched position of a downloaded title.
     *
     * @return true if the title's download was found and saved.
     */
    boolean updateWatchedPositionInDatabase(String id, long watchedPosition);

    /**
     * Pauses downloads until the returned token is handed to {@link #resumeDownloads(Object)}.
     *
     * @return the pause token.
     */
    Object pauseDownloads();

    /**
     * Releases a pause token.
     *
     * @return whether downloads may now run.
     */
    boolean resumeDownloads(Object token);
}
