/*
 * Turns CMS deep-link requests into activity launches and background handling. createLauncher
 * returns an Action that CMSCallback invokes with a bundle holding "action" and "itemId". It
 * starts HomeScreenActivity for LAUNCH_HOME and otherwise starts this activity with the same
 * extras. onCreateAfterInject reads those extras back and hands them to the injected
 * CMSRequestHandler on a single-use background thread. The extra keys used here must match the
 * ones written by CMSCallback.
 */
package com.amazon.avod.cms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.actions.Action;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Handles a VOD-related CMS verb by passing its {@link CMSExecuteType} to the
 * {@link CMSRequestHandler} on a background thread.
 */
public class CMSDispatcherActivity extends BaseActivity {

    /**
     * Creates a new {@link Action} that can be invoked when it is necessary
     * to launch some handling activity for the CMS deep link.
     * @param context must not be null
     * @return an {@link Action} instance; never null
     */
    public static Action<Bundle> createLauncher(final Context context) {
        return new Action<Bundle>() {
            @Override
            public void perform(final Bundle bundle) {
                // Start the activity directly
                if (shouldLaunchHomeScreen(bundle)) {
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context,
                    // such as the one captured by the callback. CLEAR_TOP reuses an existing home
                    // instance by clearing the activities above it.
                    ActivityUtils.startActivity(context,
                                                HomeScreenActivity.class,
                                                Intent.ACTION_MAIN,
                                                bundle,
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // NEW_TASK combined with CLEAR_TASK clears any existing task before this
                    // dispatcher starts, so each CMS request begins on a fresh task.
                    ActivityUtils.startActivity(context,
                                                CMSDispatcherActivity.class,
                                                Intent.ACTION_MAIN,
                                                bundle,
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }

            // Returns false for a null bundle, a missing or non-CMSExecuteType "action", or any
            // type other than LAUNCH_HOME; all of those go to the dispatcher instead.
            private boolean shouldLaunchHomeScreen(final Bundle bundle) {
                boolean shouldLaunchHome = false;
                if (bundle != null) {
                    final Serializable action = bundle.getSerializable("action");
                    if (action != null && action instanceof CMSExecuteType) {
                        final CMSExecuteType executeType = (CMSExecuteType) action;
                        if (executeType == CMSExecuteType.LAUNCH_HOME) {
                            shouldLaunchHome = true;
                        }
                    }
                }

                return shouldLaunchHome;
            }
        };
    }

    /**
     * Filled in by the generated Dagger adapter before onCreateAfterInject runs, so it is non-null
     * inside the background task.
     */
    @Inject
    CMSRequestHandler mRequestHandler;

    @Override
    public Extra getActivityExtra() {
        return ActivityExtras.CMS_DISPATCH;
    }

    @Override
    protected void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        final Intent intent = getIntent();
        if (intent.hasExtra("action")) {
            // The cast assumes the extra was stored as a CMSExecuteType; any other serializable
            // value would throw ClassCastException.
            final CMSExecuteType action = (CMSExecuteType) intent.getSerializableExtra("action");
            final String asin = intent.getStringExtra("itemId");
            // A new single-thread executor is created for each request. Calling shutdown right
            // after submit still lets the queued task run, and the thread ends once it finishes.
            final ExecutorService dispatcherExecutor = NamedExecutors.newSingleThreadExecutor("CMS Dispatcher");
            dispatcherExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRequestHandler.onCMSRequest(CMSDispatcherActivity.this, action, asin);
                    } catch (final Exception ex) {
                        DLog.exceptionf(ex, "error handling CMS request: executeType=%s, asin=%s", action, asin);
                        finish();
                    }
                }
            });
            dispatcherExecutor.shutdown();
        } else {
            // Without an "action" extra nothing is dispatched.
            DLog.warn("Unknown CMS action received: taking no action");
        }
    }

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker tracker) {
        // Clickstream ref markers use "dp" both as the fallback incoming suffix and as the
        // back-press outgoing prefix.
        tracker.configureIncomingFallbackSuffix("dp");
        tracker.configureOutgoingBackPressPagePrefix("dp");
    }

    @Override
    public PageInfo getPageInfo() {
        // Reports this screen to clickstream as a DISPATCH page.
        return PageInfoBuilder.newBuilder().withPageType(PageType.DISPATCH).build();
    }
}
