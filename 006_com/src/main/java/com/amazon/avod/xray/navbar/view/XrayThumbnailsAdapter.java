package com.amazon.avod.xray.navbar.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.policy.VariableAdapterCachePolicy;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.model.ThumbnailViewModel;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Custom adapter for populating an X-Ray panel with data from an underlying Xray model.
 */
public class XrayThumbnailsAdapter extends ArrayAdapter<ThumbnailViewModel> implements VariableAdapterCachePolicy.VariableImageAdapter {

    private final PlaceholderImageCache mPlaceholderImageCache;
    private final DrawableLoader mDrawableLoader;
    private final XrayClickstreamContext mClickstreamContext;
    private XrayNavbarView.ViewMode mThumbnailMode;
    public static final int ELEMENT_NOT_FOUND = -1;

    /**
     * Create a new {@link XrayThumbnailsAdapter}.
     * @param applicationContext the context that will be used to inflate the layouts.
     * @param clickstreamWrapper {@link XrayClickstreamContext} that contains all relevant Xray data to use
     * when sending clickstream events.
     * @param imageLoader {@link DrawableLoader} for loading thumbnail images associated with an Xray item.
     * @param placeholderImageCache {@link PlaceholderImageCache} for loading placeholder images.
     */
    public XrayThumbnailsAdapter(@Nonnull final Context applicationContext,
                                 @Nonnull final XrayClickstreamContext clickstreamWrapper,
                                 @Nonnull final DrawableLoader imageLoader,
                                 @Nonnull final PlaceholderImageCache placeholderImageCache) {
        // A resource id of 0 is passed because getView inflates a layout for each item type and
        // never uses ArrayAdapter's default row layout.
        super(Preconditions.checkNotNull(applicationContext), 0);
        mClickstreamContext = Preconditions.checkNotNull(clickstreamWrapper);
        mPlaceholderImageCache = Preconditions.checkNotNull(placeholderImageCache);
        mDrawableLoader = Preconditions.checkNotNull(imageLoader);
        mThumbnailMode = XrayNavbarView.ViewMode.EXPANDED;
    }

    /**
     * Set whether the xray thumbnails are EXPANDED or COLLAPSED.
     * @param thumbnailMode The view mode of the thumbnails.
     */
    public void setViewMode(@Nonnull final XrayNavbarView.ViewMode thumbnailMode) {
        Preconditions.checkNotNull(thumbnailMode);
        // The list is redrawn only when the mode actually changes, so repeated calls with the same
        // mode cost nothing.
        if (mThumbnailMode != thumbnailMode) {
            mThumbnailMode = thumbnailMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Add a number of thumbnail items to be displayed.
     * @param itemAddSet a collection of {@link ThumbnailViewModel} items to display.
     */
    public void addItems(@Nonnull final Collection<ThumbnailViewModel> itemAddSet) {
        // Each add() notifies the list separately, as ArrayAdapter does by default, so a large
        // collection causes one notification per item.
        for (final ThumbnailViewModel item : itemAddSet) {
            add(item);
        }
    }

    /**
     * Remove a number of thumbnail items to not be displayed.
     * @param itemRemoveSet a collection of {@link ThumbnailViewModel} items not to display.
     */
    public void removeItems(@Nonnull final Collection<ThumbnailViewModel> itemRemoveSet) {
        for (final ThumbnailViewModel item : itemRemoveSet) {
            // remove() matches by equals; items that are not in the adapter are ignored.
            remove(item);
        }
    }

    @Override
    public IFileIdentifier getIdentifier(final int position) {
        // Returns null for an item without a thumbnail image model; the position must be within
        // the adapter's range.
        final XrayImageViewModel imageModel = getItem(position).getThumbnailImageViewModel();
        return (imageModel != null) ? imageModel.getUrlIdentifier() : null;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ThumbnailViewModel nextItem = getItem(position);
        final ThumbnailViewModelType itemType = nextItem.getItemType();
        final BaseXrayItemThumbnailView thumbnailView = inflateThumbnailView(itemType, convertView, parent);
        final Object genericXrayItem = nextItem.getItem();

        // Ref marker is page prefix, then type prefix, then position; for example, prefixes "p_"
        // and "a_" at position 3 give "p_a_3".
        final StringBuilder refMarkerBuilder = new StringBuilder(mClickstreamContext.getPageRefPrefix())
                .append(itemType.getRefMarkerPrefix())
                .append(String.valueOf(position));
        RefMarkerUtils.setRefMarker(thumbnailView, refMarkerBuilder.toString());

        // Set the image or placeholder on the row's image view.
        setImageOrPlaceholder(nextItem.getThumbnailImageViewModel(), thumbnailView.getItemImageView(), position);

        // Plug in data values into the specific views in the row.
        thumbnailView.setViewMode(mThumbnailMode);
        thumbnailView.setItem(genericXrayItem);

        return thumbnailView;
    }

    /**
     * Load an image or a placeholder for an X-Ray item.
     * @param imageModel {@link XrayImageViewModel} containing the relevant image data.
     * @param imageView view to place the image in.
     * @param position position of the item in the adapter.
     */
    private void setImageOrPlaceholder(@Nullable final XrayImageViewModel imageModel, @Nullable final BadgeableCoverView imageView, final int position) {
        // Nothing is loaded or resized when either the model or the image view is null.
        if (imageModel != null && imageView != null) {
            final IFileIdentifier imageFileIdentifier = imageModel.getUrlIdentifier();
            // When register reports no loaded image, the placeholder is shown until the real image
            // arrives.
            final boolean isImageLoaded = mDrawableLoader.register(imageView, imageFileIdentifier, position);
            if (!isImageLoaded) {
                // Assign placeholder image if no image.
                imageView.setCoverDrawable(getPlaceholder(imageModel));
            }

            // If the image view measures to a zero height, size it to the desired image size.
            imageView.measure(0, 0);
            // measure(0, 0) measures with an UNSPECIFIED spec; a zero height means the view has no
            // content size yet, so the model's desired size is set in its layout params.
            if (imageView.getMeasuredHeight() == 0) {
                final ViewGroup.LayoutParams coverImageParams = imageView.getLayoutParams();
                final ImageSizeSpec sizeSpec = imageModel.getDesiredSize();
                coverImageParams.width = sizeSpec.getWidth();
                coverImageParams.height = sizeSpec.getHeight();
            }
        }
    }

    private Drawable getPlaceholder(@Nonnull XrayImageViewModel xrayPlaceholderImageModel) {
        Preconditions.checkNotNull(xrayPlaceholderImageModel);
        return mPlaceholderImageCache.getPlaceholderDrawable(
                xrayPlaceholderImageModel.getPlaceholderResourceId(), xrayPlaceholderImageModel.getDesiredSize());
    }

    @Nonnull
    private BaseXrayItemThumbnailView inflateThumbnailView(@Nonnull final ThumbnailViewModelType itemType, @Nullable final View convertView, @Nonnull final ViewGroup parent) {
        final BaseXrayItemThumbnailView view;
        // isInstance(null) is false, so a null convertView, or one of another item type's class,
        // always leads to a fresh inflation.
        if (itemType.getViewClass().isInstance(convertView)) {
            view = (BaseXrayItemThumbnailView)convertView;
        } else {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot false lets the list attach the row itself, while parent still supplies
            // the layout params.
            view = (BaseXrayItemThumbnailView)inflater.inflate(itemType.getLayoutId(),
                    parent, false);
        }

        return view;
    }

    @Override
    public int getItemViewType(final int position) {
        // The enum ordinal serves as the view type, so it must stay below getViewTypeCount();
        // every ThumbnailViewModelType value needs to be counted there.
        return getItem(position).getItemType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ThumbnailViewModel.getNumberModelTypes();
    }
}
