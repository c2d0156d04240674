package com.amazon.sics;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.UnboundedObjectPool;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Allocates the buffers images are decoded into before they are written to the cold start ready
 * file. They are Bitmap-backed, sized for the largest allowed image when the drawable allocator's
 * buffers are, otherwise for the image itself.
 */
class SicsNativeMemoryImageBufferAllocator implements ISicsImageBufferAllocator {
    private final SicsInternalConfig config;
    private final SicsImageFormat overrideFormat;
    private final boolean useMaxDimension;
    private final UnboundedObjectPool<BitmapImageBuffer> bufferPool;

    SicsNativeMemoryImageBufferAllocator(final SicsInternalConfig config, final SicsImageFormat overrideFormat,
            final boolean useMaxDimension) {
        this.config = config;
        this.overrideFormat = overrideFormat;
        this.useMaxDimension = useMaxDimension;
        this.bufferPool = new UnboundedObjectPool<>(new ReentrantLock(), new IObjectPool.IFactory<BitmapImageBuffer>() {
            @Override
            public BitmapImageBuffer create() {
                return new BitmapImageBuffer(null, config.getPaddedImageMaxWidth(), config.getPaddedImageMaxHeight(),
                        SicsNativeMemoryImageBufferAllocator.this);
            }

            @Override
            public BitmapImageBuffer[] createArray(final int size) {
                return new BitmapImageBuffer[size];
            }

            @Override
            public void destroy(final BitmapImageBuffer buffer) {
                buffer.recycle();
            }
        }, 0, UnboundedObjectPool.GrowthMethod.PER_ITEM_GROWTH);
    }

    @Override
    public IImageBuffer allocate(final IFileIdentifier fileId, final int width, final int height,
            final SicsImageFormat format, final boolean hasTransparency) {
        final int maxWidth = config.getPaddedImageMaxWidth();
        final int maxHeight = config.getPaddedImageMaxHeight();
        if (width > maxWidth || height > maxHeight) {
            throw new RuntimeException(String.format(
                    "Image dimensions (%dx%d) exceeds the max (%dx%d). Cannot allocate buffer", width, height, maxWidth, maxHeight));
        }
        final BitmapImageBuffer buffer = bufferPool.obtain();
        buffer.setDescriptor(new ImageDescriptor(fileId, width, height,
                useMaxDimension ? maxWidth : width, useMaxDimension ? maxHeight : height,
                overrideFormat != null ? overrideFormat : format, hasTransparency));
        return buffer;
    }

    @Override
    public void deallocate(final IImageBuffer buffer) {
        if (buffer != null) {
            final BitmapImageBuffer bitmapBuffer = (BitmapImageBuffer) buffer;
            bitmapBuffer.setDescriptor(null);
            bitmapBuffer.commit(-1, -1);
            bufferPool.release(bitmapBuffer);
        }
    }

    @Override
    public void trimMemory() {
        bufferPool.freeExtraSpace();
    }

    @Override
    public boolean isUsingMaxDimension() {
        return useMaxDimension;
    }

    @Override
    public void destroy() {
        bufferPool.destroy();
    }
}
