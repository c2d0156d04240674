package com.amazon.avod.media.download;

import com.amazon.avod.media.MediaApi;

/**
 * Tells listeners when the persisted downloads have been loaded.
 */
@MediaApi
public interface DownloadLoader {
    /**
     * Registers a listener. It is notified at once if the downloads are already loaded.
     */
    void registerListener(DownloadsLoadedListener listener);

    /**
     * Removes a registered listener.
     */
    void removeListener(DownloadsLoadedListener listener);
}
