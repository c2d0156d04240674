package com.amazon.avod.xray.card.controller.slidingwindow;

import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.policy.SlidingWindowCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.IntegerRange;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is a storage and management class around {@link SlidingWindowCachePolicy}.
 *
 */
@NotThreadSafe
public class SlidingImageAdapterController {
    private final SlidingWindowCachePolicy mCachePolicy;
    private final SlidingImageAdapter mSlidingImageAdapter;
    private final DrawableLoader mDrawableLoader;
    /**
     * This is null until the first rebuild. After that it is the inclusive range of source rows
     * that onVisibleItemsChanged checks against. An empty source gives 0..-1.
     */
    private IntegerRange mSourceAdapterBounds;
    private boolean mIsInitialized;

    /**
     * Constructor.
     * @param slidingWindowCachePolicy The {@link SlidingWindowCachePolicy} to use.
     * @param slidingImageAdapter An instance for the controller to manage.
     * @param drawableSupplierFactory The supplier factory to create the loader with.
     */
    public SlidingImageAdapterController(@Nonnull final SlidingWindowCachePolicy slidingWindowCachePolicy,
                                         @Nonnull final SlidingImageAdapter slidingImageAdapter,
                                         @Nonnull final DrawableSupplierFactory drawableSupplierFactory) {
        // The loader's supplier is built on the same cache policy, so images it loads follow the
        // window this controller refreshes.
        this(slidingWindowCachePolicy, slidingImageAdapter, createDrawableLoader(drawableSupplierFactory, slidingWindowCachePolicy));
    }

    private static DrawableLoader createDrawableLoader(@Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                                       @Nonnull final SlidingWindowCachePolicy slidingWindowCachePolicy) {
        Preconditions.checkNotNull(drawableSupplierFactory, "Must supply a drawable supplier factory");
        final DrawableSupplier drawableSupplier = drawableSupplierFactory.newSupplier(slidingWindowCachePolicy, true);
        return new DrawableLoader(drawableSupplier);
    }

    /**
     * Exposed for testing.
     * @param slidingWindowCachePolicy The {@link SlidingWindowCachePolicy} to use.
     * @param slidingImageAdapter An instance for the controller to manage.
     * @param drawableLoader A loader for testing.
     */
    @VisibleForTesting
    SlidingImageAdapterController(@Nonnull final SlidingWindowCachePolicy slidingWindowCachePolicy,
                                  @Nonnull final SlidingImageAdapter slidingImageAdapter,
                                  @Nonnull final DrawableLoader drawableLoader) {
        mCachePolicy = Preconditions.checkNotNull(slidingWindowCachePolicy, "Must supply a cache policy");
        mSlidingImageAdapter = Preconditions.checkNotNull(slidingImageAdapter, "Must supply the adapter that has the images");
        mDrawableLoader = Preconditions.checkNotNull(drawableLoader, "Must supply a drawable loader");
        mIsInitialized = false;
    }

    /**
     * Initialize the emprical {@link SlidingWindowCachePolicy}.  Must be called before any other methods are invoked.
     */
    public void initialize() {
        // Nothing stops a second call. It would attach the adapter and activate the policy again.
        mIsInitialized = true;
        mCachePolicy.setAdapter(mSlidingImageAdapter);
        mCachePolicy.activate(false);
    }

    public void reset() {
        // Before initialize this does nothing, so reset and destroy may be called on teardown
        // paths whether or not setup ran.
        if (isInitialized()) {
            mCachePolicy.evictAll(EvictionLevel.EVICT_TO_DISK);
        }
    }

    /**
     * Methods for post-interaction usage.
     */

    /**
     * Call this when the source {@link android.widget.Adapter} has updated its contents.
     * Rebuilds the internal representation.
     *
     * @param slidingImageSource The new source adapter that represents the changes.
     */
    public void rebuild(@Nonnull final SlidingImageAdapter.SlidingImageSource slidingImageSource) {
        checkIsInitialized();
        Preconditions.checkNotNull(slidingImageSource, "Must supply a valid source adapter");

        // The flat list is rebuilt before the bounds are replaced. The cache is emptied afterwards
        // because old flat indices may now name different images.
        mSlidingImageAdapter.rebuild(slidingImageSource);
        // Example: a source of 5 rows gives bounds 0..4.
        mSourceAdapterBounds = IntegerRange.from(0, slidingImageSource.size() - 1);
        // Clear all cache elements -- this is completely new
        mCachePolicy.evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    /**
     * This must be called whenever {@link android.widget.AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)}
     * happens on your grid.  Should be called after {@link #rebuild(SlidingImageSource)}, or you might encounter IndexOutOfBounds
     * when given a position that doesn't exist yet.
     *
     * @param firstVisiblePosition first visible position of the grid
     * @param lastVisiblePosition  last visible position of the grid.
     */
    public void onVisibleItemsChanged(final int firstVisiblePosition, final int lastVisiblePosition) {
        checkIsInitialized();
        checkIsBuiltAndInBounds(firstVisiblePosition, lastVisiblePosition);
        final IntegerRange firstVisibleActorImageRange = mSlidingImageAdapter.getImageRangeFromSource(firstVisiblePosition);
        final IntegerRange lastVisibleActorImageRange = mSlidingImageAdapter.getImageRangeFromSource(lastVisiblePosition);

        // The window runs from the first image of the first visible row to the last image of the
        // last visible row. Example: with rows mapped to [0,1], [2,4] and [5,6], showing rows 0–1
        // refreshes images 0..4.
        final int firstVisibleImage = firstVisibleActorImageRange.getBegin();
        final int lastVisibleImage = lastVisibleActorImageRange.getEnd();
        mCachePolicy.refreshCache(firstVisibleImage, lastVisibleImage);
    }

    /**
     * @return The {@link DrawableLoader} for the images this controller is managing.
     */
    @Nonnull
    public DrawableLoader getDrawableLoader() {
        return mDrawableLoader;
    }

    public void destroy() {
        if (isInitialized()) {
            mCachePolicy.destroy();
        }
    }

    private void checkIsInitialized() {
        Preconditions.checkState(isInitialized(), "Must initialize first");
    }

    private boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Both ends are checked against the rows of the last rebuild. Out-of-range positions throw
     * IllegalArgumentException here instead of IndexOutOfBounds inside the adapter. Nothing checks
     * that first is not after last.
     */
    private void checkIsBuiltAndInBounds(final int firstVisiblePosition, final int lastVisiblePosition) {
        Preconditions.checkState(mSourceAdapterBounds != null, "Must build the adapter first using #rebuild()");
        Preconditions.checkArgument(mSourceAdapterBounds.contains(firstVisiblePosition),
                "The first visible item (position %d) is not within the bounds: %s",
                firstVisiblePosition, mSourceAdapterBounds);
        Preconditions.checkArgument(mSourceAdapterBounds.contains(lastVisiblePosition),
                "The last visible item (position %d) is not within the bounds: %s",
                lastVisiblePosition, mSourceAdapterBounds);
    }
}
