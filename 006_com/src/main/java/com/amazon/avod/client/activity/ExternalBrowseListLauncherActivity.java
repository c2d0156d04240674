/*
 * Turns an incoming intent into a launch of the browse list screen. The content type, section
 * titles and prime flag come from intent extras when present, and otherwise from the intent URI's
 * query parameters. onCreateAfterInject sends an unknown content type to the home screen.
 * Otherwise it loads the category configuration on a background thread, then
 * handleCategoryConfigResult finds the browse category root on the UI thread and starts the browse
 * list activity. Each path finishes this activity, so it never stays open.
 */
package com.amazon.avod.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.BrowseTreeUtils;
import com.amazon.avod.util.CategoryConfigProvider;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.BrowseCategory;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

public class ExternalBrowseListLauncherActivity extends BaseClientActivity {

    /**
     * Query parameter names read from the intent URI, used only when the matching intent extra is
     * missing.
     */
    private static final String PARAMETER_CHILD_NODE_TITLE = "childNodeTitle";
    private static final String PARAMETER_CONTENT_TYPE = "contentType";
    private static final String PARAMETER_IS_PRIME = "isPrime";
    private static final String PARAMETER_NODE_TITLE = "nodeTitle";

    private final CategoryConfigProvider mCategoryConfigProvider = CategoryConfigProvider.getInstance();
    /**
     * One worker thread, so the blocking configuration lookup runs off the UI thread.
     */
    private final ExecutorService mExecutor = NamedExecutors.newSingleThreadExecutor("", false);
    private final ActivityUiExecutor mUiExecutor = new ActivityUiExecutor(this);
    /**
     * Set in onCreateAfterInject before the background work is submitted, and read later by
     * handleCategoryConfigResult on the UI thread.
     */
    private ContentType mContentType;

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker tracker) {
        // The incoming fallback suffix and the back-press prefix both use br, so entries into and
        // exits from this page carry the same browse marker.
        tracker.configureIncomingFallbackSuffix("br");
        tracker.configureOutgoingBackPressPagePrefix("br");
    }

    @Override
    public PageInfo getPageInfo() {
        // Reports this page as a browse page through a fixed, unmodifiable info object, even
        // though the page only redirects.
        return new UnmodifiablePageInfo(PageType.BROWSE);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        final String contentTypeString = getContentTypeString();
        mContentType = ContentType.lookup(contentTypeString);
        // When lookup finds no content type for the string, the activity goes home instead of
        // browsing, and no background work is started.
        if (mContentType == null) {
            DLog.warnf("Could not launch browse activity. No content type with name: %s", contentTypeString);
            redirectToHome();
        } else {
            mExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    // Blocks until the category configuration is available, which is why this runs
                    // on the executor thread.
                    final CategoryConfigResult categoryConfig = mCategoryConfigProvider.getCurrentCategoryConfigurationBlocking();
                    // Handing the result to the UI executor moves the screen work and the spinner
                    // change back to the UI thread, profiled under the BrowsePageRedirector name.
                    mUiExecutor.execute(new ProfiledRunnable(new Runnable() {

                        @Override
                        public void run() {
                            handleCategoryConfigResult(categoryConfig);
                            getLoadingSpinner().hide();
                        }
                    }, Profiler.TraceLevel.INFO, "BrowsePageRedirector"));
                }
            });
        }
    }

    private void redirectToHome() {
        // Starts the home screen with ACTION_MAIN, then finishes so this activity does not remain
        // in the back stack.
        ActivityUtils.startHomeScreenActivity(this, Intent.ACTION_MAIN, null, -1);
        finish();
    }

    /**
     * Requires mContentType to be non-null. That holds on the call path shown, because the work is
     * submitted only in the non-null branch. A null browse category root sends the user home
     * instead.
     */
    public void handleCategoryConfigResult(final CategoryConfigResult categoryConfigResult) {
        final BrowseCategory browseCategory = BrowseTreeUtils.getBrowseCategoryRoot(categoryConfigResult, mContentType);

        if (browseCategory == null) {
            DLog.warnf("Could not launch browse activity. No browse category with name: %s", mContentType.name());
            redirectToHome();
        } else {
            final String nodeTitle = getNodeTitle();
            final String childNodeTitle = getChildNodeTitle();
            final boolean isPrime = getIsPrime();
            // The ref marker comes from a string resource, so every launch through this activity
            // is tagged the same way.
            final String refMarker = getString(R.string.ref_sdk_browse_intent);
            ActivityUtils.startBrowseListActivity(this, browseCategory, isPrime, nodeTitle, childNodeTitle, refMarker);
            finish();
        }
    }

    @Override
    protected boolean isSicsImageLoadingRequired() {
        return false;
    }

    /**
     * An explicit extra wins. The URI query is read only when the extra is absent and the intent
     * has data, and the result is null if neither holds a value. For example, no extra and a URI
     * query of contentType=abc yields abc.
     */
    private String getContentTypeString() {
        String queryContentType = getIntent().getStringExtra("com.amazon.avod.EXTRA_STRING_BROWSE_CATEGORY_NAME");
        final Uri data = getIntent().getData();
        if (queryContentType == null && data != null) {
            queryContentType = data.getQueryParameter(PARAMETER_CONTENT_TYPE);
        }

        return queryContentType;
    }

    /**
     * Follows the same rule as getContentTypeString, but only a query value is trimmed: "  Drama "
     * from the URI becomes "Drama", while an extra is returned unchanged.
     */
    private String getNodeTitle() {
        String queryNodeTitle = getIntent().getStringExtra("com.amazon.avod.EXTRA_STRING_SELECTED_SECTION_TITLE");
        final Uri data = getIntent().getData();
        if (queryNodeTitle == null && data != null) {
            queryNodeTitle = data.getQueryParameter(PARAMETER_NODE_TITLE);
            if (queryNodeTitle != null) {
                queryNodeTitle = queryNodeTitle.trim();
            }
        }

        return queryNodeTitle;
    }

    /**
     * Same precedence and trimming as getNodeTitle, applied to the child section title.
     */
    private String getChildNodeTitle() {
        String queryChildNodeTitle = getIntent().getStringExtra("com.amazon.avod.EXTRA_STRING_CHILD_SECTION_TITLE");
        final Uri data = getIntent().getData();
        if (queryChildNodeTitle == null && data != null) {
            queryChildNodeTitle = data.getQueryParameter(PARAMETER_CHILD_NODE_TITLE);
            if (queryChildNodeTitle != null) {
                queryChildNodeTitle = queryChildNodeTitle.trim();
            }
        }

        return queryChildNodeTitle;
    }

    /**
     * The extra and the query accept different words for true: the extra must read true and the
     * query must read Y, both ignoring case and surrounding spaces. An extra of " TRUE " gives
     * true. With no extra, isPrime=y gives true and isPrime=yes gives false. Any extra, even
     * false, keeps the query from being read. With neither present, the result is false.
     */
    private boolean getIsPrime() {
        boolean result;
        final String isPrimeStr = getIntent().getStringExtra("com.amazon.avod.EXTRA_BOOLEAN_IS_CUSTOM_TOGGLE_ON");
        if (isPrimeStr == null) {
            final Uri data = getIntent().getData();
            final String queryIsPrimeStr = data != null ? data.getQueryParameter(PARAMETER_IS_PRIME) : null;
            result = (queryIsPrimeStr != null) && queryIsPrimeStr.trim().equalsIgnoreCase("Y");
        } else {
            result = isPrimeStr.trim().equalsIgnoreCase("true");
        }

        return result;
    }
}
