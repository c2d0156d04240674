package com.amazon.avod.client.views.badges.download;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Options class which drives the {@link DownloadProgressBarBadge} which displays a download progress bar
 * at the bottom of the cover.
 */
public class DownloadProgressBarBadgeOptions extends AbstractBadgeOptions {
    private BadgeWidgetContext mBadgeWidgetContext;
    private int mProgress;
    /**
     * Max is fixed at construction and only progress changes, so one instance can be reused across
     * updates.
     */
    private final int mProgressMax;

    /**
     * @param progress The current download progress.
     * @param max The maximum progress.
     */
    public DownloadProgressBarBadgeOptions(final int progress, final int max) {
        super(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
        mProgress = progress;
        mProgressMax = max;
    }

    /**
     * @param badgeWidgetContext The {@link com.amazon.avod.client.views.badges.BadgeWidgetContext}  object which
     * holds additional state / context for this options object.
     */
    public void setBadgeWidgetContext(@Nonnull final BadgeWidgetContext badgeWidgetContext) {
        // Null is rejected with a NullPointerException. The getter still returns null until this
        // is first called.
        mBadgeWidgetContext = Preconditions.checkNotNull(badgeWidgetContext, "badgeWidgetContext");
    }

    public void setProgress(final int progress) {
        this.mProgress = progress;
    }

    @Nullable
    public BadgeWidgetContext getBadgeWidgetContext() {
        return mBadgeWidgetContext;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMaxProgress() {
        return mProgressMax;
    }
}
