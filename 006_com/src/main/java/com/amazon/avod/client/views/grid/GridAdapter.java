package com.amazon.avod.client.views.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseGridActivity;
import com.amazon.avod.client.views.ATVBadgeableCoverView;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An adapter which produces grid tiles for cover art view models stored by position, applying
 * cover images once they become available and placeholders until then.
 */
public class GridAdapter extends BaseAdapter {

    /**
     * Keyed by grid position. Keys need not be contiguous, and positions without an entry show a
     * placeholder.
     */
    private final SparseArray<CoverArtViewModel> mUrlMap = new SparseArray<>();
    private final Context mContext;
    private final int mCountForUI;
    private final PlaceholderImageCache mPlaceholderImageCache;
    private final DrawableSupplier mDrawableSupplier;
    private final BaseGridActivity<?>.GridLoadtimeTracker mLoadtimeTracker;
    private final DataConnection mDataConnection;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final NitroController mNitroController;
    private boolean mCompleted = false;
    private int mMaxAmount;
    /**
     * Shared by every tile. It delivers images that arrive after getView has already returned a
     * placeholder.
     */
    private final GridDrawableAvailabilityListener mDrawableRegistry = new GridDrawableAvailabilityListener();
    private ImageSizeSpec mSizeSpec;
    private int mPlaceholderResourceId;
    private boolean mShowExpandedGutter;
    private boolean mShowRatingsOnPeek = true; 

    /**
     * @param context - the context
     * @param gridSize - the total number of items to display
     * @param placeholderImageCache - the image cache
     * @param drawableSupplier - the supplier of all drawables
     * @param loadtimeTracker - track load times
     * @param dataConnection - The data connection
     * @param nitroController - the Nitro controller
     */
    public GridAdapter(final Context context,
            final int gridSize,
            final PlaceholderImageCache placeholderImageCache,
            final DrawableSupplier drawableSupplier,
            final BaseGridActivity<?>.GridLoadtimeTracker loadtimeTracker,
            final DataConnection dataConnection,
            final NitroController nitroController) {
        mContext = context;
        mCountForUI = gridSize;
        // Starts at full capacity until setCompleted lowers it.
        mMaxAmount = gridSize;
        mPlaceholderImageCache = placeholderImageCache;
        mDrawableSupplier = drawableSupplier;
        mLoadtimeTracker = loadtimeTracker;
        mDataConnection = dataConnection;
        mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
        mNitroController = nitroController;
    }

    /**
     * Set whether ratings should be shown or not.
     * 
     * @param showRatings whether or not to show ratings
     */
    public void setShowRatingsOnPeek(final boolean showRatings) {
        mShowRatingsOnPeek = showRatings;
    }

    /**
     * Set whether the adapter should show an expanded gutter.
     * 
     * @param showExpandedGutter whether or not to show an expanded gutter
     */
    public void setShowExpandedGutter(final boolean showExpandedGutter) {
        mShowExpandedGutter = showExpandedGutter;
    }

    /**
     * Put the tile data at the index in the UI.
     * 
     * @param index - the place in the grid to put the data (need not be contiguous)
     * @param tileData - the data to use when populating the image and metadata within that tile
     */
    public void put(final int index, @Nonnull final CoverArtViewModel tileData) {
        // The index must be non-negative. Putting at an existing index replaces that tile's data.
        Preconditions.checkArgument(index >= 0, "index must be >= 0");

        Preconditions.checkNotNull(tileData, "tileData");

        mUrlMap.put(index, tileData);
    }

    /**
     * Retrieve the number of items added to the adapter. This method will return valid or non-valid
     * items as long as they were added to the adapter.
     * 
     * @return the total number of valid URLs
     */
    public int getNumberValidItems() {
        // This counts stored entries only and can be less than getCount while items are still
        // arriving.
        return mUrlMap.size();
    }

    @Override
    public int getCount() {
        // The grid shows this many slots, filled or not.
        return mMaxAmount;
    }

    /**
     * Check to see whether {@link #setCompleted(int)} has been called to indicate that the
     * adapter has received all items.
     * 
     * @return true if the adapter has been marked as complete
     */
    public boolean isComplete() {
        return mCompleted;
    }

    /**
     * Removes the view for the specified ASIN from the adapter. This will shift all subsequent
     * views up.
     * 
     * @param asin the ASIN to de-associate from the adapter
     */
    public void removeForAsin(final String asin) {
        if (TextUtils.isEmpty(asin)) {
            DLog.warn("Could not remove empty asin from adapter");
        } else {
            DLog.devf("Removing %s from adapter", asin);

            // Find the view this belongs to
            int removalIndex = -1;
            // Scans every entry, so if several tiles share the ASIN, the last match is the one
            // removed.
            for (int i = 0; i < mUrlMap.size(); i++) {
                final CoverArtViewModel data = mUrlMap.valueAt(i);
                if (data != null && asin.equals(data.getTitleModel().getAsin())) {
                    removalIndex = mUrlMap.keyAt(i);
                }
            }

            if (removalIndex != -1) {
                final int lastIndex = mUrlMap.keyAt(mUrlMap.size() - 1);
                // Shift everything up
                for (int i = removalIndex; i < lastIndex; i++) {
                    // The shift works on grid positions, so positions without an entry stay
                    // empty after moving up.
                    final CoverArtViewModel next = mUrlMap.get(i + 1);
                    if (next != null) {
                        mUrlMap.put(i, next);
                    } else {
                        mUrlMap.remove(i);
                    }
                }
                // Remove the last index
                mUrlMap.remove(lastIndex);
    
                // Since the adapter is complete, there are no more items to add
                if (mCompleted) {
                    // Before completion the count stays at capacity because more items may still
                    // arrive.
                    mMaxAmount--;
                }
    
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Notify the adapter that all items have been added into it.
     * @param numberValidItems
     *            the maximum number of items that could be added taking
     *            into account filtering of the item set and capping of what is shown in the UI
     */
    public void setCompleted(final int numberValidItems) {
        // Load only the given number of items, up to the total capacity
        mMaxAmount = Math.min(mMaxAmount, numberValidItems);

        
        DLog.devf("Adapter complete at maxUI=%d, maxIndex=%d", mCountForUI, mMaxAmount);

        mCompleted = true;
        notifyDataSetChanged();
    }

    /**
     * Mark the adapter as not completed and reset its max amount. This also clears all items in the
     * adapter.
     */
    public void reset() {
        DLog.dev("Clearing all data in adapter");
        // Restores full capacity and empties the adapter. This method does not notify observers
        // itself.
        mMaxAmount = mCountForUI;
        mCompleted = false;
        mUrlMap.clear();
        setShowExpandedGutter(false);
    }

    @Override
    @Nullable
    public CoverArtViewModel getItem(final int position) {
        // Returns null for positions that have not been put yet.
        return mUrlMap.get(position, null);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Re-calculates the UI parameters based on orientation, device configuration and attached gallery dimensions and passes them into here
     * 
     * @param gridConfigFactory the builder object
     */
    public void resetUI(final GridConfigurationFactory gridConfigFactory) {
        // first, adjust ImageSizeSpec for padding
        final int padding = mContext.getResources().getDimensionPixelSize(R.dimen.avod_image_view_padding);
        final ImageSizeSpec sizeSpec = gridConfigFactory.getViewSizeSpec();
        // Padding is subtracted on both sides. For example, a 200x300 spec with 5px padding
        // becomes 190x290.
        mSizeSpec = new ImageSizeSpec(sizeSpec.getWidth() - (2 * padding), sizeSpec.getHeight() - (2 * padding));

        // now store placeholder resource id
        mPlaceholderResourceId = gridConfigFactory.getPlaceholderResourceId();
    }

    @Override
    public final View getView(final int position, final View convertViewOrNull, final ViewGroup parent) {
        final Optional<CoverArtViewModel> maybeViewModel = Optional.fromNullable(getItem(position));

        // View recycling pattern/ViewHolder pattern
        View view;
        final GridTileViewController viewController;
        if (convertViewOrNull != null) {
            view = convertViewOrNull;
            // Recycled views carry their controller from the first inflation, so the gutter
            // setting used then stays.
            viewController = GridTileViewController.getViewController(view);
        } else {
            view = ProfiledLayoutInflater.from(mContext).inflate(R.layout.grid_tile_view, parent, false);
            viewController = new GridTileViewController(mShowExpandedGutter, view, mDataConnection);
            GridTileViewController.attachViewController(view, viewController);
            BadgeableCoverViewUtils.enableGestureDetection(viewController.coverView);
            if (viewController.coverView instanceof ATVBadgeableCoverView) {
                ((ATVBadgeableCoverView)viewController.coverView).setPressedEnabled((true));
            }
        }

        BadgeableCoverViewUtils.updateCoverViewToSize(viewController.coverView, mSizeSpec);
        // This must run before the badge helpers, which read the model from the controller.
        viewController.updateToViewModel(mDataConnection, maybeViewModel);
        applyPrimeHdBadgeIfNecessary(viewController);
        applyRatingsBadgeIfNecessary(viewController);

        if (!maybeViewModel.isPresent()) {
            setPlaceholder(viewController);
        } else {
            // The ViewController is already connected to maybeViewModel. Now set the drawable.
            final CoverArtViewModel coverArtViewModel = maybeViewModel.get();
            final Drawable drawable = mDrawableSupplier.get(coverArtViewModel, mDrawableRegistry);
            if (drawable != null) {
                viewController.setCoverDrawable(drawable);
                BadgeableCoverViewUtils.removePlaceholderTextBadge(viewController.coverView);
                mLoadtimeTracker.increment();
            } else {
                // The view is recorded under the image identifier. When the image arrives, it is
                // applied only if the view still shows this model.
                mDrawableRegistry.register(coverArtViewModel.getUrlIdentifier(), view);
                setPlaceholder(viewController);
            }

            mNitroController.setUpForSipping(view, coverArtViewModel.getTitleModel(), viewController.coverView);
        }

        return view;
    }

    private void applyPrimeHdBadgeIfNecessary(final GridTileViewController viewController) {
        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            if (viewController.getViewModel().isPresent()) {
                BadgeableCoverViewUtils.applyPrimeHdBadge(viewController.getViewModel().get().getTitleModel(), viewController.coverView);
            } else {
                BadgeableCoverViewUtils.removePrimeHdBadge(viewController.coverView);
            }
        }
    }
    
    private void applyRatingsBadgeIfNecessary(final GridTileViewController viewController) {
        if (mShowRatingsOnPeek) {
            if (viewController.getViewModel().isPresent()) {
                BadgeableCoverViewUtils.addRatingsBadge(viewController.getViewModel().get(), viewController.coverView, BadgeWidgetContext.WidgetContext.GRID);
            } else {
                BadgeableCoverViewUtils.removeRatingsBadge(viewController.coverView);
            }
        }
    }

    private void setPlaceholder(final GridTileViewController viewController) {
        final Drawable placeholder = mPlaceholderImageCache.getPlaceholderDrawable(mPlaceholderResourceId, mSizeSpec);
        viewController.setCoverDrawable(placeholder);
        final Optional<CoverArtViewModel> maybeViewModel = viewController.getViewModel();
        if (maybeViewModel.isPresent()) {
            BadgeableCoverViewUtils.setToCoverPlaceholder(mPlaceholderImageCache, viewController.coverView, BadgeWidgetContext.WidgetContext.GRID, maybeViewModel.get());
        } else {
            // if there is no viewModel, then there is no text overlay and we we just need to show the placeholder image
            final Drawable coverPlaceholder = mPlaceholderImageCache.getPlaceholderDrawable(mPlaceholderResourceId, mSizeSpec); 
            viewController.coverView.setCoverDrawable(coverPlaceholder);
            BadgeableCoverViewUtils.removePlaceholderTextBadge(viewController.coverView);
        }
    }

    /**
     * Manages registration of remote images with the views they are trying to populate. Used to
     * apply images at a later time when an image request returns
     */
    final class GridDrawableAvailabilityListener implements DrawableAvailabilityListener {

        /**
         * A linked multimap lets several views wait for the same identifier, in registration
         * order.
         */
        final Multimap<IFileIdentifier, View> mAwaitingViews = LinkedListMultimap.create();

        public void register(final IFileIdentifier urlIdentifier, final View view) {
            mAwaitingViews.put(urlIdentifier, view);
        }

        @Override
        public void onDrawableAvailable(final IFileIdentifier urlIdentifier, final Drawable image) {
            // All waiters for this identifier are removed, including views that are no longer
            // visible, so each registration is served at most once.
            final Collection<View> views = mAwaitingViews.removeAll(urlIdentifier);
            for (final View view : views) {
                if (view.getVisibility() == View.VISIBLE) {
                    // Get the original identifier for this view
                    final GridTileViewController viewController = GridTileViewController.getViewController(view);
                    final Optional<CoverArtViewModel> maybeViewModel = viewController.getViewModel();
                    if (maybeViewModel.isPresent()) {
                        final IFileIdentifier originalIdentifier = viewController.getViewModel().get().getUrlIdentifier();
                        // If the identifier matches the URL that was fetched
                        if (urlIdentifier.equals(originalIdentifier)) {
                            // Try to set the drawable
                            viewController.setCoverDrawable(image);
                            // coverImage is now loaded, so remove the placeholder text view if there is one.
                            BadgeableCoverViewUtils.removePlaceholderTextBadge(viewController.coverView);
                            // Notify the load tool that the item has been populated
                            mLoadtimeTracker.increment();
                        }
                    }
                }
            }
        }
    }
}
