package com.amazon.avod.graphics.cache.policy;

import android.support.v4.view.ViewPager;

import com.amazon.avod.graphics.SicsImageReferenceManager;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A cache policy for ViewPagers. On every page scroll, the images the adapter reports as removed are evicted and
 * the images it reports as added are loaded, prioritized by the scroll direction.
 */
@NotThreadSafe
public class ViewPagerCachePolicy extends BaseRefCountedCachePolicy {

    /** Adapter interface that this cache policy can use to marry the adapter to the view pager. */
    public interface ImagePagerAdapter {

        /** Register for view pager change notifications. */
        void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener);

        /**
         * @return A possibly null collection of image references for images removed in the latest dispatch.
         */
        @Nullable
        List<IFileIdentifier> getRemovedImageIds();

        /**
         * @return A possibly null collection of image references for images added in the latest dispatch.
         */
        @Nullable
        List<IFileIdentifier> getAddedImageIds();
    }

    /**
     * Any first reported page position of 0 or more is greater than this, so the first scroll
     * counts as forward.
     */
    private static final int INVALID_POSITION = -1;

    private ImagePagerAdapter mImageAdapter;
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // Moving to a higher page, or staying on the same page with a non-decreasing offset,
            // counts as forward. Going from page 2 at 0.5 to page 1 at 0.9 counts as backward.
            mIsScrollingForward = position > mLastScrollPosition
                  || (position == mLastScrollPosition && positionOffset >= mLastScrollOffset);
            mLastScrollPosition = position;
            mLastScrollOffset = positionOffset;

            // Every scroll callback triggers a refresh, so the adapter's added and removed lists
            // are read at each scroll step.
            refreshCache();
        }
    };

    private int mLastScrollPosition = INVALID_POSITION;
    private float mLastScrollOffset = 0f;
    private boolean mIsScrollingForward = true;

    /** Default constructor. */
    public ViewPagerCachePolicy(@Nonnull final ISicsCache cache,
                                @Nonnull final SicsCacheConfig config) {
        super(cache, config);
    }

    /** Test-only constructor to control the reference manager and the available cache size. */
    @VisibleForTesting
    public ViewPagerCachePolicy(@Nonnull final ISicsCache cache,
                                @Nonnull final SicsCacheConfig config,
                                @Nonnull final SicsImageReferenceManager refManager,
                                int availableCacheSize) {
        super(cache, config, refManager, availableCacheSize);
    }

    /**
     * Initializes this cache policy with the necessary state to function.
     *
     * @param imageAdapter  Reference to the adapter that reports the added and removed images.
     */
    public void setAdapter(ImagePagerAdapter imageAdapter) {
        mImageAdapter = imageAdapter;
        // Registering here lets the adapter's page changes drive refreshCache. A null adapter
        // would fail on this call.
        mImageAdapter.setOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void refreshCache() {
        // Nothing happens before setAdapter is called.
        if (!isReady() || mImageAdapter == null) {
            return;
        }

        // Evict the images removed and load the images added in the latest dispatch.
        final List<IFileIdentifier> removed = mImageAdapter.getRemovedImageIds();
        final List<IFileIdentifier> added = mImageAdapter.getAddedImageIds();

        // Both lists are cleared on every call, so only the latest dispatch is applied. A null
        // list from the adapter leaves its side empty.
        mToEvict.clear();

        if (removed != null) {
            mToEvict.addAll(removed);
        }

        mToLoad.clear();

        if (added != null) {
            mToLoad.addAll(added);
        }

        // The direction is the one recorded by the last onPageScrolled call, and forward if none
        // has arrived yet.
        resolveChanges(mIsScrollingForward);
    }
}
