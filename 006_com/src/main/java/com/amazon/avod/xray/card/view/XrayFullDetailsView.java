package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.amazon.avod.R;

/**
 * Simple linear layout that contains all of the full details pane. Simply exists to easily
 * include and load the entire details page.
 */
public class XrayFullDetailsView extends LinearLayout {

    /**
     * Construct an instance from a layout inflater.
     * @param context Context to attach to.
     */
    public XrayFullDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so its contents become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.xray_full_details_view_layout, this, true);
    }

    /**
     * Only delegates to super; unlike the other detail views, no view is given focus here.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
