package com.amazon.avod.notification;

import com.amazon.sics.IFileIdentifier;

/**
 * Told when the icon of a title's notification has been downloaded.
 */
interface EventNotificationIconLoadedCallback {
    /**
     * @param asin the title whose icon was loaded.
     * @param fileIdentifier the downloaded image file.
     */
    void onImageLoaded(String asin, IFileIdentifier fileIdentifier);
}
