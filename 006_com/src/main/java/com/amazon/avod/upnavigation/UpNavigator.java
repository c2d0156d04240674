package com.amazon.avod.upnavigation;

import android.app.Activity;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.client.activity.feature.AppEntryPointTrackerFeature;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Manages the "Up" navigation for the provided activity within an application. One can prescribe the behavior for logical up navigation if the activity
 * is reached internally from within the app and then this class navigates based on the activity launch parameters as well
 */
public class UpNavigator {

    @Nonnull
    private Activity mActivity;
    
    @Nonnull
    private AppEntryPointTrackerFeature mAppEntryPointTracker;
    
    @Nonnull
    private UpNavigationBehavior mLogicalRootUpNavigationBehavior;

    public UpNavigator(@Nonnull final Activity activity,
                       @Nonnull final AppEntryPointTrackerFeature appEntryPointTracker,
                       @Nonnull final UpNavigationBehavior logicalRootUpNavigationBehavior) {

        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mAppEntryPointTracker = Preconditions.checkNotNull(appEntryPointTracker, "AppEntryPointTrackerFeature cannot be null");
        mLogicalRootUpNavigationBehavior = Preconditions.checkNotNull(logicalRootUpNavigationBehavior, "UpNavigationBehavior cannot be null");
    }

    /**
     * Goes back only for internally launched activities that have not opted out. Every other case
     * runs the logical root behavior.
     */
    public void navigateUp() {
        if (useBackHistoryForUp(mAppEntryPointTracker, mActivity.getIntent()))
        {
            String refMarker = mActivity.getResources().getString(R.string.ref_navbar_up);

            // Report the up navigation before going back
            Clickstream.newEvent().withRefMarker(refMarker)
                    .withHitType(HitType.PAGE_HIT)
                    .getPageInfoFromContext(mActivity).report();

            mActivity.onBackPressed();
        }
        else
        {
            mLogicalRootUpNavigationBehavior.navigateUp();
        }
    }

    /**
     * Indicates whether or not to use regular back navigation when the up button is pressed. Back history is used
     * only if the activity was launched internally and the intent does not opt out of it; otherwise the logical
     * root up navigation behavior is used.
     */
    private boolean useBackHistoryForUp(final AppEntryPointTrackerFeature entryPointTracker, final Intent intent) {

        // A missing extra means back history is used, so only an explicit false opts out.
        final boolean shouldUseBackHistoryByDefault = true;

        // Short-circuits: the intent extra is read only when the activity was launched internally.
        return entryPointTracker.wasLaunchedInternally() &&
                intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_USE_BACK_HISTORY_FOR_UP", shouldUseBackHistoryByDefault);
    }

}
