/*
 * Shows a centered, ellipsized text label anchored to the top left of a cover view for placeholder
 * cards. initializeView builds and styles the TextView. applyBadgeOptions hands that view to the
 * given PlaceholderTextBadgeOptions, so later setText or setVisible calls on the options update
 * the label directly. It also copies the text, view id and content description onto the badge and
 * its view.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;

/**
 * Implements a {@link amazon.widget.Badge} that displays a text
 * label for placeholder card.
 */
public class PlaceholderTextBadge extends AbstractBadge<PlaceholderTextBadgeOptions, TextView> {

    /** Custom options for the badge. */
    private PlaceholderTextBadgeOptions mBadgeOptions;

    @Override
    public Class<PlaceholderTextBadgeOptions> getBadgeOptionsClass() {
        return PlaceholderTextBadgeOptions.class;
    }

    @Override
    public void initializeView(final BadgeableCoverView coverView) {
        final Context context = coverView.getContext();
        final Resources res = context.getResources();
        this.mView = new TextView(context);
        coverView.addAnchoredView(this.mView, BadgeableCoverView.AnchorRegion.TOP_LEFT);

        // The label takes from one line up to a resource-defined maximum, and text past the last
        // line is cut with an ellipsis at the end.
        final int maxNumLines = res.getInteger(R.integer.browse_cover_art_title_max_lines);
        this.mView.setTextAppearance(context, R.style.AVOD_TextAppearance_Light_Small);
        this.mView.setMinLines(1);
        this.mView.setMaxLines(maxNumLines);
        this.mView.setGravity(Gravity.CENTER);
        this.mView.setEllipsize(TextUtils.TruncateAt.END);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ViewGroup.MarginLayoutParams marginParams = params;
        final float leftRightSpacingPx = res.getDimension(R.dimen.avod_spacing_medium);
        final float topSpacingPx = res.getDimension(R.dimen.avod_spacing_xlarge);
        // Compound assignment casts the float sum back to int, so fractional pixels are dropped: a
        // 12.75px dimension adds 12 to topMargin. With width MATCH_PARENT, the equal left and
        // right margins inset the text from both edges.
        marginParams.topMargin += topSpacingPx;
        marginParams.leftMargin += leftRightSpacingPx;
        marginParams.rightMargin += leftRightSpacingPx;
        this.mView.setLayoutParams(params);
    }

    @Override
    public void applyBadgeOptions(final PlaceholderTextBadgeOptions badgeOptions) {
        // Detaches the view from options applied earlier, so that options object can no longer
        // change this label's text or visibility.
        if (this.mBadgeOptions != null && this.mBadgeOptions != badgeOptions) {
            this.mBadgeOptions.setView(null);
        }

        this.mBadgeOptions = badgeOptions;
        this.mBadgeOptions.setView(this.mView);

        final CharSequence text = badgeOptions.getText();
        CharSequence contentDescription = badgeOptions.getContentDescription();
        final int id = badgeOptions.getViewId();
        // Falls back to the visible text when the options give no separate description.
        if (contentDescription == null) {
            contentDescription = text;
        }
        this.setContentDescription(contentDescription);
        this.mView.setText(text);
        this.mView.setId(id);
        super.applyBadgeOptions(badgeOptions);
    }

    @Override
    public PlaceholderTextBadgeOptions getBadgeOptions() {
        return this.mBadgeOptions;
    }

    @Override
    public boolean isDrawnOutsideBounds() {
        return false;
    }
}
