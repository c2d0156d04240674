/*
 * Wraps one inflated group row and updates its title, its optional secondary line and its
 * expand/collapse icon. The constructor looks up the three child views and loads both indicator
 * drawables once, so later setter calls only change text, visibility or the image on views it
 * already holds. RefineFilterAdapter stores an instance as the row's view-holder tag and calls the
 * setters each time it rebinds a recycled row.
 */
package com.amazon.avod.client.refine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The RefineGroupViewController manages the view of a RefineGroup that appears within an
 * expandable {@code ListView}: its title, its currently selected filters and its expansion
 * indicator.
 */
public class RefineGroupViewController {
    private final View mRefineGroupView;
    private final TextView mPrimaryText;
    private final TextView mSecondaryText;
    private final ImageView mGroupIndicator;

    private final Drawable mCollapsedIndicator;
    private final Drawable mExpandedIndicator;

    public RefineGroupViewController(@Nonnull final View refineGroupView) {
        mRefineGroupView = Preconditions.checkNotNull(refineGroupView, "refineGroupView");

        // The row layout must contain views with these ids and types.
        mPrimaryText = ViewUtils.findViewById(refineGroupView, R.id.primary_text, TextView.class);
        mSecondaryText = ViewUtils.findViewById(refineGroupView,
                                                R.id.secondary_text,
                                                TextView.class);
        mGroupIndicator = ViewUtils.findViewById(refineGroupView,
                                                 R.id.groupIndicator,
                                                 ImageView.class);
        // Both drawables are loaded up front, so setGroupIndicator only picks one and never reads
        // resources.
        mCollapsedIndicator = refineGroupView
                                .getResources()
                                .getDrawable(R.drawable.disclosure_collapsed);
        mExpandedIndicator = refineGroupView
                                .getResources()
                                .getDrawable(R.drawable.disclosure_expanded);
    }

    public void setPrimaryText(@Nonnull final String primaryText) {
        // A null title fails here instead of being shown as empty.
        Preconditions.checkNotNull(primaryText, "primaryText");
        mPrimaryText.setText(primaryText);
    }

    public void setSecondaryText(@Nullable final String secondaryText) {
        mSecondaryText.setText(secondaryText);
        // Null or empty text hides the line with GONE, so it takes no space; any other text makes
        // it VISIBLE again. This matters for a reused row that goes from having selected filters
        // to having none.
        mSecondaryText.setVisibility(Strings.isNullOrEmpty(secondaryText) ? View.GONE : View.VISIBLE);
    }

    public void setGroupIndicator(final boolean isExpanded) {
        // true shows the expanded icon and false the collapsed one.
        final Drawable indicator = isExpanded ? mExpandedIndicator : mCollapsedIndicator;
        mGroupIndicator.setImageDrawable(indicator);
    }

    @Nonnull
    public View getView() {
        return mRefineGroupView;
    }
}
