package com.amazon.sics;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.UnboundedObjectPool;

import java.util.concurrent.locks.ReentrantLock;

/**
 * An image buffer allocator that uses Android Bitmap objects as the raw image
 * data storage.
 */
class SicsBitmapImageBufferAllocator implements ISicsImageBufferAllocator {

    /**
     * Pool of bitmap image buffer objects
     */
    private final UnboundedObjectPool<BitmapImageBuffer> bitmapPool;

    private final SicsInternalConfig config;

    private final SicsImageFormat overrideFormat;

    /**
     * Create a bitmap image buffer allocator with the specified config and an
     * optional image format. The image format is optional because an image
     * format is typically specified per-image. However, in some cases it's
     * beneficial to specify a single format for all images. In that case, a
     * specific format should be specified so it can be applied to all buffers
     * allocated by this allocator.
     */
    public SicsBitmapImageBufferAllocator(final SicsInternalConfig config, final SicsImageFormat overrideFormat) {
        this.config = config;
        this.overrideFormat = overrideFormat;

        final ReentrantLock lock = new ReentrantLock();
        // The pool starts empty and grows one buffer at a time. A buffer leaving the pool for good
        // is recycled through destroy below.
        bitmapPool = new UnboundedObjectPool<BitmapImageBuffer>(lock,
                new IObjectPool.IFactory<BitmapImageBuffer>() {

                    @Override
                    public BitmapImageBuffer create() {
                        // Every buffer is sized to the padded maximum rather than to a requested
                        // image, so any pooled buffer can serve any allowed size. This is why
                        // isUsingMaxDimension returns true.
                        return new BitmapImageBuffer(null, config.getPaddedImageMaxWidth(),
                                config.getPaddedImageMaxHeight(), SicsBitmapImageBufferAllocator.this);
                    }

                    @Override
                    public BitmapImageBuffer[] createArray(final int size) {
                        return new BitmapImageBuffer[size];
                    }

                    @Override
                    public void destroy(final BitmapImageBuffer imageBuffer) {
                        imageBuffer.recycle();
                    }
                }, 0, UnboundedObjectPool.GrowthMethod.PER_ITEM_GROWTH);
    }

    /**
     * Allocate an image buffer
     */
    @Override
    public IImageBuffer allocate(final IFileIdentifier fileId, final int width, final int height,
            final SicsImageFormat format, final boolean hasTransparency) {

        final int maxWidth = config.getPaddedImageMaxWidth();
        final int maxHeight = config.getPaddedImageMaxHeight();
        // Sizes equal to the maximum are accepted; anything larger cannot fit a fixed-size buffer.
        if (width > maxWidth || height > maxHeight) {
            throw new RuntimeException(String.format(
                    "Image dimensions (%dx%d) exceeds the max (%dx%d). Cannot allocate buffer", width,
                    height, maxWidth, maxHeight));
        }

        final BitmapImageBuffer buffer = bitmapPool.obtain();
        // A format given to the constructor replaces the per-call format for every buffer.
        final SicsImageFormat internalFormat = overrideFormat != null ? overrideFormat : format;

        // The descriptor records both the requested size and the buffer's full padded size.
        final ImageDescriptor descriptor = new ImageDescriptor(fileId, width, height, maxWidth, maxHeight,
                internalFormat, hasTransparency);

        buffer.setDescriptor(descriptor);

        return buffer;
    }

    /**
     * Return the given buffer back to the buffer pool.
     */
    @Override
    public void deallocate(final IImageBuffer buffer) {
        // A null buffer is ignored.
        if (buffer == null) {
            return;
        }

        // Only buffers from this allocator may be passed in; any other type throws
        // ClassCastException.
        final BitmapImageBuffer bmpBuffer = (BitmapImageBuffer) buffer;
        // The descriptor is cleared before release, so a reused buffer holds no descriptor until
        // allocate sets a new one.
        bmpBuffer.setDescriptor(null);
        bmpBuffer.commit(-1, -1);

        bitmapPool.release(bmpBuffer);
    }

    /**
     * Cleans up any extra buffers that are no longer needed.
     */
    @Override
    public void trimMemory() {
        bitmapPool.freeExtraSpace();
    }

    @Override
    public boolean isUsingMaxDimension() {
        return true;
    }

    @Override
    public void destroy() {
        bitmapPool.destroy();
    }
}
