package com.amazon.avod.graphics.cache.policy;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A derivative of the {@link SlidingWindowCachePolicy} specifically adapted for use with search list views.
 * <p>
 * This implementation requires that {@link #setAdapter(ListAdapter)} be called on the
 * instance being constructed. This cache policy also requires {@link #onScroll(AbsListView, int, int, int)}
 * and {@link #onNewData(AbsListView)} to be called in order to guarantee that
 * the cache is refreshed appropriately as the user interacts with the list.
 */
@NotThreadSafe
public class SearchListCachePolicy extends SlidingWindowCachePolicy implements AbsListView.OnScrollListener {
    public SearchListCachePolicy(final ISicsCache cache, final SicsCacheConfig config) {
        super(cache, config);
    }

    public void setAdapter(final ListAdapter adapter) {
        // The wrapped adapter is passed to the inherited setAdapter(ImageAdapter).
        setAdapter(new SlidingWindowCachePolicy.ImageAdapter() {

            @Override
            public IFileIdentifier getIdentifier(final int position) {
                final ImageViewModel data = (ImageViewModel)adapter.getItem(position);
                // Items must be non-null ImageViewModel instances here. There is no null check.
                return data.getUrlIdentifier();
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public int getMinValidPosition() {
                return 0;
            }

            @Override
            public int getMaxValidPosition() {
                // An empty adapter gives -1, which is below the minimum of 0.
                return getCount() - 1;
            }
        });
    }

    /**
     * Called when the dataset for our Adapter has changed
     *
     * @param view The {@link AbsListView} to get the indexes from
     */
    public void onNewData(final AbsListView view) {
        // New data refreshes from the visible positions without evicting first.
        refreshCache(view);
    }

    /**
     * Update the cache to reload the target range based on the new intent.
     *
     * @param view The {@link AbsListView} specifying the view to restore state from.
     */
    public void onNewIntent(final AbsListView view) {
        // Everything is evicted to disk. Reloading is left to later refresh calls.
        evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // do nothing, we respond to onScroll instead so that we know which element is first
        // and last visible in the list
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // respond to onScroll, that way we know which element is first and last visible
        refreshCache(view);
    }

    private void refreshCache(final AbsListView view) {
        if (view != null) {
            // A null view is ignored.
            refreshCache(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
        }
    }
}
