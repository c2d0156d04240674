/*
 * Stops this image view from drawing a bitmap that has already been recycled. onDraw checks the
 * current drawable: non-bitmap drawables go to the base ImageView, and a bitmap drawable with no
 * bitmap is skipped. A recycled bitmap is not drawn, and if a listener is registered it is told
 * and the image is cleared.
 */
package com.amazon.avod.client.views.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.avod.util.CastUtils;

/**
 * ImageView that skips drawing an already recycled bitmap and reports it to a listener.
 */
@Deprecated
public class ImageViewBaseSafeRecycle extends ImageView {

    /**
     * Registered through setOnErrorDrawingListener and called from onDraw with this view.
     */
    public static interface OnErrorDrawingListener {
        /**
         * Fired when bitmap used in onDraw(Canvas canvas) is already recycled.
         */
        void onErrorDrawing(final ImageView view);
    }
    
    /**
     * Stays null until set, and while it is null onDraw also leaves the image in place.
     */
    private OnErrorDrawingListener mErrorDrawingListener;
    
    public ImageViewBaseSafeRecycle(final Context context) {
        super(context);
    }

    public ImageViewBaseSafeRecycle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnErrorDrawingListener(final OnErrorDrawingListener errorDrawingListener) {
        mErrorDrawingListener = errorDrawingListener;
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable sourceDrawable = getDrawable();
        final BitmapDrawable sourceBitmapDrawable = CastUtils.castTo(sourceDrawable, BitmapDrawable.class);
        
        if (sourceBitmapDrawable == null) {
            // The cast gave no bitmap drawable, so the base class draws only if some other
            // drawable is set.
            if (getDrawable() != null) {
                super.onDraw(canvas);
            }
            return;
        }
  
        final Bitmap source = sourceBitmapDrawable.getBitmap();
        if (source == null) {
            return;
        }
        
        // Canvas throws on a recycled bitmap, so the base draw is skipped.
        if (source.isRecycled()) {
            // The bitmap was recycled before it could be drawn
            if (mErrorDrawingListener != null) {
                mErrorDrawingListener.onErrorDrawing(this);
                // Clearing the drawable sends later draws down the null-drawable path, so the
                // listener is not called again.
                this.setImageDrawable(null);
            }
        } else {
            super.onDraw(canvas);
        }
        
    }
    
}
