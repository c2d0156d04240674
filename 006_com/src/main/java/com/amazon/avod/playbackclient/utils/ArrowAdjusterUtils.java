package com.amazon.avod.playbackclient.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.amazon.avod.playbackclient.trickplay.ArrowAdjuster;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Makes popup backgrounds whose arrow can be moved sideways. A background qualifies if it is a
 * layer list whose last layer is the arrow; the other layers are drawn as they are and the arrow
 * is drawn shifted by the balance set through the {@link ArrowAdjuster}.
 */
public final class ArrowAdjusterUtils {
    private static final ArrowAdjuster NO_OP_ADJUSTER = new ArrowAdjuster() {
        @Override
        public void setWidth(final int width) {
        }

        @Override
        public void adjustBalance(final int offsetPixels) {
        }
    };

    private ArrowAdjusterUtils() {
    }

    /**
     * @param drawable A popup background.
     * @return A background that draws like {@code drawable} and whose arrow can be moved, or
     * {@code drawable} itself if it has no arrow layer.
     */
    @Nullable
    public static Drawable adjustDrawable(@Nullable final Drawable drawable) {
        if (drawable instanceof ArrowAdjustingDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() >= 2) {
            return new ArrowAdjustingDrawable((LayerDrawable) drawable.mutate());
        }
        return drawable;
    }

    /**
     * @param drawable A background returned by {@link #adjustDrawable(Drawable)}.
     * @return The adjuster of its arrow; one that does nothing if it has none.
     */
    @Nonnull
    public static ArrowAdjuster getArrowAdjusterFor(@Nullable final Drawable drawable) {
        return drawable instanceof ArrowAdjustingDrawable ? (ArrowAdjustingDrawable) drawable : NO_OP_ADJUSTER;
    }

    /**
     * Draws a layer list with its last layer (the arrow) moved sideways.
     */
    private static final class ArrowAdjustingDrawable extends Drawable implements ArrowAdjuster, Drawable.Callback {
        private final LayerDrawable mLayers;
        private int mWidth = -1;
        private int mBalance = 0;

        ArrowAdjustingDrawable(@Nonnull final LayerDrawable layers) {
            mLayers = Preconditions.checkNotNull(layers, "layers");
            mLayers.setCallback(this);
        }

        @Override
        public void setWidth(final int width) {
            mWidth = width;
            invalidateSelf();
        }

        @Override
        public void adjustBalance(final int offsetPixels) {
            mBalance = offsetPixels;
            invalidateSelf();
        }

        /**
         * Keeps the arrow inside the popup.
         */
        private int getClampedBalance(@Nonnull final Drawable arrow) {
            final int width = mWidth >= 0 ? mWidth : getBounds().width();
            final Rect arrowBounds = arrow.getBounds();
            final int arrowWidth = arrowBounds.width() > 0 ? arrowBounds.width() : Math.max(arrow.getIntrinsicWidth(), 0);
            final int maxBalance = Math.max((width - arrowWidth) / 2, 0);
            return Math.max(-maxBalance, Math.min(maxBalance, mBalance));
        }

        @Override
        public void draw(@Nonnull final Canvas canvas) {
            final int lastLayer = mLayers.getNumberOfLayers() - 1;
            for (int i = 0; i < lastLayer; i++) {
                mLayers.getDrawable(i).draw(canvas);
            }
            final Drawable arrow = mLayers.getDrawable(lastLayer);
            final int saveCount = canvas.save();
            canvas.translate(getClampedBalance(arrow), 0);
            arrow.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        @Override
        protected void onBoundsChange(final Rect bounds) {
            mLayers.setBounds(bounds);
        }

        @Override
        protected boolean onStateChange(final int[] state) {
            return mLayers.setState(state);
        }

        @Override
        public boolean isStateful() {
            return mLayers.isStateful();
        }

        @Override
        public boolean getPadding(@Nonnull final Rect padding) {
            return mLayers.getPadding(padding);
        }

        @Override
        public int getIntrinsicWidth() {
            return mLayers.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mLayers.getIntrinsicHeight();
        }

        @Override
        public void setAlpha(final int alpha) {
            mLayers.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable final ColorFilter colorFilter) {
            mLayers.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            final int opacity = mLayers.getOpacity();
            return opacity == PixelFormat.OPAQUE ? PixelFormat.TRANSLUCENT : opacity;
        }

        @Override
        public void invalidateDrawable(@Nonnull final Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(@Nonnull final Drawable who, @Nonnull final Runnable what, final long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(@Nonnull final Drawable who, @Nonnull final Runnable what) {
            unscheduleSelf(what);
        }
    }
}
