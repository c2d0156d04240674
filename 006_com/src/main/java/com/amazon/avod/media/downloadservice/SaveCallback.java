package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.framework.error.MediaException;

/**
 * Saves the data of a finished download.
 */
public interface SaveCallback {
    /**
     * @param data buffer holding the downloaded bytes.
     * @param length number of bytes at the start of the buffer that were downloaded.
     * @throws MediaException if the data could not be saved.
     */
    void save(byte[] data, int length) throws MediaException;
}
