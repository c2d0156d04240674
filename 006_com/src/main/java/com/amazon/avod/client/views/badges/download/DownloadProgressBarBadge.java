/*
 * Draws download progress as a ProgressBar anchored across the bottom of a badgeable cover.
 * initializeView inflates the bar, anchors it and insets its margins. applyBadgeOptions then
 * copies the options' progress and maximum into that bar and keeps the options object for
 * getBadgeOptions. Because applyBadgeOptions reads mView, it relies on initializeView having run
 * first.
 */
package com.amazon.avod.client.views.badges.download;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;

/**
 * Download progress bar badge.
 */
public class DownloadProgressBarBadge extends AbstractBadge<DownloadProgressBarBadgeOptions, ProgressBar> {
    /**
     * Stays null until the first applyBadgeOptions call, so getBadgeOptions returns null before
     * then.
     */
    private DownloadProgressBarBadgeOptions mBadgeOptions;

    @Override
    public Class<DownloadProgressBarBadgeOptions> getBadgeOptionsClass() {
        return DownloadProgressBarBadgeOptions.class;
    }

    @Override
    public void initializeView(final BadgeableCoverView bcv) {
        final Context context = bcv.getContext();

        // Build new base root view
        mView = (ProgressBar) ProfiledLayoutInflater.from(context).inflate(R.layout.download_progress_bar, null);

        // Anchor it to the bottom of the cover, spanning left to right.
        bcv.addAnchoredView(mView, BadgeableCoverView.AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT);

        // Compact devices (per the is_sw360dp_device resource flag) get only a small left inset of
        // avod_spacing_xxsmall. Other devices get avod_spacing_xsmall on both the left and the
        // right.
        final boolean isCompactDevice = context.getResources().getBoolean(R.bool.is_sw360dp_device);
        if (isCompactDevice) {
            // Update progress bar's layout parameters accordingly
            final int leftSpacingPx = context.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xxsmall);
            final ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams();
            // The spacing is added to whatever margin the anchored params already carry, not
            // assigned over it.
            marginLayoutParams.leftMargin += leftSpacingPx;
            // The params are set back on the view because getMarginLayoutParams may return a new
            // object that the view does not yet hold.
            mView.setLayoutParams(marginLayoutParams);
        } else {
            final int leftRightSpacingPx = context.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xsmall);
            final ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParams();
            marginLayoutParams.leftMargin += leftRightSpacingPx;
            marginLayoutParams.rightMargin += leftRightSpacingPx;
            mView.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Reuses the view's layout params when they already carry margins. Otherwise it builds a new
     * MarginLayoutParams from their width and height, which the caller must apply with
     * setLayoutParams.
     */
    private ViewGroup.MarginLayoutParams getMarginLayoutParams() {
        final ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams;
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else{
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        return marginLayoutParams;
    }

    @Override
    public boolean isDrawnOutsideBounds() {
        // This badge is not drawn outside the bounds set by the cover.
        return false;
    }

    @Override
    public void applyBadgeOptions(final DownloadProgressBarBadgeOptions badgeOptions) {
        // Set progress bar's progress value and max value.
        mView.setProgress(badgeOptions.getProgress());
        mView.setMax(badgeOptions.getMaxProgress());

        // Store these options so they can be returned by getBadgeOptions.
        mBadgeOptions = badgeOptions;

        super.applyBadgeOptions(badgeOptions);
    }

    @Override
    public DownloadProgressBarBadgeOptions getBadgeOptions() {
        return mBadgeOptions;
    }
}
