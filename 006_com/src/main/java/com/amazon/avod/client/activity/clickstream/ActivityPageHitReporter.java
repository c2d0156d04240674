package com.amazon.avod.client.activity.clickstream;

import amazon.android.di.activity.BaseActivityLifecycleListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tracks Clickstream page info in the context of an Activity and reports page transitions.
 * {@link ActivityPageHitReporter#transition(String, PageInfo)} is no-op while the activity
 * is in background.
 */
public class ActivityPageHitReporter extends BaseActivityLifecycleListener {

    private final PageInfo mDefaultPageInfo;
    /**
     * Set by every callback that can bring the Activity forward and cleared only in onPause.
     * transition reports only between those callbacks and the next pause.
     */
    private boolean mIsInForeground = false;
    /**
     * Null means no transition has been reported yet, so getPageInfo returns the default. A pause
     * keeps the page, so events after it still carry the most recent one.
     */
    private PageInfo mPageInfo = null;

    public ActivityPageHitReporter(@Nonnull final PageInfo defaultPageInfo) {
        mDefaultPageInfo = Preconditions.checkNotNull(defaultPageInfo);
    }

    @Override
    public void onCreate(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState){
        mIsInForeground = true;
    }

    @Override
    public void onRestart(@Nonnull final Activity activity) {
        mIsInForeground = true;
    }

    @Override
    public void onNewIntent(@Nonnull final Activity activity, @Nullable final Intent intent) {
        mIsInForeground = true;
    }

    @Override
    public void onActivityResult(@Nonnull final Activity activity, final int requestCode, final int resultCode, @Nullable final Intent data) {
        mIsInForeground = true;
    }

    @Override
    public void onResume(@Nonnull final Activity activity) {
        mIsInForeground = true;
    }

    @Override
    public void onPause(final Activity activity) {
        mIsInForeground = false;
    }

    /**
     * Report a transition to the {@code targetPage}.
     * Does nothing while the activity is in the background.
     */
    public void transition(@Nonnull final String sourceRefMarker, @Nonnull final PageInfo targetPage) {
        if (!mIsInForeground) {
            DLog.devf("Attempting to transition to [%s] via [%s] while in background. Ignoring.", targetPage, sourceRefMarker);
            return;
        }

        performTransition(sourceRefMarker, targetPage);
    }

    /**
     * Reports and records the page without checking the foreground flag, so overrides and direct
     * callers skip that check.
     */
    protected void performTransition(@Nonnull final String sourceRefMarker, @Nonnull final PageInfo targetPage) {
        Clickstream.newEvent()
                .withHitType(HitType.PAGE_HIT)
                .withRefMarker(sourceRefMarker)
                .withPageInfo(targetPage)
                .report();

        mPageInfo = targetPage;
    }

    /**
     * Returns either the most recent {@link PageInfo} transitioned, or the default {@link PageInfo}
     */
    @Nonnull
    public PageInfo getPageInfo() {
        // Never null, because the constructor rejects a null default.
        return MoreObjects.firstNonNull(mPageInfo, mDefaultPageInfo);
    }
}
