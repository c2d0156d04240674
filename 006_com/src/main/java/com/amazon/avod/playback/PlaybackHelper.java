package com.amazon.avod.playback;

import android.content.Context;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.util.DLog;

/**
 * Provide common playback helper functionality.
 */
public class PlaybackHelper {

    /**
     * @param asin Asin that user wants to play.
     * @return An offline playable asin or null if none are available.
     */
    public static String getOfflinePlayableAsin(final Context context,
                                                final ClientDownloadManager clientDownloadManager,
                                                final String asin,
                                                final UserActivityHistoryReader userActivityHistoryReader) {

        // Check to see if requested asin is downloaded, if not try related asins and return if found
        if (canPlayOffline(clientDownloadManager, asin)) {
            return asin;
        } else {
            // Related asins are tried in the order the history reader returns them, and the first
            // playable one wins.
            for (final String relatedAsin : userActivityHistoryReader.getRelatedAsins(asin)) {
                if (canPlayOffline(clientDownloadManager, relatedAsin)) {
                    return relatedAsin;
                }
            }
        }

        // Null means neither the requested asin nor any related one can be played offline.
        DLog.log("No offline playable ASIN found");
        return null;
    }

    /**
     * An asin is playable offline only if a download record exists, is ready to watch and has not
     * expired. A missing record gives false.
     */
    private static boolean canPlayOffline(final ClientDownloadManager clientDownloadManager,
                                          final String asin) {
        final ClientDownloadInfo clientDownloadInfo = clientDownloadManager.getDownloadInfo(asin);
        if (clientDownloadInfo != null) {
            final DownloadInfo downloadInfo = clientDownloadInfo.getDownloadInfo();
            return downloadInfo.isReadyToWatch() && !downloadInfo.isExpired();
        }
        return false;
    }
}
