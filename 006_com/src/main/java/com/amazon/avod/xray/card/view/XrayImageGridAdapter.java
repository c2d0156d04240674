package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Custom ArrayAdapter for populating a grid of X-Ray Elements, manages their images & resources
 */
public abstract class XrayImageGridAdapter<T extends XrayImageViewModel> extends ArrayAdapter<T> {

    private final PlaceholderImageCache mPlaceholderImageCache;

    private DrawableLoader mDrawableLoader;
    private int[] mMaxRowHeights;
    private final int mNumColumns;
    private boolean mPeekable;

    public XrayImageGridAdapter(@Nonnull final Context context,
            final int numColumns) {
        this(context, PlaceholderImageCache.getInstance(), numColumns);
    }

    /**
     * Uses the provided {@link PlaceholderImageCache} -- used for testing
     */
    @VisibleForTesting
    XrayImageGridAdapter(final Context context, final PlaceholderImageCache placeholderCache, final int numColumns) {
        // Resource 0 is never inflated, because getView is overridden and tiles come from
        // getViewInner.
        super(Preconditions.checkNotNull(context), 0);
        // The column count must be positive, because getNumberOfRows and the row lookup in getView
        // both divide by it.
        Preconditions.checkArgument(numColumns > 0, "Number of columns has to be at least 1");
        mPlaceholderImageCache = Preconditions.checkNotNull(placeholderCache, "Must have a way to access placeholders");
        mNumColumns = numColumns;
        // Starts empty. notifyDataSetChanged must size it to the row count before getView runs, or
        // the row index falls outside the array.
        mMaxRowHeights = new int[0];
    }

    /**
     * Rounds up. For example, 7 items in 3 columns give 2 + 1 = 3 rows, 6 items give 2 rows, and 0
     * items give 0 rows.
     */
    private static int getNumberOfRows(final int numColumns, final int itemCount) {
        final boolean exactMatch = itemCount % numColumns == 0;
        return (itemCount / numColumns) + (exactMatch ? 0 : 1);
    }

    /**
     * Process the current list of images loading/loaded and track & prevent them from "cut off leaks" -- prevent
     * in-memory images backing Views which cannot be re-fetched once GC'ed because they're on the edge of a ListView
     *
     * @param firstVisibleItemIndex index of first visible item
     * @param visibleItemCount total number of visible cells / tiles
     */
    public void lockInImageTracker(final int firstVisibleItemIndex, final int visibleItemCount) {
        // Like the other loader calls, this needs initialize to have run first, or mDrawableLoader
        // is null.
        mDrawableLoader.filterAndLockInViews(firstVisibleItemIndex, visibleItemCount);
    }

    public int getNumberOfImagesTracked() {
        return mDrawableLoader.getNumberOfImagesTracked();
    }

    /**
     * Resets the image loading state of the {@link DrawableLoader}.
     */
    public void resetLoading() {
        mDrawableLoader.resetLoading();
    }

    /**
     * MUST be called before we can expect this adapter to allow subclasses to access their resources correctly.
     * @param drawableLoader a {@link DrawableLoader} which will be used to populate all images within this adapter.
     * @param loadListener a listener for image load events from the above {@link DrawableLoader}.
     */
    public void initialize(@Nonnull final DrawableLoader drawableLoader, @Nonnull final LoadEventListener loadListener) {
        // getView checks that this field is set, so initialize must come before the first getView.
        mDrawableLoader = Preconditions.checkNotNull(drawableLoader);
        mDrawableLoader.setLoadListener(Preconditions.checkNotNull(loadListener));
    }

    private boolean isInitialized() {
        return mDrawableLoader != null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // A fresh array drops every recorded row height, so each row's height is rebuilt from the
        // tiles returned after the change.
        mMaxRowHeights = new int[getNumberOfRows(mNumColumns, getCount())];
        mPeekable = checkForPeekability();
    }

    public boolean isPeekable() {
        return mPeekable;
    }

    @VisibleForTesting
    int getLastCalculatedRowHeight(final int rowNum) {
        return mMaxRowHeights[rowNum];
    }

    @Nonnull
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Preconditions.checkState(isInitialized(), "Must initialize this adapter first.");
        T viewModel = getItem(position);
        XrayGridTileView tileView = getViewInner(position, convertView, viewModel);

        int viewHeight = tileView.getInnerHeight();
        // Integer division gives the row. For example, position 7 with 3 columns is in row 2.
        int row = position / mNumColumns;
        // A row grows to the tallest tile seen so far, and a shorter tile is stretched to that
        // height. A tile that raises the maximum does not resize tiles already returned for its
        // row.
        if (viewHeight > mMaxRowHeights[row]) {
            mMaxRowHeights[row] = viewHeight;
        } else {
            tileView.setInnerHeight(mMaxRowHeights[row]);
        }

        loadImage(position, tileView.getImageView(), viewModel);
        
        return tileView;
    }

    /**
     * Returns a View containing a card representing a {@link XrayImageViewModel}.
     * Implementers are expected to return an instance of {@link XrayGridTileView}.
     * Very similar to {@link android.widget.Adapter#getView(int position, View convertView, ViewGroup parent)}
     */
    @Nonnull
    protected abstract XrayGridTileView getViewInner(int position, View convertView, T viewModel);

    private void loadImage(int position, final BadgeableCoverView imageView, T viewModel) {
        IFileIdentifier urlIdentifier = viewModel.getUrlIdentifier();
        final boolean hasUrl = urlIdentifier != null;

        // A placeholder covers the view only when the loader reports that the image is not loaded
        // yet.
        if (hasUrl) {
            boolean loaded = mDrawableLoader.register(imageView, urlIdentifier, position);
            if (!loaded) {
                imageView.setCoverDrawable(getPlaceholder(viewModel));
            }
            configureImageView(imageView);
        } else {
            // With no URL the view is still registered for this position, with a null identifier,
            // and always shows the placeholder.
            mDrawableLoader.register(imageView, (IFileIdentifier) null, position);
            imageView.setCoverDrawable(getPlaceholder(viewModel));
            configureImageView(imageView);
        }
    }

    private void configureImageView(BadgeableCoverView coverImage) {
        // Measures the cover view with no constraint, so its natural height can be read.
        coverImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The fallback sizes the layout params to the drawable's intrinsic size. It relies on the
        // view having layout params and a cover drawable.
        if (coverImage.getMeasuredHeight() == 0) {
            // If the image view has no measured height, use the drawable's size as fallback
            ViewGroup.LayoutParams coverImageParams = coverImage.getLayoutParams();
            Drawable drawable = coverImage.getCoverDrawable();
            coverImageParams.width = drawable.getIntrinsicWidth();
            coverImageParams.height = drawable.getIntrinsicHeight();
        }
    }

    private Drawable getPlaceholder(XrayImageViewModel element) {
        return mPlaceholderImageCache.getPlaceholderDrawable(element.getPlaceholderResourceId(), element.getDesiredSize());
    }

    /**
     * True as soon as one item has both a URL identifier and a related URL identifier. An empty
     * adapter gives false.
     */
    private boolean checkForPeekability() {
        int count = getCount();
        for (int position = 0; position < count; position++) {
            T item = getItem(position);
            if (item.getUrlIdentifier() != null && item.getRelatedUrlIdentifier() != null) return true;
        }
        return false;
    }

}
