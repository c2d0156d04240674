package com.amazon.avod.xray.card.controller.slidingwindow;

import android.widget.AbsListView;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This provides an {@link AbsListView.OnScrollListener} contract that will forward
 * {@link AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)} events to a {@link SlidingImageAdapterController}.
 * In contrast, the {@link AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)} is ignored.
 */
public class SlidingImageAdapterOnScrollListener implements AbsListView.OnScrollListener {
    private final SlidingImageAdapterController mSlidingImageAdapterController;

    /**
     * Constructor.
     * @param slidingImageAdapterController The event recipient.
     */
    public SlidingImageAdapterOnScrollListener(@Nonnull final SlidingImageAdapterController slidingImageAdapterController) {
        mSlidingImageAdapterController = Preconditions.checkNotNull(slidingImageAdapterController, "Must set the controller to notify");
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        // AbsListView can report zero visible items. Forwarding that would make the last position
        // one below the first.
        if (visibleItemCount != 0) {
            // The last position is inclusive: first 3 with 4 visible gives 6. These are list
            // positions, so they must match the rows of the source given to rebuild.
            final int lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;
            mSlidingImageAdapterController.onVisibleItemsChanged(firstVisibleItem, lastVisibleItemPosition);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Not implemented yet
    }

    @VisibleForTesting
    public SlidingImageAdapterController getSlidingImageAdapterController() {
        return mSlidingImageAdapterController;
    }
}
