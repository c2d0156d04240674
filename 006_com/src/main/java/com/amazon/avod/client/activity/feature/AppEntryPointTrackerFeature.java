package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.LifecycleEventWithIntentData;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnNewIntent;
import amazon.android.di.events.OnResume;

import android.content.Intent;

import com.amazon.avod.perf.Profiler;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Tracks whether an activity was entered from outside the app and counts cold and warm app starts.
 */
@NotThreadSafe
public class AppEntryPointTrackerFeature {

    private static final String COLD_START_COUNTER = "ColdStarts";
    private static final String WARM_START_COUNTER = "WarmStarts";

    /**
     * The launch state below is static, so COLD lasts only until the first tracked resume in the
     * process. Every later activity sees WARM.
     */
    private enum AppLaunchType {
        COLD,
        WARM,
    }

    // Keep track for the duration of the app
    private static AppLaunchType sCurrentAppLaunchState = AppLaunchType.COLD;

    // Keep track of per activity
    private AppEntryPointState mAppEntryPointState = null;

    // Signifies to track the app entry intent
    private boolean mPendingIntent = false;

    // When the user clicks on the launcher icon, an intent with
    // Intent.ACTION_MAIN will be invoked to open the app
    private final ImmutableSet<String> APP_ENTRY_POINT_ACTIONS =
            ImmutableSet.<String>builder()
            .add(Intent.ACTION_MAIN)
            .add("com.amazon.avod.intent.action.SETTINGS")
            .add("com.amazon.avod.intent.action.VIEW_YVL_DEVICE")
            .build();

    /**
     * Runs on create and on every new intent. It recomputes the state from the latest intent and
     * marks that the next resume should count a start.
     */
    @ListensTo({OnCreate.class, OnNewIntent.class})
    public void determineAppEntryPointStateFromIntent(@Nonnull final LifecycleEventWithIntentData event) {
        final Intent intent = event.getIntentData();
        mPendingIntent = true;

        // Check if an external process launched this activity.
        // If it is an external launch, then ensure to move application to background
        if (isAppEntryPoint(intent)) {
            mAppEntryPointState = AppEntryPointState.APP_ENTRY_POINT;
        } else if (isAppEntryDelegate(intent)) {
            mAppEntryPointState = AppEntryPointState.APP_ENTRY_POINT_DELEGATE;
        } else {
            mAppEntryPointState = AppEntryPointState.IN_APP;
        }
    }

    /**
     * Before any intent has been seen the state is null, and the task is not moved to the back.
     */
    public boolean shouldMoveTaskToBack() {
        return mAppEntryPointState == null ? false : mAppEntryPointState.getWasLaunchedExternally();
    }

    /**
     * A null state counts as an internal launch.
     */
    public boolean wasLaunchedInternally() {
        return mAppEntryPointState == null ? true : !mAppEntryPointState.getWasLaunchedExternally();
    }

    public boolean isAppEntryPoint() {
        return mAppEntryPointState == AppEntryPointState.APP_ENTRY_POINT;
    }

    private boolean isAppEntryPoint(@Nonnull final Intent intent) {
        // Always compute state each time, as the intent may change over-time,
        // and this is a trivial computation
        final String intentUri = (intent.getDataString() == null) ? "" : intent.getDataString();
        final String action = intent.getAction();
        final Set<String> categories = intent.getCategories();

        // Any one of three checks makes an entry point: a listed action, the SETTINGS category, or
        // a data URI with the app's content prefix. A null data string was turned into "" above so
        // that startsWith cannot throw.
        return APP_ENTRY_POINT_ACTIONS.contains(action) ||
                (categories != null && categories.contains("amazon.intent.category.SETTINGS")) ||
                intentUri.startsWith("content://com.amazon.avod");
    }

    private boolean isAppEntryDelegate(@Nonnull final Intent intent) {
        // The extra defaults to false when it is missing. This is only checked after
        // isAppEntryPoint fails, so an entry-point intent carrying this flag is still
        // APP_ENTRY_POINT.
        return intent.getBooleanExtra("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", false);
    }

    /**
     * Both entry-point states count as external launches, and only IN_APP counts as internal.
     */
    private enum AppEntryPointState {
        APP_ENTRY_POINT(true),
        APP_ENTRY_POINT_DELEGATE(true),
        IN_APP(false);

        private final boolean mWasLaunchedExternally;
        AppEntryPointState(final boolean wasLaunchedExternally) {
            mWasLaunchedExternally = wasLaunchedExternally;
        }

        public boolean getWasLaunchedExternally() {
            return mWasLaunchedExternally;
        }
    }

    @ListensTo(OnResume.class)
    public void trackAppStart(@Nonnull final OnResume event) {
        // The flag limits counting to one start per create or new intent. A resume without a new
        // intent counts nothing.
        if (mPendingIntent) {
            mPendingIntent = false;
            // The first tracked resume in the process is counted as cold whatever the entry point.
            // Later resumes count as warm only when this activity is the app entry point itself,
            // not a delegate.
            if (sCurrentAppLaunchState == AppLaunchType.COLD) {
                Profiler.incrementCounter(COLD_START_COUNTER);
                sCurrentAppLaunchState = AppLaunchType.WARM;
            } else if (sCurrentAppLaunchState == AppLaunchType.WARM && isAppEntryPoint()) {
                // Only track warm start if in the *app* entry point
                Profiler.incrementCounter(WARM_START_COUNTER);
            }
        }
    }
}
