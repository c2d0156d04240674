package com.amazon.sics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * An image buffer whose pixels are an Android {@link Bitmap}. The bitmap is handed to drawables
 * as it is; a buffer given back to its allocator lets go of it (drawables still showing it keep it
 * alive) and takes a new one with its next image.
 */
class BitmapImageBuffer implements IImageBuffer {
    private final int width;
    private final int height;
    private final ISicsImageBufferAllocator allocator;
    private volatile Bitmap bitmap;
    private volatile ImageDescriptor descriptor;

    /**
     * @param bitmap pixels the buffer starts with, or null.
     * @param width the widest image the buffer takes.
     * @param height the highest image the buffer takes.
     * @param allocator the allocator the buffer goes back to.
     */
    BitmapImageBuffer(final Bitmap bitmap, final int width, final int height, final ISicsImageBufferAllocator allocator) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.allocator = allocator;
    }

    @Override
    public ImageDescriptor getDescriptor() {
        return descriptor;
    }

    void setDescriptor(final ImageDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Marks the image of the given size as stored; a negative size empties the buffer.
     */
    void commit(final int imageWidth, final int imageHeight) {
        if (imageWidth < 0 || imageHeight < 0) {
            bitmap = null;
        } else if (bitmap == null || bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight) {
            throw new IllegalStateException(String.format("Committed size %dx%d does not match the stored bitmap",
                    imageWidth, imageHeight));
        }
    }

    /**
     * Lets go of the pixels for good.
     */
    void recycle() {
        bitmap = null;
        descriptor = null;
    }

    @Override
    public void write(final Bitmap source) throws SicsInternalException {
        final ImageDescriptor desc = descriptor;
        if (desc == null || source == null) {
            throw new SicsInternalException(SicsError.Type.Other, "Nothing to write into an unallocated bitmap buffer");
        }
        if (source.getWidth() != desc.getWidth() || source.getHeight() != desc.getHeight()
                || source.getWidth() > width || source.getHeight() > height) {
            throw new SicsInternalException(SicsError.Type.Other, String.format(
                    "Bitmap of %dx%d does not fit the buffer of %s (room for %dx%d)",
                    source.getWidth(), source.getHeight(), desc, width, height));
        }
        final Bitmap.Config config = desc.getFormat().getBitmapConfig();
        Bitmap pixels = source;
        if (source.getConfig() != config) {
            pixels = source.copy(config, false);
            if (pixels == null) {
                throw new SicsInternalException(SicsError.Type.Other, "Could not convert bitmap to " + desc.getFormat());
            }
        }
        bitmap = pixels;
        commit(desc.getWidth(), desc.getHeight());
    }

    @Override
    public Bitmap read() throws SicsInternalException {
        final Bitmap pixels = bitmap;
        if (pixels == null) {
            throw new SicsInternalException(SicsError.Type.Other, "Bitmap buffer holds no image");
        }
        return pixels;
    }

    @Override
    public IDrawableBuilder getDrawableBuilder(final Resources resources) {
        final Bitmap pixels = bitmap;
        if (pixels == null) {
            return null;
        }
        return new IDrawableBuilder() {
            @Override
            public Drawable build() {
                return new BitmapDrawable(resources, pixels);
            }
        };
    }

    @Override
    public void release() {
        allocator.deallocate(this);
    }

    @Override
    public String toString() {
        return "BitmapImageBuffer[" + descriptor + "]";
    }
}
