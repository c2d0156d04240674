package com.amazon.avod.client.util;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class is responsible for managing the data source that has to be fetched before calling
 * updateModel() and pushing cover arts onto gallery.
 *
 * @param <T> type variable for the key of gallery data to be populated
 */
public abstract class LoadingItemsGalleryManager<T> extends ItemsGalleryManager {

    /**
     * At most one fetch is tracked; any earlier one is cancelled before a new one starts.
     */
    protected LoadingItemsGalleryManager<T>.FetchItemsTask mCurrentTask;

    /**
     * Checked in onPostExecute so results arriving after stop or destroy are not drawn.
     */
    private boolean mIsStopped = false;

    /**
     * Last requested key, reloaded on restart; stays null until the first load.
     */
    private T mPreviousKey;

    /**
     * Null until initializeCacheAndMetricsLogger(int, ...) runs. Loading and clearGalleryData
     * depend on it.
     */
    private Cache<T, ImmutableList<CoverArtTitleModel>> mGalleryDataCache;

    private OnFetchItemsListener mFetchItemsListener = null;

    /**
     * Constructs a new LoadingItemsGalleryManager.
     *
     * @param galleryAdapterFactory The factory with which to create GalleryAdapter instances.
     */
    public LoadingItemsGalleryManager(@Nonnull final GalleryAdapterFactory galleryAdapterFactory) {
        super(galleryAdapterFactory);
    }

    /**
     * Register a callback for when items have finished being fetched and loaded.
     *
     * @param fetchItemsListener The implementation of OnFetchItemsListener
     *
     * @see OnFetchItemsListener callback
     */
    public void setFetchItemsListener(final OnFetchItemsListener fetchItemsListener) {
        mFetchItemsListener = fetchItemsListener;
    }

    /**
     * Passing a null header keeps the header already shown. A null result hides the gallery, and
     * the listener still receives it.
     */
    private void populateGalleryWithResults(final ImmutableList<CoverArtTitleModel> results) {
        updateModel(null, results);
        if (mFetchItemsListener != null) {
            mFetchItemsListener.onFetchItems(results);
        }
    }
    /**
     * Fetches image data asynchronously, updates the data set and refreshes the gallery.
     *
     * @param key Asynchronously fetches image data for the key of gallery data to be populated
     */
    public void loadDataAndDrawGalleryAsync(final T key) {
        // Cancelling with AsyncTask skips onPostExecute, so an older, slower fetch cannot
        // overwrite the gallery for a newer key.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }

        // A cache hit draws synchronously without a task. mPreviousKey is updated on both paths.
        final ImmutableList<CoverArtTitleModel> galleryData = mGalleryDataCache.getIfPresent(key);
        mPreviousKey = key;
        if (galleryData != null) {
            populateGalleryWithResults(galleryData);
        } else {
            mCurrentTask = new FetchItemsTask(key);
            mCurrentTask.execute();
        }
    }

    /**
     * Runs on the background thread. A null return is not cached, and the gallery is hidden.
     */
    protected abstract ImmutableList<CoverArtTitleModel> fetchItems(final T key);

    protected void onFinishedPopulateGallery(final List<CoverArtTitleModel> items) {
        if (mFetchItemsListener != null) {
            mFetchItemsListener.onFetchItems(items);
        }
    }

    @Override
    public void initializeActivity(final Activity activity) {
        super.initializeActivity(activity);
        // Re-arms result delivery when the manager is attached to a new activity.
        mIsStopped = false;
    }

    @Override
    public void onStop() {
        // Set before cancelling so any result that still reaches onPostExecute is dropped.
        mIsStopped = true;
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }
        mCurrentTask = null;
        super.onStop();
    }

    @Override
    public void redrawGalleryOnRestart() {
        // Reloads by key, from the cache or a new fetch, rather than redrawing mItems. Nothing
        // happens if no view exists or nothing was ever loaded.
        if (mItemsGalleryView != null && mPreviousKey != null) {
            mIsStopped = false;
            loadDataAndDrawGalleryAsync(mPreviousKey);
        }
    }

    /**
     * Marks this manager as stopped and shuts down the gallery adapter.
     */
    @Override
    public void onDestroy() {
        mIsStopped = true;
        super.onDestroy();
    }

    /**
     * Clears gallery data cache.
     */
    public void clearGalleryData() {
        mGalleryDataCache.invalidateAll();
    }

    public void initializeCacheAndMetricsLogger(final int maxNumberOfMemoryCachedGalleryKeys, final CarouselCache carouselCache,
                                                final LoadEventListener loadEventListener) {
        super.initializeCacheAndMetricsLogger(carouselCache, loadEventListener);

        // Holds at most the given number of keys, evicting beyond that. Zero keeps nothing, so
        // every load fetches; a negative size makes Guava throw IllegalArgumentException.
        mGalleryDataCache = CacheBuilder.newBuilder().maximumSize(maxNumberOfMemoryCachedGalleryKeys).build();
    }

    /**
     * Used internally to fetch model data for the gallery for the current {@link LoadingItemsGalleryManager}.
     */
    private class FetchItemsTask extends ATVAndroidAsyncTask<Void, Void, ImmutableList<CoverArtTitleModel>> {

        private final T mCacheKey;

        public FetchItemsTask(final T cacheKey) {
            super();
            mCacheKey = cacheKey;
        }

        /**
         * Runs on the UI thread on a cache miss, so the gallery view must already be initialized.
         */
        @Override
        protected void onPreExecute() {
            // Hide ItemsGallery while items are loading.
            mItemsGalleryView.setVisibility(View.GONE);
        }

        /*
         * In background thread, fetch the items and cache non-null results.
         */
        @Override
        protected ImmutableList<CoverArtTitleModel> doInBackground(final Void... nothing) {
            /* Fetch Items */
            ImmutableList<CoverArtTitleModel> lastKeysModels = fetchItems(mCacheKey);
            if (lastKeysModels == null) {
                lastKeysModels = null;
            } else {
                // Only non-null results are stored; Guava caches reject null values.
                mGalleryDataCache.put(mCacheKey, lastKeysModels);
            }
            return lastKeysModels;
        }

        @Override
        protected void onPostExecute(final ImmutableList<CoverArtTitleModel> response) {
            // Dropped results remain cached, so the reload on restart finds them without fetching.
            if (mIsStopped || mActivity.isFinishing()) {
                return;
            }
            populateGalleryWithResults(response);
        }
    }

    /**
     * Used to notify an implementing callee when items has finished being loaded.
     *
     * @see #setFetchItemsListener(com.amazon.avod.client.util.LoadingItemsGalleryManager.OnFetchItemsListener) ;
     */
    public interface OnFetchItemsListener {
        /**
         * Called when the items have finished being fetched.
         */
        void onFetchItems(List<CoverArtTitleModel> itemCount);
    }
}
