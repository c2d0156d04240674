/*
 * Hosts the X-Ray thumbnail list: the constructor inflates the layout and finds the list,
 * initialize binds the adapter and the page info source, and the remaining methods act on that
 * binding. Changes to view mode go both to the adapter and to each row already on screen. A row
 * click is resolved to its adapter item, reported for page info, then passed to the caller's
 * listener. initialize has to run before setViewMode or any click, since both read fields that
 * only it sets.
 */
package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.xray.XraySelectionSource;
import com.amazon.avod.xray.model.ThumbnailViewModel;
import com.amazon.avod.xray.navbar.controller.XrayNavbarViewController;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * View that represents the thumbnail of the X-Ray nav bar.
 */
public class XrayThumbnailsView extends RelativeLayout {
    /**
     * Final and set by either constructor, unlike the adapter and page info source, which stay
     * unset until initialize.
     */
    private final ListView mItemThumbnailList;
    private XrayThumbnailsAdapter mAdapter;
    private PageInfoSource mPageInfoSource;

    public XrayThumbnailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        ProfiledLayoutInflater.from(context).inflate(R.layout.xray_thumbnails_container, this);
        mItemThumbnailList = (ListView) findViewById(R.id.item_list);
        mItemThumbnailList.setFocusableInTouchMode(false);
    }

    /**
     * Skips inflation and focus setup, using the given list as is.
     */
    @VisibleForTesting
    XrayThumbnailsView(final Context context, final AttributeSet attrs, final ListView listview) {
        super(context, attrs);

        mItemThumbnailList = listview;
    }

    /**
     * Initialize the thumbnail view.
     * @param pageInfoSource {@link PageInfoSource} used for page info reporting.
     * @param adapter required adapter for the thumbnail list.
     */
    public void initialize(final @Nonnull PageInfoSource pageInfoSource,
                           final @Nonnull XrayThumbnailsAdapter adapter) {
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "null pageInfoSource");
        mAdapter = Preconditions.checkNotNull(adapter, "null adapter");
        mItemThumbnailList.setAdapter(adapter);
    }

    /**
     * Update the view mode of the Xray thumbnails view.
     * @param viewMode {@link XrayNavbarView.ViewMode} Must not be null.
     */
    public void setViewMode(final @Nonnull XrayNavbarView.ViewMode viewMode) {
        // The adapter keeps the mode so rows it builds later use it.
        mAdapter.setViewMode(Preconditions.checkNotNull(viewMode));

        // Rows already attached are updated directly; the cast requires every child row to be a
        // BaseXrayItemThumbnailView.
        for (int i = 0; i < mItemThumbnailList.getChildCount(); i++) {
            final BaseXrayItemThumbnailView childView =
                    (BaseXrayItemThumbnailView) mItemThumbnailList.getChildAt(i);
            childView.setViewMode(viewMode);
        }
    }

    /**
     * Sets the {@link com.amazon.avod.xray.navbar.controller.XrayNavbarViewController.OnCategoryItemClickListener} for the Xray thumbnail.
     * @param listener must not be null.
     */
    public void setOnItemClickListener(final XrayNavbarViewController.OnCategoryItemClickListener listener) {
        mItemThumbnailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The click position is used directly as the adapter index, read through mAdapter
                // at click time.
                final ThumbnailViewModel thumbnailViewModel = mAdapter.getItem(position);
                final XraySelectionSource xraySelectionSource = CastUtils.castTo(thumbnailViewModel.getItem(), XraySelectionSource.class);
                // When the item's payload does not cast to a selection source, the click is
                // dropped with no report and no callback.
                if (xraySelectionSource != null) {
                    // One ref marker, read from the clicked row, is shared by the report and the
                    // listener, and the report is sent first.
                    final String refMarker = RefMarkerUtils.getRefMarker(view);
                    XrayPageInfoUtils.reportDataOnlyPageIdOverride(mPageInfoSource.getPageInfo(), xraySelectionSource, refMarker);
                    listener.onCategoryItemClick(xraySelectionSource.getSelection(), refMarker);
                }
            }
        });
    }

    public ListView getItemThumbnailListView() {
        return mItemThumbnailList;
    }
}
