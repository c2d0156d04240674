package com.amazon.avod.xray.download;

import javax.annotation.Nonnull;

/**
 * Allows registered classes to be notified of object state changes.
 */
public interface XrayDataLoadListener {
    
    /**
     * Notifies listening classes when progress has been made on the loading of an Xray index.
     * @param indexLoadStatus the current {@link XrayIndexLoadStatus}
     */
    void onDataLoadProgressUpdate(@Nonnull final XrayIndexLoadStatus indexLoadStatus);
    
    /**
     * Notifies listening classes when a new {@link XrayIndexLoadStatus} has been created.
     * @param result a new {@link XrayIndexLoadStatus}
     */
    void onDataResponse(@Nonnull final XrayIndexLoadStatus result);
    
}
