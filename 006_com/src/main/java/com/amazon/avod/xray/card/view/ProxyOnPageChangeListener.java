/*
 * Forwards each ViewPager page-change callback to a delegate that can be swapped at any time, so
 * the pager keeps one registered listener while the real handler changes. Callbacks are silently
 * dropped while no delegate is set.
 */
package com.amazon.avod.xray.card.view;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Allows listener to be swapped out after view pager construction.
 */
public class ProxyOnPageChangeListener implements OnPageChangeListener {
        
    private OnPageChangeListener mDelegateListener;

    /**
     * Replaces any earlier delegate rather than chaining it; passing null stops forwarding.
     */
    public void setOnPageChangeListener(final OnPageChangeListener delegate) {
        this.mDelegateListener = delegate;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (this.mDelegateListener != null) {
            this.mDelegateListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (this.mDelegateListener != null) {
            this.mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        if (this.mDelegateListener != null) {
            this.mDelegateListener.onPageSelected(position);
        }
    }
}
