package com.amazon.sics;

/**
 * Hands out image buffers of one kind of memory.
 */
interface ISicsImageBufferAllocator {
    /**
     * @return a buffer described for the given image.
     */
    IImageBuffer allocate(IFileIdentifier fileId, int width, int height, SicsImageFormat format, boolean hasTransparency);

    /**
     * Takes back a buffer this allocator handed out.
     */
    void deallocate(IImageBuffer buffer);

    /**
     * Frees buffers kept for reuse.
     */
    void trimMemory();

    /**
     * @return true if every buffer has room for the largest allowed image.
     */
    boolean isUsingMaxDimension();

    void destroy();
}
