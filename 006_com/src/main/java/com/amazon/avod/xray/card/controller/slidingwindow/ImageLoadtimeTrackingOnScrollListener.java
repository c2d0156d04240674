package com.amazon.avod.xray.card.controller.slidingwindow;

import android.widget.AbsListView;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Locks in the image tracker of an {@link ImageLoadtimeTrackingAdapter} whenever
 * a scroll event reports visible items.
 */
public class ImageLoadtimeTrackingOnScrollListener implements AbsListView.OnScrollListener {
    private final ImageLoadtimeTrackingAdapter mAdapter;

    /**
     * Construct me.
     * @param adapter The adapter keeping track of the loading stats.
     */
    public ImageLoadtimeTrackingOnScrollListener(@Nonnull final ImageLoadtimeTrackingAdapter adapter) {
        mAdapter = Preconditions.checkNotNull(adapter, "Must set the adapter to track");
    }

    /**
     * Lock in the image number to report loading times for.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        // Scroll events with no visible items are skipped, so the tracker is locked only once the
        // list shows something. Every later event with visible items calls lock again.
        if (visibleItemCount != 0) {
            mAdapter.lockInImageTracker();

        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Not implemented yet
    }

}
