package com.amazon.sics;

import java.util.Collection;

/**
 * A bounded set of image buffers keyed by file identifier.
 */
interface IImageBufferCache {
    /**
     * Adds a buffer under its descriptor's identifier.
     *
     * @throws SicsInternalException of type CacheOverflowError when the cache is full.
     */
    void addImage(IImageBuffer imageBuffer) throws SicsInternalException;

    /**
     * @return the buffer of the image, or null.
     */
    IImageBuffer getImage(IFileIdentifier fileId);

    /**
     * @return the removed buffer of the image, or null.
     */
    IImageBuffer removeImage(IFileIdentifier fileId);

    int getCount();

    /**
     * @return a copy of the identifiers held.
     */
    Collection<IFileIdentifier> getAllFileIdentifiers();
}
