package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.controller.XrayNavbarViewController;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * It loads the Xray Navbar templates and displays the xray items in the navbar template.
 */
public class XrayNavbarView extends RelativeLayout {

    private final View mLoadingView;
    private final RelativeLayout mListViewContainer;
    private ViewMode mViewMode;
    private final View mAllXrayContentLink;
    private XrayThumbnailsView mThumbnailsView;

    /**
     * Possible xray navbar view modes.
     */
    public static enum ViewMode {
        /**
         * The xray navbar is shown at full size.
         */
        EXPANDED,
        /**
         * The xray navbar is reduced in size.
         */
        COLLAPSED
    }

    public XrayNavbarView(final Context applicationContext, final AttributeSet theAttrs) {
        super(applicationContext, theAttrs);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(applicationContext).inflate(R.layout.xray_navbar, this, true);

        mLoadingView = findViewById(R.id.loading_message);
        mListViewContainer = (RelativeLayout)findViewById(R.id.category_list);
        mViewMode = ViewMode.EXPANDED;
        mAllXrayContentLink = findViewById(R.id.show_all_content_link);
        // Construction fails at once if the xray_navbar layout lacks any of these three views.
        Preconditions.checkNotNull(mLoadingView);
        Preconditions.checkNotNull(mListViewContainer);
        Preconditions.checkNotNull(mAllXrayContentLink);
    }

    /**
     * Provides a parent view for the XrayThumbnailsView.
     *
     * @return RelativeLayout to place the XrayThumbnailsView in.
     */
    @Nonnull
    public RelativeLayout getThumbnailsViewParent() {
        return mListViewContainer;
    }

    /**
     * Called to add the thumbnails view to the viewGroup container previously handed
     * out with {@code getThumbnailsViewParent()}.
     * @param view the thumbnails view to display.
     */
    public void setThumbnailsView(@Nonnull final XrayThumbnailsView view) {
        // Clearing first keeps exactly one thumbnails view in the container, so a second call
        // replaces the first.
        mListViewContainer.removeAllViews();
        mListViewContainer.addView(Preconditions.checkNotNull(view));
        mThumbnailsView = view;
    }

    /**
     * Show the xray navbar.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the xray navbar.
     */
    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Display loading message when xray data is being loaded.
     */
    public void showLoading() {
        // showLoading and dismissLoading put these three views in opposite states; a change to one
        // method should be mirrored in the other.
        mLoadingView.setVisibility(View.VISIBLE);
        mAllXrayContentLink.setVisibility(View.GONE);
        mListViewContainer.setVisibility(View.GONE);
    }

    /**
     * Dismiss loading message when xray data are loaded.
     */
    public void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
        mAllXrayContentLink.setVisibility(View.VISIBLE);
        mListViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set the onClickListener of the "Show All" link to select the entire category.
     * @param clickListener The onClickListener to be set.
     */
    public void setViewAllClickListener(@Nonnull final XrayNavbarViewController.OnCategoryItemClickListener clickListener) {
        Preconditions.checkNotNull(clickListener);
        mAllXrayContentLink.setOnClickListener(new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View view) {
                // The ref marker is read from the link when it is clicked, so a later
                // setViewAllRefMarker call still applies.
                final String currentXrayRefMarker = RefMarkerUtils.getRefMarker(view);
                // The "Show All" link reports an ACTOR-type selection with NO_SELECTION instead of
                // a specific item, through the same callback as category items.
                final XraySelection allXrayCategory = new XraySelection(XraySelectableType.ACTOR, XraySelection.NO_SELECTION);
                clickListener.onCategoryItemClick(allXrayCategory, currentXrayRefMarker);
            }
        });
    }

    public void setViewAllRefMarker(@Nonnull final String refMarker) {
        RefMarkerUtils.setRefMarker(mAllXrayContentLink, Preconditions.checkNotNull(refMarker));
    }

    /**
     * Set whether the content sections are EXPANDED or COLLAPSED.
     * @param viewMode The view mode of the xray navbar.
     */
    public void setViewMode(@Nonnull final ViewMode viewMode) {
        // The mode is stored even with no thumbnails view attached, so getViewMode returns the
        // last value set.
        mViewMode = Preconditions.checkNotNull(viewMode);

        if (mThumbnailsView != null) {
            mThumbnailsView.setViewMode(viewMode);
        }
    }

    /**
     * Get whether the content sections are EXPANDED or COLLAPSED.
     * @return The view mode of the xray navbar.
     */
    @Nonnull
    public ViewMode getViewMode() {
        return mViewMode;
    }
}
