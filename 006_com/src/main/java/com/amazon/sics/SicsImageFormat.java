package com.amazon.sics;

import android.graphics.Bitmap;

/**
 * Pixel formats of decoded images.
 */
public enum SicsImageFormat {
    /** 32 bits per pixel with alpha. */
    RGBA(Bitmap.Config.ARGB_8888, 4),
    /** 16 bits per pixel, no alpha. */
    RGB565(Bitmap.Config.RGB_565, 2);

    private final Bitmap.Config mBitmapConfig;
    private final int mBytesPerPixel;

    SicsImageFormat(final Bitmap.Config bitmapConfig, final int bytesPerPixel) {
        mBitmapConfig = bitmapConfig;
        mBytesPerPixel = bytesPerPixel;
    }

    /**
     * @return the Bitmap configuration that holds pixels of this format.
     */
    public Bitmap.Config getBitmapConfig() {
        return mBitmapConfig;
    }

    /**
     * @return the number of bytes one pixel takes.
     */
    public int getBytesPerPixel() {
        return mBytesPerPixel;
    }
}
