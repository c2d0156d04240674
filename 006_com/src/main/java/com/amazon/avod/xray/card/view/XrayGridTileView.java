/*
 * Tile base class that measures itself normally once and then keeps its height fixed. The first
 * onMeasure records the natural height as an exact spec, and later passes reuse that spec, which
 * setInnerHeight can change. XrayImageGridAdapter reads getInnerHeight and pushes a row's tallest
 * height back, so tiles in a row line up. setNotMeasured forces the next pass to measure the
 * natural height again.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public abstract class XrayGridTileView extends LinearLayout {
    
    private BadgeableCoverView mImageView;
    private boolean mWasMeasured = false;
    private int mMeasuredHeightSpec = 0;
    private int mInnerHeight = 0;
    
    public XrayGridTileView(final Context context) {
        super(context);
    }
    
    /**
     * Register the image view that is inflated within this view for image downloading
     */
    protected void registerImageView(@Nonnull final BadgeableCoverView view) {
        mImageView = Preconditions.checkNotNull(view);
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!mWasMeasured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            mWasMeasured = true;
            mInnerHeight = getMeasuredHeight();
            mMeasuredHeightSpec = MeasureSpec.makeMeasureSpec(mInnerHeight, MeasureSpec.EXACTLY);
        } else {
            // Width still comes from the parent and only the height is pinned; e.g. natural height
            // 120 followed by setInnerHeight(150) makes every later pass measure at exactly 150.
            super.onMeasure(widthMeasureSpec, mMeasuredHeightSpec);
        }
    }
    
    /**
     * Call this method if dimensions are changed in a way that will cause the view to need to be re-measured
     */
    protected void setNotMeasured() {
        mWasMeasured = false;
    }

    public int getInnerHeight() {
        return mInnerHeight;
    }

    public void setInnerHeight(final int height) {
        // Ignored before the first measure, because that measure would overwrite the value with
        // the natural height anyway.
        if (mWasMeasured) {
            mInnerHeight = height;
            mMeasuredHeightSpec = MeasureSpec.makeMeasureSpec(mInnerHeight, MeasureSpec.EXACTLY);
        }
    }
    
    public BadgeableCoverView getImageView() {
        return mImageView;
    }
}
