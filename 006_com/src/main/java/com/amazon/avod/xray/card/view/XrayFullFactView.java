/*
 * Shows a list of facts: the constructor inflates a layout into this LinearLayout and keeps its
 * ListView, which callers get through getListView to attach an adapter. Each time the window
 * becomes visible, focus moves to the list.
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

/**
 * Displays a list of facts.
 */
public class XrayFullFactView extends LinearLayout {
    /**
     * Shows the list of facts.
     */
    private final ListView mListView;

    public XrayFullFactView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.xray_full_fact_view_layout, this, true);
        // This lookup must come after inflation, because the list lives in the inflated layout.
        mListView = ViewUtils.findViewById(this, R.id.item_list, ListView.class);
    }

    @Nonnull
    public ListView getListView() {
        return mListView;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only the VISIBLE case moves focus; INVISIBLE and GONE leave focus where it is.
        if (visibility == View.VISIBLE) {
            mListView.requestFocus();
        }
    }
}
