/*
 * Base home screen state that loads a URL supplied by a subclass into one WebViewPage, reports the
 * result and times the load. onSetup stores the activity and its spinner; the setters supply the
 * loadtime tracker and a load-status listener. attach adds the web view to the container and binds
 * the loadtime key before loading the URL. When loading completes, it maps the page's status to
 * the home screen LoadStatus for the listener and triggers the same key. Subclasses choose the URL
 * and the key through getUrl and getLoadtimeBindingKey, and either may be null.
 */
package com.amazon.avod.homescreen;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.util.DefaultJavascriptInterface;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * View state for home screen web views.
 */
public abstract class WebViewHomeScreenViewState extends HomeScreenViewStateEmptyImpl {

    /** Map WebViewPage LoadStatus to HomeScreenViewState LoadStatus. */
    private static final ImmutableMap<WebViewPage.LoadStatus, LoadStatus> LOADING_STATE_MAP = EnumUtils
            .checkFullMapping(WebViewPage.LoadStatus.class, ImmutableMap.of(
                            WebViewPage.LoadStatus.LOAD_SUCCESS, LoadStatus.LOAD_SUCCESS,
                            WebViewPage.LoadStatus.LOAD_FAIL, LoadStatus.LOAD_FAIL));

    private BaseClientActivity mActivity;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;
    /**
     * Created on the first attach that reaches getWebView, then reused by later attaches and by
     * goBack.
     */
    private WebViewPage mWebView = null;
    /**
     * Optional; when it is null, load results go unreported, but the loadtime key is still
     * triggered.
     */
    private ViewLoadStatusListener mViewLoadStatusListener = null;
    private LoadingSpinner mLoadingSpinner = null;

    @Override
    public void onSetup(@Nonnull final BaseClientActivity activity) {
        mActivity = activity;
        mLoadingSpinner = activity.getLoadingSpinner();
    }

    public void setActivityLoadtimeTracker(final ActivityLoadtimeTracker tracker) {
        mActivityLoadtimeTracker = tracker;
    }

    public void setViewLoadStatusListener(@Nonnull final ViewLoadStatusListener viewLoadStatusListener) {
        mViewLoadStatusListener = viewLoadStatusListener;
    }

    @Override
    public boolean attach(@Nonnull final ViewGroup rootContainer) {
        final boolean didAttach;
        // A null or empty URL makes attach return false without adding anything to the container.
        final String urlToLoad = getUrl();

        if (Strings.isNullOrEmpty(urlToLoad)) {
            DLog.log("No URL to load");
            didAttach = false;
        } else {
            // The web view is built only for an Activity context; if the container's context is
            // not one, castTo's null result makes attach return false.
            final Activity activity = CastUtils.castTo(rootContainer.getContext(), Activity.class);
            if (activity == null) {
                DLog.errorf("Cannot create a webview in this context %s", rootContainer.getContext());
                didAttach = false;
            } else {
                final WebViewPage welcomeView = getWebView(activity);
                rootContainer.addView(welcomeView);

                // Point the activity at the web view's scrollable body.
                mActivity.onScrollableBodyChanged(welcomeView.getScrollableBody());

                // Set the loadtime bindings.
                final String loadtimeBindingKey = getLoadtimeBindingKey();
                // May be null.
                if (loadtimeBindingKey != null) {
                    // Bound before loadUrl so the measurement covers the whole page load; the
                    // completion listener below triggers the same key.
                    mActivityLoadtimeTracker.bindToATF(loadtimeBindingKey);
                }

                welcomeView.loadUrl(urlToLoad, new WebViewPage.WebPageLoadEventListener() {
                    @Override
                    public void onLoadComplete(final WebViewPage.LoadStatus loadResult) {
                        if (mViewLoadStatusListener != null) {
                            // Translates the page result; for example, WebViewPage LOAD_FAIL is
                            // reported as LoadStatus.LOAD_FAIL.
                            mViewLoadStatusListener.onViewLoadStatus(LOADING_STATE_MAP.get(loadResult));
                        }

                        if (loadtimeBindingKey != null) {
                            mActivityLoadtimeTracker.trigger(loadtimeBindingKey);
                        }
                    }
                });

                // True means the load has started, not that it has finished; the outcome arrives
                // later through the listener.
                didAttach = true;
            }
        }

        return didAttach;
    }

    private WebViewPage getWebView(final Context context) {
        final WebViewPage webView;
        if (mWebView != null) {
            webView = mWebView;
        } else {
            // The context from the first call is kept for the life of this state, because later
            // calls return this same view.
            mWebView = new WebViewPage(context);

            // Creates instance of Javascript Interface
            final HomeScreenJavascriptInterface jsInterface = new HomeScreenJavascriptInterface(context);

            // Passes in the interface to WebView
            mWebView.initialize(jsInterface, mLoadingSpinner);
            webView = mWebView;
        }

        return webView;
    }

    /**
     * Returns the url that is appropriate to use in this state.
     */
    @Nullable
    protected abstract String getUrl();

    /**
     * Returns a loadtime binding key that is appropriate in this state, or null if no binding should be done.
     */
    @Nullable
    protected abstract String getLoadtimeBindingKey();

    /**
     * Javascript interface for the view video web view for home page web views.
     */
    private static class HomeScreenJavascriptInterface extends DefaultJavascriptInterface {
        public HomeScreenJavascriptInterface(final Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void closeVideoWebView() {
            // Invoked from page JavaScript; closing the video web view hands off to the inherited
            // showVideoStore.
            showVideoStore();
        }
    }

    @Override
    public boolean goBack() {
        // Passes the web view's own goBack result back to the caller.
        return mWebView.goBack();
    }
}
