/*
 * Shows a web page in a WebViewPage, loading the URI from the launching intent's data.
 * onCreateAfterInject inflates the layout, sets up the page view with a JavaScript bridge and the
 * loading spinner, and hands its scrollable body to the base class. onStartAfterInject loads the
 * URL once, appending an optional user agent suffix from the extras, or finishes when no URI was
 * given. The load listener triggers the HTML load-time marker and sets mIsWebViewLoaded, which
 * keeps later starts from reloading. Back first goes back in the page's own history, and destroy
 * cleans up the view.
 */
package com.amazon.avod.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.util.ActivityJavascriptInterface;
import com.amazon.avod.client.util.DefaultJavascriptInterface;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A generic Activity for viewing web pages.
 */
public class WebViewActivity extends BaseClientActivity {

    /**
     * Extra read in onStartAfterInject; null or empty values are ignored.
     */
    public static final String EXTRA_STRING_USER_AGENT_SUFFIX = "user_agent_suffix";

    /**
     * {@link PageInfo} for web view pages; no sub page type is set.
     */
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.WEBVIEW).build();

    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);
    private WebViewPage mWebView;
    /**
     * Set only when a load completes, so if the page is stopped and started again before that,
     * onStartAfterInject loads the URL again.
     */
    private boolean mIsWebViewLoaded;

    /**
     * Load-time element bound to above-the-fold in bindLoadtimeElements and triggered when the
     * page finishes loading.
     */
    private static final String LOADTIME_HTML = "HTML";
    
    private final WebViewPage.WebPageLoadEventListener mWebPageLoadEventListener =
        new WebViewPage.WebPageLoadEventListener() {
            @Override
            public void onLoadComplete(final WebViewPage.LoadStatus loadStatus) {
                // Triggered whatever the load status is, so failed loads also close the HTML
                // load-time mark.
                mActivityLoadtimeTracker.trigger(LOADTIME_HTML);
                mIsWebViewLoaded = true;
            }
    };
    
    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix("web");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("web");
    }

    @Override
    protected void onBeforeInject(@Nullable final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    protected boolean isSicsImageLoadingRequired() {
        return false;
    }

    @Override
    protected void onCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The bridge is built with the current activity so page scripts can call back into it.
        initializeWebViewPage(R.id.webview, new ActivityJavascriptInterface(mActivity));
        // Must follow initializeWebViewPage, which is what assigns mWebView.
        onScrollableBodyChanged(mWebView.getScrollableBody());
    }
    
    /**
     * Initializes and configures the activity's WebViewPage.
     * 
     * @param resId the id of the WebViewPage in the XML.
     * @param javascriptInterface the {@link DefaultJavascriptInterface} object to create 
     * an activity-level JS bridge if the particular activity needs it.
     */
    private void initializeWebViewPage(final int resId, @Nonnull final DefaultJavascriptInterface javascriptInterface) {
        mWebView = (WebViewPage) findViewById(resId);
        
        mWebView.initialize(javascriptInterface, getLoadingSpinner());
        // Applied once at setup, before any URL is loaded.
        mWebView.forceWebPageToFitScreen();
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();

        // Call loadUrl() only on first start.
        if (!mIsWebViewLoaded) {
            final Intent intent = getIntent();
            final Uri uriToLoad = intent.getData();

            // An intent with no data URI cannot show anything, so the activity finishes.
            if (uriToLoad == null) {
                DLog.warn("WebViewActivity launched with no URI.  Finishing activity.");
                finish();
            } else {
                final String userAgentSuffix = intent.getStringExtra(EXTRA_STRING_USER_AGENT_SUFFIX);
                if (!Strings.isNullOrEmpty(userAgentSuffix)) {
                    // Added before loadUrl so the first request already carries the suffix.
                    mWebView.appendUserAgentSuffix(userAgentSuffix);
                }

                final String urlToLoad = uriToLoad.toString();
                mWebView.loadUrl(urlToLoad, mWebPageLoadEventListener);
            }
        }
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
    }

    @Override
    public void onBackPressedAfterInject() {
       // goBack returns false when there is no page history, and only then does the default Back
       // behavior run.
       if (!mWebView.goBack()) {
            super.onBackPressedAfterInject();
        }
    }

    @Override
    public void onDestroyAfterInject() {
        mWebView.cleanup();
        // Reset so a new load happens if this object is started again.
        mIsWebViewLoaded = false;
        super.onDestroyAfterInject();
    }

    @Override
    public void bindLoadtimeElements() {
        mActivityLoadtimeTracker.bindToATF(LOADTIME_HTML);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }
}
