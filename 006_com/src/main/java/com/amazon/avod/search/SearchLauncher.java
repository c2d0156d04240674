package com.amazon.avod.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.amazon.avod.client.activity.SearchListActivity;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.net.URISyntaxException;

import javax.annotation.Nonnull;

/**
 * Abstracts the logic to launch a search.
 */
public class SearchLauncher {

    private final Activity mActivity;

    /**
     * Construct a search launcher.
     * @param activity The activity from which the search will be launched.
     */
    public SearchLauncher(@Nonnull final Activity activity) {
        mActivity = Preconditions.checkNotNull(activity, "activity");
    }

    /**
     * Launches store search with the content described by the specified search data. If the data is absent, this will launch
     * the search list without a query.
     *
     * @param dataToSearch The search data to launch with, if any.
     * @return true if the search was launched, false otherwise.
     */
    public boolean launchStoreSearch(@Nonnull final Optional<SearchLaunchData> dataToSearch) {
        // A null Optional throws NullPointerException. An absent Optional launches
        // SearchListActivity with a bare intent that has no refmarker, query or prefix.
        Preconditions.checkNotNull(dataToSearch, "Optional<SearchLaunchData> dataToSearch");
        if (dataToSearch.isPresent()) {
            final SearchLaunchData searchLaunchData = dataToSearch.get();
            launchStoreSearch(searchLaunchData);
        } else {
            final Intent intentToLaunch =
                new Intent(mActivity, SearchListActivity.class);

            ActivityUtils.startSearchListActivity(mActivity, intentToLaunch);
        }

        // This method always returns true. Any failure while starting the activity is not turned
        // into false here.
        return true;
    }

    private void launchStoreSearch(@Nonnull final SearchLaunchData searchLaunchData) {
        final ActivityIntentBuilder intentBuilder = ActivityIntentBuilder.newBuilder();

        // Only present values are added, so absent fields leave no extra on the intent.
        if (searchLaunchData.getRefmarker().isPresent()) {
            intentBuilder.withRefMarker(searchLaunchData.getRefmarker().get());
        }

        if (searchLaunchData.getSearchQuery().isPresent()) {
            intentBuilder.withSearchQuery(searchLaunchData.getSearchQuery().get());
        }

        if (searchLaunchData.getSearchQueryPrefix().isPresent()) {
            intentBuilder.withSearchQueryPrefix(searchLaunchData.getSearchQueryPrefix().get());
        }

        final Intent intentToLaunch = intentBuilder.build();

        ActivityUtils.startSearchListActivity(mActivity, intentToLaunch);
    }

    /**
     * Launches unified search.  Returns boolean indicating if the launching succeeded.
     * @return If the unified search launch succeeded.
     */
    public boolean launchUnifiedSearch() {
        boolean success = true;
        try {
            // The URI is a constant, so false is returned on URISyntaxException or when no activity handles the intent.
            final Intent searchIntent = Intent.parseUri(
                    "intent:#Intent;action=android.search.action.GLOBAL_SEARCH;end", 0);
            // The "domain" and "category" extras are read by whatever activity handles
            // GLOBAL_SEARCH.
            searchIntent.putExtra("domain", "library");
            searchIntent.putExtra("category", "Video");
            DLog.log("Sending intent to launch external search");
            mActivity.startActivity(searchIntent);
        } catch (final URISyntaxException | ActivityNotFoundException ex) {
            DLog.error("Exception launching unified search", ex);
            success = false;
        }
        return success;
    }
}
