/*
 * Inflates the full-scene layout into this LinearLayout, keeps the item list found in it, and
 * moves focus to that list whenever the window becomes visible.
 */
package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nonnull;

public class XrayFullSceneView extends LinearLayout {

    private final ListView mListView;

    public XrayFullSceneView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children to this view, so the list lookup on the next
        // line searches inside them.
        LayoutInflater.from(context).inflate(R.layout.xray_full_scene_view_layout, this, true);
        mListView = ViewUtils.findViewById(this, R.id.item_list, ListView.class);
    }

    @Nonnull
    public ListView getListView() {
        return mListView;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Focus is requested on every return to visible, not once at construction, so navigation
        // starts in the list each time the screen reappears.
        if (visibility == View.VISIBLE) {
            mListView.requestFocus();
        }
    }
}
