/*
 * Times image loading in a list between two profiler markers by tying a scroll listener and a load
 * listener to one IdSetLoadTracker. Callers trigger the start marker and attach the scroll
 * listener, which locks the visible rows into the tracker. The end marker fires when the tracker
 * reports a load while it tracks at least one image.
 */
package com.amazon.avod.util;

import android.widget.AbsListView;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A simple wrapper around logic required to track listview image loading using a scroll listener
 * and load event listener. Uses an {@link IdSetLoadTracker} to track ids.
 */
public class AbsListViewImageLoadContext {
    private final Marker mStartMarker;
    private final Marker mEndMarker;
    private IdSetLoadTracker mLoadTracker;

    public AbsListViewImageLoadContext(@Nonnull final Marker startMarker,
                                       @Nonnull final Marker endMarker,
                                       @Nonnull final IdSetLoadTracker loadTracker)
    {
        mStartMarker = Preconditions.checkNotNull(startMarker);
        mEndMarker = Preconditions.checkNotNull(endMarker);
        mLoadTracker = Preconditions.checkNotNull(loadTracker);
        // mLoadEventListener is already assigned here because field initializers run before the
        // constructor body, even though the field is declared further down.
        mLoadTracker.setLoadListener(mLoadEventListener);
    }

    // Triggers the start marker of the load tracking.
    public void triggerStart()
    {
        Profiler.trigger(mStartMarker);
    }

    @Nonnull
    public IdSetLoadTracker getLoadTracker()
    {
        return mLoadTracker;
    }

    public void reset()
    {
        mLoadTracker.reset();
    }

    public AbsListView.OnScrollListener getScrollListener()
    {
        return mOnScrollListener;
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            // Scroll callbacks that report no visible rows are skipped, so the tracker is only
            // narrowed to a non-empty window, for example first index 3 with count 5.
            if (visibleItemCount != 0)
            {
                mLoadTracker.filterAndLockInViews(firstVisibleItem, visibleItemCount);
            }
        }
    };

    private final LoadEventListener mLoadEventListener = new LoadEventListener()
    {
        @Override
        public void onLoad()
        {
            // A load while zero images are tracked does not trigger the end marker.
            if (mLoadTracker.getNumberOfImagesTracked() > 0)
            {
                Profiler.trigger(mEndMarker);
            }
        }
    };
}
