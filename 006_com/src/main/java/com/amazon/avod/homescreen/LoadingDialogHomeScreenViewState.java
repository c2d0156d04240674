/*
 * Shows the activity's loading spinner, after a delay read from resources, while the home screen
 * has nothing else to display, and times how long it stays up. onSetup takes the spinner and delay
 * from the activity. attach shows the spinner and binds the loadtime key on the tracker supplied
 * through setActivityLoadtimeTracker. remove, which onTearDown also calls, hides the spinner and
 * triggers the same key, closing the measurement. The tracker must be set before attach or remove
 * run whenever a spinner exists, because both call it directly.
 */
package com.amazon.avod.homescreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.perf.ActivityLoadtimeTracker;

import javax.annotation.Nonnull;

/**
 * A HomeScreen view that shows a dialog with a spinner and does nothing else.
 */
public class LoadingDialogHomeScreenViewState extends HomeScreenViewStateEmptyImpl {

    /**
     * Key to bind home screen loading dialog loadtime to.
     */
    private static final String LOADTIME_KEY = "LoadingDialogSpinner";

    /**
     * Null until onSetup runs; while null, attach returns false and remove does nothing.
     */
    private LoadingSpinner mLoadingSpinner = null;
    private long mLoadingSpinnerDelayMillis = 0L;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;

    @Override
    public void onSetup(@Nonnull final BaseClientActivity activity) {
        mLoadingSpinner = activity.getLoadingSpinner();
        // Passed to show in attach, so every display of this spinner uses the configured delay.
        mLoadingSpinnerDelayMillis = activity.getResources().getInteger(R.integer.homescreen_loading_dialog_delay_millis);
    }

    @Override
    public void onTearDown(@Nonnull final Activity activity) {
        // Teardown goes through remove so the spinner is hidden and the loadtime key is triggered
        // when the state goes away.
        remove();
    }

    @Override
    public boolean attach(@Nonnull final ViewGroup rootContainer) {
        final boolean didAttach;

        if (mLoadingSpinner == null) {
            didAttach = false;
        } else {
            mLoadingSpinner.show(mLoadingSpinnerDelayMillis);
            // Starts the measurement under LOADTIME_KEY; remove triggers the same key to end it.
            mActivityLoadtimeTracker.bindToCF(LOADTIME_KEY);
            didAttach = true;
        }
        return didAttach;
    }

    @Override
    public void remove() {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.hide();
            mActivityLoadtimeTracker.trigger(LOADTIME_KEY);
        }
    }

    public void setActivityLoadtimeTracker(final ActivityLoadtimeTracker activityLoadtimeTracker) {
        mActivityLoadtimeTracker = activityLoadtimeTracker;
    }
}
