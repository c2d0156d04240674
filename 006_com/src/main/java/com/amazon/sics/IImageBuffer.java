package com.amazon.sics;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Memory holding one decoded image, handed out by an {@link ISicsImageBufferAllocator}.
 */
interface IImageBuffer {
    /**
     * @return what the buffer holds, or null when it holds nothing.
     */
    ImageDescriptor getDescriptor();

    /**
     * Stores the pixels of the given bitmap, whose size must be the descriptor's.
     */
    void write(Bitmap source) throws SicsInternalException;

    /**
     * @return the stored pixels as a bitmap the caller may keep.
     */
    Bitmap read() throws SicsInternalException;

    /**
     * @return a builder of drawables of the stored image.
     */
    IDrawableBuilder getDrawableBuilder(Resources resources);

    /**
     * Gives the buffer back to the allocator it came from.
     */
    void release();
}
