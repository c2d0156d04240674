package com.amazon.avod.playbackclient.utils;

import com.amazon.avod.media.download.DownloadInfo;

import javax.annotation.Nullable;

/**
 * Tells whether a title can be played from a given position, given its download.
 */
public final class ReadyToWatchUtils {
    private ReadyToWatchUtils() {
    }

    /**
     * A title without a download streams, so any position can be played. A downloaded title can
     * be played from any position; a title still downloading only from a position it has
     * already downloaded, once it is ready to watch.
     *
     * @param downloadInfo The title's download, or null if it has none.
     * @param timecodeMillis The position to play from.
     * @return true if playback can start at {@code timecodeMillis}.
     */
    public static boolean canResumeFromTimecode(@Nullable final DownloadInfo downloadInfo, final long timecodeMillis) {
        if (downloadInfo == null || downloadInfo.isDownloaded()) {
            return true;
        }
        if (!downloadInfo.isReadyToWatch()) {
            return false;
        }
        final long downloadedRuntimeMillis = downloadInfo.getDownloadedRuntimeInMs();
        return timecodeMillis < downloadedRuntimeMillis;
    }
}
