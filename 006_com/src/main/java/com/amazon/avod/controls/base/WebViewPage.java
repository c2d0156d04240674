package com.amazon.avod.controls.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.amazon.avod.controls.base.cookie.CookieSyncer;
import com.amazon.avod.client.views.WebViewPageConfig;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * A custom LinearLayout that contains a WebView and listens for when individual pages finish
 * loading.
 * 
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class WebViewPage extends LinearLayout {
    /**
     * Name under which the JavaScript object is exposed to page scripts.
     */
    private static final String WEB_VIEW_JAVASCRIPT_OBJECT = "atvJsInterface";

    private boolean mIsInitialized = false;
    private WebView mWebView;
    private LoadingSpinner mLoadingSpinner = null;
    private long mOverlayWorkaroundTimeDelay;
    private View mWorkaroundOverlay;
    private WebPageLoadEventListener mLoadEventListener = null;
    private LoadUrlAfterSyncingCookies mLoadUrlTask;
    private final int mBackgroundColor;
    private boolean mNavigateWithinWebView = true;

    /**
     * Indicates whether to display the loading dialog when the view is visible
     */
    private boolean mIsLoading = false;

    /**
     * A {@link Runnable} used to make sure that a page that isn't responding gives up and stops
     * trying to connect after a given amount of time.
     */
    private final Runnable mTimeOutRunnable = new Runnable() {
        // Stops the load and reports failure. onLoadComplete then clears the listener, so a later
        // finish reports nothing more.
        @Override
        public void run() {
            DLog.warnf("Timed out loading URL in web view after %d ms.",
                    mConfig.getWebViewConnectionTimeoutMillis());
            mWebView.stopLoading();
            hideLoadingDialog();
            onLoadComplete(LoadStatus.LOAD_FAIL);
        }
    };

    /**
     * Posted from onPageFinished after the overlay delay, so success is reported only once the
     * overlay is about to be hidden.
     */
    private final Runnable mDelayedLoadEventNotifier = new Runnable() {
        @Override
        public void run() {
            onLoadComplete(LoadStatus.LOAD_SUCCESS);
        }
    };

    /**
     * Posted from onPageFinished when the load hit an error, so failure is reported after that
     * callback returns.
     */
    private final Runnable mPageLoadErrorEventNotifier = new Runnable() {
        @Override
        public void run() {
            hideLoadingDialog();
            onLoadComplete(LoadStatus.LOAD_FAIL);
        }
    };

    private final AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor();

    /**
     * Links user cookies for the {@link WebView} before a URL is loaded.
     */
    private final CookieSyncer mCookieSyncer;

    private final WebViewPageConfig mConfig;

    /**
     * Listener for tracked WebPageLoadEvents.
     */
    public interface WebPageLoadEventListener {
        /**
         * Called when a page load completes.
         *
         * @param status includes information on whether the page load was successful or not.
         */
        void onLoadComplete(LoadStatus status);
    }

    /**
     * Used to track the status of a WebPageLoadEventListener: when it is successful and/or failed.
     */
    public enum LoadStatus {
        LOAD_SUCCESS,
        LOAD_FAIL,
    }

    public WebViewPage(final Context context) {
        super(context);

        mCookieSyncer = CookieSyncer.getInstance();
        mConfig = WebViewPageConfig.getInstance();
        mBackgroundColor = context.getResources().getColor(R.color.avod_white);
    }

    public WebViewPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mCookieSyncer = CookieSyncer.getInstance();
        mConfig = WebViewPageConfig.getInstance();

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WebViewPage);
        // Index 0 is the first attribute in the WebViewPage styleable. White is used when it is
        // not set.
        mBackgroundColor = attributes.getColor(0, context.getResources().getColor(R.color.avod_white));
        attributes.recycle();
    }

    /**
     * By default navigation is done within the web view. If this is set to false,
     * navigation is handed to another application through a VIEW intent.
     * @param navigateWithinWebView if true, navigation will be done within the view,
     * if false, then in another application.
     */
    public void setNavigateWithinWebView(final boolean navigateWithinWebView) {
        mNavigateWithinWebView = navigateWithinWebView;
    }
    /**
     * Initializes the web page. Must be called before any other interaction with the class.
     *
     * @param javaScriptObject The object that will be added to the web view as a Javascript
     *            interface. Can be null.
     * @param loadingSpinner The LoadingSpinner that should be used while a page is loading. Can be
     *            null.
     */
    public void initialize(final Object javaScriptObject, final LoadingSpinner loadingSpinner) {
        initialize(javaScriptObject, loadingSpinner, null);
    }

    /**
     * Initializes the web page. Must be called before any other interaction with the class.
     *
     * @param javaScriptObject The object that will be added to the web view as a Javascript
     *            interface. Can be null.
     * @param loadingSpinner The LoadingSpinner that should be used while a page is loading. Can be
     *            null.
	 * @param webViewUserAgent The user agent string to use with the web view.
     */
    public void initialize(final Object javaScriptObject, final LoadingSpinner loadingSpinner, final String webViewUserAgent) {
        // Set first. getScrollableBody() checks this flag.
        mIsInitialized = true;
        mCookieSyncer.initialize(getContext());
        // Replacing a spinner hides the previous one first.
        setLoadingSpinner(loadingSpinner);
        initializeWebView(webViewUserAgent);
        // Nothing is exposed to scripts when the object is null.
        addJavaScriptObject(WEB_VIEW_JAVASCRIPT_OBJECT, javaScriptObject);
    }

    public void cleanup() {
        hideLoadingDialog();
        cancelTasks();
    }

    /**
     * Forces the web page to fit the screen. Default behavior is for the web page to reflow based
     * on the size and number of columns. So if the screen is wide, the web page will display more
     * columns than it would if the screen is not as wide. This keeps it from fitting entirely on
     * the screen.
     */
    public void forceWebPageToFitScreen() {
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
    }

    /**
     * Scales the entire web page to fit the size of the parent container. This makes it so the user
     * can zoom out completely and see the entire web page.
     */
    public void scalePageToView() {
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    public void showLoadingDialog() {
        mIsLoading = true;

        // mIsLoading is kept even when the spinner cannot show now, so setVisibility(VISIBLE) can
        // show it later. The timeout is armed only when the spinner is actually shown, so there is
        // no timeout without a spinner.
        if (getVisibility() == View.VISIBLE &&
                mLoadingSpinner != null && !mLoadingSpinner.isShowing()) {
            mLoadingSpinner.show();
            this.postDelayed(mTimeOutRunnable, mConfig.getWebViewConnectionTimeoutMillis());
        }
    }

    private void hideLoadingDialog() {
        mIsLoading = false;
        // The timeout is cancelled only while the spinner is showing.
        if (mLoadingSpinner != null && mLoadingSpinner.isShowing()) {
            this.removeCallbacks(mTimeOutRunnable);
            mLoadingSpinner.hide();
        }
    }

    /**
     * Go back to the previous page in the WebView's history. {@link WebView#canGoBack()}
     * is checked to ensure that {@link WebView#goBack()} is safe to call.
     * @return true if able to go back to previous WebView page, false otherwise
     */
    public boolean goBack() {
        boolean canGoBack = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            canGoBack = true;
        }

        return canGoBack;
    }

    /**
     * Adds an overlay in the background color on top of the web view to hide page flashing.
     * The overlay is hidden in onLoadComplete, after the configured delay once a page finishes.
     */
    private void initializePreJellyBeanOverlayWorkaround() {
        mOverlayWorkaroundTimeDelay = mConfig.getWebViewOverlayWorkaroundTimeDelayMills();
        mWorkaroundOverlay = new LinearLayout(getContext());
        mWorkaroundOverlay.setBackgroundColor(mBackgroundColor);
        // The overlay is a child of the WebView and covers it completely until onLoadComplete
        // makes it INVISIBLE.
        mWebView.addView(mWorkaroundOverlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @SuppressWarnings("deprecation")
    private void initializeWebView(final String webViewUserAgent) {
        mWebView = new WebView(getContext());
        mWebView.setOverScrollMode(OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(mBackgroundColor);

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // Use the caller's user agent when one is given.
        if (!Strings.isNullOrEmpty(webViewUserAgent)) {
            webSettings.setUserAgentString(webViewUserAgent);
        }

        DLog.logf("WebView UserAgent = %s", webSettings.getUserAgentString());

        this.addView(mWebView);

        /*
         * Versions before JellyBean need the overlay workaround.
         */
        if (Build.VERSION.SDK_INT < 17) {
            initializePreJellyBeanOverlayWorkaround();
        }

        mWebView.setWebViewClient(new WebViewClient() {
            // URL from the latest onPageStarted. A finish for any other URL is ignored and does
            // not end the load.
            private String mLastUrl;

            /**
             * Keep track of when there was an error loading a page.
             */
            private boolean mErrorEncountered = false;

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                DLog.logf("Loading URL: %s", url);
                mLastUrl = url;
                WebViewPage.this.showLoadingDialog();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // An error anywhere in this load turns the finish into a failure, even if the
                // finishing URL matches.
                if (mErrorEncountered) {
                    WebViewPage.this.post(mPageLoadErrorEventNotifier);
                } else if (url.equals(mLastUrl)) {
                    DLog.logf("Finished Loading URL: %s", url);

                    WebViewPage.this.hideLoadingDialog();
                    WebViewPage.this.mWebView.invalidate();

                    // Without an overlay there is nothing to wait for, so success is posted with
                    // no delay.
                    final long timeDelay = (mWorkaroundOverlay == null) ? 0 : mOverlayWorkaroundTimeDelay;

                    WebViewPage.this.postDelayed(mDelayedLoadEventNotifier, timeDelay);
                }

                // Reset on every finish so the next load starts without the error.
                mErrorEncountered = false;
            }

            @Override
            public void onReceivedError(final WebView view,
                                        final int errorCode,
                                        final String description,
                                        final String failingUrl) {
                DLog.logf("Loading URL: %s, has failed with errorCode: %d and description: %s",
                            failingUrl, errorCode, description);

                mErrorEncountered = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
                // Returning true stops the WebView from handling the URL itself. Here it is loaded
                // explicitly after the spinner is shown.
                if (mNavigateWithinWebView) {
                    WebViewPage.this.showLoadingDialog();
                    webview.loadUrl(url);
                } else {
                    // By creating a VIEW intent with a URL, this opens the default system
                    // web client to handle the URL.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                return true;
            }

            @Override
            public void onReceivedSslError(final WebView view,
                                           final SslErrorHandler handler,
                                           final SslError error) {
                // The error is only logged; the load is never allowed to proceed.
                DLog.log("Server has invalid SSL certificate");
            }
        });
    }

    /**
     * The listener is called at most once per load and then cleared, so later completions report
     * nothing until a new load sets one.
     */
    private void onLoadComplete(final LoadStatus status) {
        if (mWorkaroundOverlay != null) {
            mWorkaroundOverlay.setVisibility(INVISIBLE);
        }
        if (mLoadEventListener != null) {
            mLoadEventListener.onLoadComplete(status);
            mLoadEventListener = null;
        }
    }

    private void prepareForPageLoad(final WebPageLoadEventListener eventListener) {
        // The spinner is shown before the cookie sync, so it covers the background wait too.
        showLoadingDialog();
        mLoadEventListener = eventListener;
        if (mWorkaroundOverlay != null) {
            mWorkaroundOverlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Loads the designated URL in the web view. This will not attempt to sync any cookies set by the
     * native layer with the web layer.
     *
     * @param url The URL to load in the web view.
     */
    public void loadUrlWithNoCookieSync(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Loads the designated URL in the web view. This will first sync any cookies set by the native
     * layer with the web layer and then asynchronously load the URL.
     *
     * @param url The URL to load in the web view.
     * @param eventListener Listener for a TrackedWebPageLoadEvent.
     */
    public void loadUrl(String url, WebPageLoadEventListener eventListener) {
        // Cancels an earlier pending sync so an older URL cannot load after this one.
        cancelLoadUrlTaskIfExists();
        prepareForPageLoad(eventListener);
        mLoadUrlTask = new LoadUrlAfterSyncingCookies(url);
        mAsyncTaskExecutor.execute(mLoadUrlTask);
    }

    /**
     * Loads the designated URL in the web view. This will first sync any cookies set by the native
     * layer with the web layer and then asynchronously load the URL.
     *
     * @param url The URL to load in the web view.
     * @param eventListener Listener for a TrackedWebPageLoadEvent.
     * @param delay Amount of time to allow for the request to be loaded before timing out.
     */
    public void loadUrl(String url, WebPageLoadEventListener eventListener, final int delay) {
        // This timer starts before the cookie sync, so the sync time counts against the delay.
        this.postDelayed(mTimeOutRunnable, delay);
        loadUrl(url, eventListener);
    }

    public void stopLoading() {
        mWebView.stopLoading();
        hideLoadingDialog();
    }

    /**
     * Loads directly with no cookie sync and no base URL.
     */
    public void loadHtmlString(final String htmlString, final WebPageLoadEventListener eventListener) {
        prepareForPageLoad(eventListener);
        mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
    }

    /**
     * Gets the scrollable body of this view. For {@link WebViewPage}, this is the View that handles
     * the web page itself.
     *
     * @return The web view that will scroll based on the loaded web page.
     */
    public View getScrollableBody() {
        Preconditions.checkState(mIsInitialized, "Must be initialized first");
        return mWebView;
    }

    /** Cancels pending work and destroys the web view. */
    public void destroyWebView() {
        // Does nothing when the WebView is already destroyed, so a second call is harmless.
        if (mWebView != null) {
            cancelTasks();
            // stopLoading() uses mWebView, so it must run before the field is nulled.
            stopLoading();
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void cancelTasks() {
        removeCallbacks(mTimeOutRunnable);
        removeCallbacks(mDelayedLoadEventNotifier);
        removeCallbacks(mPageLoadErrorEventNotifier);
        cancelLoadUrlTaskIfExists();
    }

    private void cancelLoadUrlTaskIfExists() {
        if (mLoadUrlTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so its URL is never loaded.
            mLoadUrlTask.cancel(true);
            mLoadUrlTask = null;
        }
    }

    private void addJavaScriptObject(final String name, final Object object) {
        if (object != null) {
            mWebView.addJavascriptInterface(object, name);
        }
    }

    private void setLoadingSpinner(final LoadingSpinner loadingSpinner) {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.hide();
        }

        mLoadingSpinner = loadingSpinner;
    }

    @Override
    public void setVisibility(final int visibility) {
        // The spinner is toggled only during a load. Hiding cancels the timeout, and showing again
        // restarts it with the full delay.
        if (mIsLoading) {
            if (visibility == View.VISIBLE) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * A task that links user cookies through the {@link CookieSyncer} in the background
     * before loading the desired URL.
     */
    private class LoadUrlAfterSyncingCookies extends AsyncTask<Void, Void, Void> {
        private final String mUrl;

        public LoadUrlAfterSyncingCookies(final String url) {
            mUrl = url;
        }

        @Override
        public Void doInBackground(final Void... params) {
            // Runs off the main thread. The URL is loaded in onPostExecute, back on the main
            // thread.
            mCookieSyncer.linkUserCookiesIfNecessary();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Allows a suffix to be added to the web view's user agent
     * @param userAgentSuffix the suffix to add to the user agent.
     */
    public void appendUserAgentSuffix(final @Nonnull String userAgentSuffix) {
        Preconditions.checkNotNull(userAgentSuffix, "userAgentSuffix");

        final String existingUserAgentString  = mWebView.getSettings().getUserAgentString();
        // The suffix is appended as given, so callers supply any separator. Each call appends
        // again.
        final String finalUserAgentString = existingUserAgentString + userAgentSuffix;

        mWebView.getSettings().setUserAgentString(finalUserAgentString);
    }
}
