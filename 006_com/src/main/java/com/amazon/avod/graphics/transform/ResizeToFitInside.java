package com.amazon.avod.graphics.transform;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.DLog;

import javax.annotation.concurrent.Immutable;

/**
 * This bitmap transform will resize the input {@link Bitmap} to fit inside (not nec. fill)
 * the dimensions specified by the {@link ImageSizeSpec}. This can result in returned image
 * being smaller than the size specified, as aspect ratio is preserved when resizing.
 */
@Immutable
public class ResizeToFitInside implements BitmapTransform {

    private final ImageSizeSpec mImageSizeSpec;

    /**
     * @param width The maximum allowed width of the resulting image, or 0 for unlimited
     * @param height The maximum allowed height of the resulting image, or 0 for unlimited
     */
    public ResizeToFitInside(final int width, final int height) {
        mImageSizeSpec = new ImageSizeSpec(width, height);
    }

    /**
     * {@inheritDoc}
     * @see BitmapTransform#applyTransform(android.graphics.Bitmap)
     */
    @Override
    public Bitmap applyTransform(final Bitmap sourceBitmap) {
        // Null or zero-sized bitmaps are returned unchanged. The zero check also keeps the scale
        // divisions below from dividing by zero.
        if (null != sourceBitmap && sourceBitmap.getWidth() != 0 && sourceBitmap.getHeight() != 0) {
            final float horizScale = 1f * mImageSizeSpec.getWidth() / sourceBitmap.getWidth();
            final float vertScale = 1f * mImageSizeSpec.getHeight() / sourceBitmap.getHeight();
            int newWidth;
            int newHeight;
            // With both limits set, the smaller scale wins so both sides fit. For example, 400x300
            // into 200x200 gives scales 0.5 and 0.67, so the result is 200x150. The min keeps
            // float rounding from pushing the other side past its limit.
            if (mImageSizeSpec.getWidth() > 0 && mImageSizeSpec.getHeight() > 0) {
                if (horizScale <= vertScale) {
                    newWidth = mImageSizeSpec.getWidth();
                    newHeight = Math.min((int)(sourceBitmap.getHeight() * horizScale), mImageSizeSpec.getHeight());
                } else {
                    newHeight = mImageSizeSpec.getHeight();
                    newWidth = Math.min((int)(sourceBitmap.getWidth() * vertScale), mImageSizeSpec.getWidth());
                }
            } else if (mImageSizeSpec.getWidth() > 0) {
                newWidth = mImageSizeSpec.getWidth();
                newHeight = (int)(sourceBitmap.getHeight() * horizScale);
            } else if (mImageSizeSpec.getHeight() > 0) {
                newHeight = mImageSizeSpec.getHeight();
                newWidth = (int)(sourceBitmap.getWidth() * vertScale);
            } else {
                newWidth = sourceBitmap.getWidth();
                newHeight = sourceBitmap.getHeight();
            }
            DLog.devf("Request: %s; Bitmap: %dx%d; Response: %dx%d",
                    this,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    newWidth, newHeight);
            return Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, USE_FILTERING);
        } else {
            return sourceBitmap;
        }
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getClass().getSimpleName(), super.toString());
    }
}
