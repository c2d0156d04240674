package com.amazon.avod.xray.navbar.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This view encapsulates all of the common characteristics of a single xray thumbnail. The views
 * should handle the hiding and showing of both the item view (e.g. the text box that holds actor
 * name for an actor view) and the view which holds the photo and the selected state. These views
 * should interact with it via the provided protected instance variables and any concrete logic
 * driven through visibility should be hooked through showItem or hideItem.
 */
public abstract class BaseXrayItemThumbnailView extends RelativeLayout {
    /**
     * If the item photo resource is provided, this view holds the photo and handles
     * mutating the selected state.
     */
    protected final BadgeableCoverView mItemPhotoView;
    protected static final String EMPTY_TEXT = "";
    /**
     * Pass as photoResourceId for layouts without a photo. mItemPhotoView then stays null, and
     * selection only records state.
     */
    protected static final int NO_IMAGE_VIEW = 0;
    private final Drawable mBorderDrawable;
    /**
     * Remembered so setViewMode can reapply the border after it changes mDisplayBorder.
     */
    private boolean mSelected = false;
    /**
     * True only in COLLAPSED mode. It gates the selection border.
     */
    private boolean mDisplayBorder = false;

    /**
     * Inflates the item layout and, if a photo resource is given, looks up the photo view
     * that shows the selection state.
     *
     * @param context {@inheritDoc}
     * @param attrs {@inheritDoc}
     * @param itemLayoutFileId The id of the layout with the primary item view.
     * @param photoResourceId A layout id for the photo that can be mutated by selection, or
     *            {@link #NO_IMAGE_VIEW} if the view shows no photo.
     */
    public BaseXrayItemThumbnailView(
            final Context context,
            final AttributeSet attrs,
            final int itemLayoutFileId,
            final int photoResourceId) {
        super(context, attrs);
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);

        // Inflates into this view, so the photo lookup below searches the inflated layout.
        inflater.inflate(itemLayoutFileId, this);
        if (photoResourceId == NO_IMAGE_VIEW) {
            mItemPhotoView = null;
        } else {
            // findViewById also matches this view itself if it carries the id
            final View photoParentView = findViewById(photoResourceId);
            // The photo id must exist in the inflated layout, or this line throws
            // NullPointerException. The view with id Image inside it must be a BadgeableCoverView.
            mItemPhotoView = (BadgeableCoverView)photoParentView.findViewById(R.id.Image);
        }

        // One drawable per view, reused each time the border is shown.
        mBorderDrawable = context.getResources().getDrawable(R.drawable.xray_cast_thumbnail_view_border);
    }

    /**
     * Hide or show the item with the specified view mode.
     *
     * @param viewMode The {@link XrayNavbarView.ViewMode} mode to use to configure the item.
     */
    public void setViewMode(@Nonnull final XrayNavbarView.ViewMode viewMode) {
        Preconditions.checkNotNull(viewMode);
        // Each mode sets mDisplayBorder before calling setSelected, because the border check reads
        // it. Any other mode leaves the view unchanged.
        switch (viewMode) {
            case EXPANDED:
                mDisplayBorder = false;
                showItem();
                setSelected(mSelected);
                break;
            case COLLAPSED:
                mDisplayBorder = true;
                hideItem();
                setSelected(mSelected);
                break;
            default:
                break;
        }
    }

    /**
     * Show the item view.
     */
    protected abstract void showItem();

    /**
     * Hide the item view.
     */
    protected abstract void hideItem();

    /**
     * Sets the X-Ray view model for use.
     *
     * @param item The view model to display; the subtype determines the fields to display.
     */
    public abstract void setItem(@Nonnull final Object item);

    /**
     * If this view includes an item thumbnail, this retrieves it.
     *
     * @return An {@link BadgeableCoverView} to display.
     */
    @Nullable
    public BadgeableCoverView getItemImageView() {
        return mItemPhotoView;
    }

    @Override
    public void setSelected(final boolean selected) {
        mSelected = selected;
        if (mItemPhotoView != null) {
            // The border shows only when the view is both selected and collapsed. A selected view
            // in EXPANDED mode gets no background.
            mItemPhotoView.setBackgroundDrawable((mSelected && mDisplayBorder) ? mBorderDrawable : null);
        }
        requestLayout();
    }
}
