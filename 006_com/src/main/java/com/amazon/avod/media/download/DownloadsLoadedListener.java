package com.amazon.avod.media.download;

/**
 * Notified when the persisted downloads have been loaded.
 */
public interface DownloadsLoadedListener {
    /**
     * Called once the downloads are loaded.
     */
    void onDownloadsLoaded();
}
