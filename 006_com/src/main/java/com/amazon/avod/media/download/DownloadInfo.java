package com.amazon.avod.media.download;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.error.MediaErrorCode;

/**
 * Read-only view of one download.
 */
public interface DownloadInfo {
    /**
     * @return the title being downloaded.
     */
    String getAsin();

    /**
     * @return the status of the download.
     */
    DownloadStatus getStatus();

    /**
     * @return the runtime of the title in milliseconds.
     */
    long getActualRuntimeInMs();

    /**
     * @return the milliseconds of the title downloaded so far.
     */
    long getDownloadedRuntimeInMs();

    /**
     * @return the audio format being downloaded.
     */
    AudioFormat getAudioFormat();

    /**
     * @return the quality being downloaded.
     */
    MediaQuality getDownloadQuality();

    /**
     * @return the bytes downloaded so far.
     */
    long getDownloadedFileSize();

    /**
     * @return the expected total size in bytes.
     */
    long getTotalFileSize();

    /**
     * @return the error of a failed download, or null.
     */
    MediaErrorCode getErrorCode();

    /**
     * @return the position playback starts from.
     */
    int getInitialPlaybackIndex();

    /**
     * @return the downloaded percentage, 0 to 100.
     */
    float getPercentage();

    /**
     * @return seconds until the title can be watched, or a value of at most -1 once it can.
     */
    long getReadyToWatch();

    /**
     * @return the manifest URL of the download, or null.
     */
    String getUrl();

    /**
     * @return the content session id of the download, or null.
     */
    String getSessionId();

    boolean isDownloaded();

    /**
     * @return whether the download is complete, checking its files where the implementation can.
     */
    boolean isDownloadedVerifyFile();

    boolean isDownloading();

    boolean isErrored();

    boolean isExpired();

    boolean isQueued();

    /**
     * @return whether enough has been downloaded to start watching.
     */
    boolean isReadyToWatch();
}
