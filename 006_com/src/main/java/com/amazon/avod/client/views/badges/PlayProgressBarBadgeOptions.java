package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

/**
 * {@link AbstractBadgeOptions} implementation that provides setting options for {@link PlayProgressBarBadge}
 */
public class PlayProgressBarBadgeOptions extends AbstractBadgeOptions {

    /**
     * Progress can change after construction; the maximum is fixed.
     */
    private int mProgress;
    private final int mProgressMax;

    /**
     * @param progress
     *            The visible progress of the {@link PlayProgressBarBadge}
     * @param progressMax
     *            The total duration progress of an {@link PlayProgressBarBadge}
     */
    public PlayProgressBarBadgeOptions(final int progress, final int progressMax) {
        super(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
        this.mProgress = progress;
        this.mProgressMax = progressMax;
    }

    /**
     * Sets the new progress to show for this badge.
     */
    public void setProgress(final int progress) {
        // Only stores the value and touches no view. The badge reads it in applyBadgeOptions.
        this.mProgress = progress;
    }

    /**
     * @return Current progress for the PlayProgressBarBadge
     */
    public int getProgress() {
        return this.mProgress;
    }

    /**
     * @return Total progress for an {@link PlayProgressBarBadge}
     */
    public int getMaxProgress() {
        return this.mProgressMax;
    }

}
