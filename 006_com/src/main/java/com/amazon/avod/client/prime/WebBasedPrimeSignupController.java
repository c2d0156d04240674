/*
 * Shows the signup flow by loading one preconfigured URL in a web view and passing its outcome to
 * the listener. launchFlow signals loading, then loads the URL with a listener that maps the web
 * view's load status onto the signup load status. The page can end the workflow by calling
 * closeVideoWebView through the JavaScript interface. destroy only cleans up the web view, since
 * no background task is held here.
 */
package com.amazon.avod.client.prime;

import android.webkit.JavascriptInterface;

import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * A class for controlling the web-based Amazon Video Prime FTV signup page.
 */
class WebBasedPrimeSignupController implements PrimeSignupController {
    private final WebViewPage mWebViewPage;
    private final String mPrimeSignUpUrl;
    private final LoadingSpinner mLoadingSpinner;
    private final PrimeSignupEventListener mEventListener;

    WebBasedPrimeSignupController(@Nonnull final WebViewPage webViewPage,
                                  @Nonnull final String primeSignUpUrl,
                                  @Nonnull final LoadingSpinner loadingSpinner,
                                  @Nonnull final PrimeSignupEventListener eventListener) {
        mWebViewPage = Preconditions.checkNotNull(webViewPage, "webViewPage cannot be null");
        mPrimeSignUpUrl = Preconditions.checkNotNull(primeSignUpUrl, "URL cannot be null");
        mLoadingSpinner = Preconditions.checkNotNull(loadingSpinner, "loadingSpinner cannot be null");
        mEventListener = Preconditions.checkNotNull(eventListener, "eventListener cannot be null");

        // Registers the JavaScript interface before launchFlow loads any page, so the page can
        // call closeVideoWebView. Unlike the Interactions controller, navigation inside the web
        // view is not restricted here.
        mWebViewPage.initialize(new PrimeJavascriptInterface(mEventListener), mLoadingSpinner);

        // Do not resize the web page when the user opens the native software keyboard
        webViewPage.forceWebPageToFitScreen();
    }

    @Override
    public void launchFlow() {
        // onStartLoading comes before the load starts; the matching onStopLoading comes from
        // PrimeWebPageLoadListener when the web view reports completion.
        mEventListener.onStartLoading();
        mWebViewPage.loadUrl(mPrimeSignUpUrl, new PrimeWebPageLoadListener(mEventListener));
    }

    @Override
    public void destroy() {
        // Nothing else needs releasing, because this controller starts no background work.
        mWebViewPage.cleanup();
    }

    /**
     * Implementation of the JavaScript interface between native code and the WebView. Allows
     * JavaScript to call Java actions in the native code.
     */
    @VisibleForTesting
    static class PrimeJavascriptInterface {
        private final PrimeSignupEventListener mEventListener;

        PrimeJavascriptInterface(final PrimeSignupEventListener eventListener) {
            mEventListener = eventListener;
        }

        @JavascriptInterface
        public void closeVideoWebView() {
            mEventListener.onWorkflowEnd();
        }
    }

    /**
     * Forwards web page load statuses to a specified {@link PrimeSignupEventListener}.
     */
    private static class PrimeWebPageLoadListener implements WebViewPage.WebPageLoadEventListener {
        /**
         * Translates the web view's load status into the listener's status. A status missing from
         * this map makes get return null, and that null is passed straight to onStopLoading.
         */
        private static ImmutableMap<WebViewPage.LoadStatus, PrimeSignupController.PrimeSignupEventListener.LoadStatus>
                LOAD_STATUS_MAP = ImmutableMap.of(
                        WebViewPage.LoadStatus.LOAD_FAIL, PrimeSignupController.PrimeSignupEventListener.LoadStatus.FAILURE,
                        WebViewPage.LoadStatus.LOAD_SUCCESS, PrimeSignupController.PrimeSignupEventListener.LoadStatus.SUCCESS);

        private final PrimeSignupEventListener mEventListener;

        PrimeWebPageLoadListener(final PrimeSignupEventListener eventListener) {
            mEventListener = eventListener;
        }

        @Override
        public void onLoadComplete(final WebViewPage.LoadStatus loadStatus) {
            // For example, LOAD_FAIL maps to FAILURE and LOAD_SUCCESS maps to SUCCESS.
            final PrimeSignupEventListener.LoadStatus primeLoadStatus = LOAD_STATUS_MAP.get(loadStatus);
            mEventListener.onStopLoading(primeLoadStatus);
        }
    }
}
