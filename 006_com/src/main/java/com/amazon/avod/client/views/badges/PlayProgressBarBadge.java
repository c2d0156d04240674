/*
 * Shows playback progress as a bar stretched across the bottom of a cover view. initializeView
 * inflates the bar, anchors it and insets it by a small margin on each side. applyBadgeOptions
 * copies the maximum and current progress from PlayProgressBarBadgeOptions onto the bar and keeps
 * the options for getBadgeOptions.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;

public class PlayProgressBarBadge extends AbstractBadge<PlayProgressBarBadgeOptions, ProgressBar> {

    /** Custom options for the badge. */
    private PlayProgressBarBadgeOptions mBadgeOptions;

    @Override
    public Class<PlayProgressBarBadgeOptions> getBadgeOptionsClass() {
        return PlayProgressBarBadgeOptions.class;
    }

    @Override
    public void initializeView(final BadgeableCoverView coverView) {
        final Context context = coverView.getContext();
        this.mView = (ProgressBar) ProfiledLayoutInflater.from(context).inflate(R.layout.play_progress_bar, null);
        coverView.addAnchoredView(this.mView, BadgeableCoverView.AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT);

        // We have to manually handle the margins because we are stretching the progress bar width via the
        // AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT flag above
        final int leftRightSpacingPx = context.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xsmall);
        // Runs after addAnchoredView because the helper reads the view's existing layout params,
        // and the inflate call above passed no root.
        final ViewGroup.MarginLayoutParams layoutParams = getMarginLayoutParams(this.mView);
        layoutParams.leftMargin += leftRightSpacingPx;
        layoutParams.rightMargin += leftRightSpacingPx;

        this.mView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the {@link android.view.ViewGroup.MarginLayoutParams} for this view.
     */
    private static ViewGroup.MarginLayoutParams getMarginLayoutParams(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            // Copies width and height from the existing params into a new MarginLayoutParams whose
            // margins start at zero; this copy replaces the original when it is set on the view at
            // the end of initializeView.
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        return marginLayoutParams;
    }

    @Override
    public void applyBadgeOptions(final PlayProgressBarBadgeOptions badgeOptions) {
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current max. With the default max of 100, setting progress 250 first would store 100,
        // whereas setting max 500 first keeps 250.
        this.mView.setMax(badgeOptions.getMaxProgress());
        this.mView.setProgress(badgeOptions.getProgress());
        this.mBadgeOptions = badgeOptions;
        super.applyBadgeOptions(badgeOptions);
    }

    @Override
    public PlayProgressBarBadgeOptions getBadgeOptions() {
        return mBadgeOptions;
    }

    @Override
    public boolean isDrawnOutsideBounds() {
        return false;
    }
}
