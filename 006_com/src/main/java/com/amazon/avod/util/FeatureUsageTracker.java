package com.amazon.avod.util;

import amazon.android.di.events.OnResume;

import android.content.Context;

import com.amazon.avod.app.ActivityLifecycleEventCallback;
import com.amazon.avod.app.ActivityLifecycleEventDispatcher;

/**
 * An abstract class that records feature usage metrics each time an activity resumes.
 */
public abstract class FeatureUsageTracker {

    /**
     * Prefix for metrics recorded on activity resume.
     */
    protected static final String METRIC_PREFIX = "OnActivityResume";

    /** Records metrics into the context specific to this feature */
    public abstract void recordMetrics(final Context context);

    /**
     * Update the dispatcher to register this for OnResume events.
     */
    public void register(final ActivityLifecycleEventDispatcher eventDispatcher) {
        // The same callback instance is passed on every call.
        eventDispatcher.registerCallback(OnResume.class, mOnActivityResume);
    }

    /*
     * Calls recordMetrics with the resumed activity as context.
     */
    private final ActivityLifecycleEventCallback<OnResume> mOnActivityResume = new ActivityLifecycleEventCallback<OnResume>() {
        // Runs for every resume the dispatcher reports, with the resumed activity as the context.
        @Override
        public void onLifecycleEvent(final OnResume event) {
            // Get the context of the current activity.
            final Context context = event.getTargetActivity();

            // Record metrics specific for this activity.
            FeatureUsageTracker.this.recordMetrics(context);
        }
    };
}
