/*
 * Dispatches an external launch and then finishes itself on every path. It reads the "destination"
 * extra, maps it to SEARCH or DETAILS, and starts either the search results list or a detail page.
 * When the destination is unknown or its required parameter is missing, it logs the problem and
 * opens the home screen instead, so the launch still lands on a screen.
 */
package com.amazon.avod.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.provider.SearchProvider;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Dispatches an external launch either to the search results or to a detail page, depending on
 * the "destination" extra. Falls back to the home screen when dispatching is not possible.
 */
public class UnifiedSearchActivity extends Activity implements AppEntryPoint {

    private static final String DESTINATION_EXTRA = "destination";
    /**
     * Keys match exactly and case-sensitively. A lower-case "search" or a missing extra makes get
     * return null, which falls into the unknown-destination branch.
     */
    private static final ImmutableMap<String, DestinationType> mDestinationTypes = ImmutableMap.of("SEARCH", DestinationType.SEARCH, "DETAILS", DestinationType.DETAILS);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // The intent may carry no extras at all; destination then stays null instead of throwing.
        final String destination = extras != null ? extras.getString(DESTINATION_EXTRA) : null;

        final DestinationType destinationType = mDestinationTypes.get(destination);
        boolean wasDestinationLaunched = false;
        if (destinationType == DestinationType.SEARCH) {
            // extras cannot be null here, because a SEARCH destination could only have been read
            // from it.
            final String query = extras.getString("term");
            // The prefix is optional and is passed on even when null; only "term" is required.
            final String sprefix = extras.getString("prefix");

            if (query != null) {
                startSearchListActivity(query, sprefix);
                wasDestinationLaunched = true;
            } else {
                DLog.errorf("UnifiedSearchActivity missing required param for %s launch: %s", DestinationType.SEARCH, "term");
            }
        } else if (destinationType == DestinationType.DETAILS) {
            // The asin is taken through ActivityUtils rather than read from a fixed extra name.
            final String asin = ActivityUtils.extractAsinFromIntent(intent);

            if (asin != null) {
                startDetailPageActivity(asin);
                wasDestinationLaunched = true;
            } else {
                DLog.errorf("UnifiedSearchActivity missing required param for %s launch: %s", DestinationType.DETAILS, "asin");
            }
        } else {
            DLog.errorf("UnifiedSearchActivity was invoked for an unknown destination: %s", destination);
        }

        // Reached on all three failure paths: an unknown destination, a missing term, or a missing
        // asin.
        if (!wasDestinationLaunched) {
            DLog.warn("UnifiedSearchActivity could not dispatch to the intended destination, re-directing to the home screen");
            ActivityUtils.startHomeScreenActivity(this, null, new Bundle(), -1);
        }

        // Called on every path, so this activity does not remain after dispatching.
        finish();
    }

    private void startSearchListActivity(final String query, final String sprefix) {
        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.SEARCH);

        final Intent searchIntent = ActivityIntentBuilder.newBuilder()
            .withSearchQuery(query)
            .withSearchQueryPrefix(sprefix)
            .withRefMarker(getString(R.string.ref_external_store_search))
            .asAppEntryPointDelegateIfApplicable(this)
            .build();

        // Besides the query extras, the search intent is addressed to SearchProvider's content
        // URI.
        searchIntent.setData(SearchProvider.CONTENT_URI);

        ActivityUtils.startSearchListActivity(this, searchIntent);
    }

    private void startDetailPageActivity(@Nonnull final String asin) {
        // NEW_TASK with CLEAR_TOP and RESET_TASK_IF_NEEDED lets the detail page start from this
        // short-lived activity and clears activities above an existing instance in its task.
        DetailPageActivityLauncherBuilder.newBuilder(this)
                .withAsin(asin)
                .asAppEntryPointDelegateIfApplicable(this)
                .withAction(Intent.ACTION_VIEW)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .build()
                .launchActivity();
    }

    @Override
    public boolean isAppEntryPoint() {
        // Returns true unconditionally; both launch paths pass this activity to
        // asAppEntryPointDelegateIfApplicable.
        return true;
    }

    private enum DestinationType {
        SEARCH,
        DETAILS
    }
}
