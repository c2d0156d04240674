/*
 * A navbar category tab that inflates its layout and takes its label from the first attribute of
 * the XrayNavbarCategoryTileView styleable. It shows its underline only while selected.
 */
package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;

public class XrayNavbarCategoryTileView extends LinearLayout {
    private final TextView mTextView;
    private final View mUnderLine;

    public XrayNavbarCategoryTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);
        inflater.inflate(R.layout.xray_navbar_category_tile_layout, this);

        // The attributes come from the XML that declared this view.
        final TypedArray styleAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.XrayNavbarCategoryTileView);
        // Index 0 of the styleable holds the tile's text
        final String categoryText = styleAttributes.getString(0);
        // The TypedArray is recycled right after the label is read, since nothing else is needed
        // from it.
        styleAttributes.recycle();

        // Both child views come from the layout inflated above.
        mTextView = ViewUtils.findViewById(this, R.id.ButtonText, TextView.class);
        mUnderLine = ViewUtils.findViewById(this, R.id.UnderLine, View.class);

        // If the attribute is missing, the label is null and the TextView shows no text.
        mTextView.setText(categoryText);
    }

    @Override
    public void setSelected(final boolean selected) {
        // The base selected state is updated first. The underline is then shown or hidden to match
        // it.
        super.setSelected(selected);

        ViewUtils.setViewVisibilityMeasured(mUnderLine, selected);
    }
}
