/*
 * Extends the default JavaScript bridge for a WebView hosted in an Activity, so that page script
 * can call closeVideoWebView to finish the activity, with the finish posted to the UI thread.
 */
package com.amazon.avod.client.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.amazon.avod.threading.UIThreadUtils;

/**
 * An interface that gets bound to javascript for a webview hosted in an Activity.
 * Provides a drop through to the close Activity call.
 */
public class ActivityJavascriptInterface extends DefaultJavascriptInterface {

    /** The Activity being wrapped by the given interface. */
    private final Activity mActivity;

    /**
     * Built once and reused for every close request.
     */
    private final Runnable mActivityFinisher = new Runnable() {
        @Override
        public void run() {
            mActivity.finish();
        }
    };

    /**
     * Create a new interface to wrap around an Activity.
     */
    public ActivityJavascriptInterface(final Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    @JavascriptInterface
    public void closeVideoWebView() {
        // JavaScript bridge methods are invoked off the UI thread, so finishing the activity is
        // posted there rather than done directly.
        UIThreadUtils.postToUIThread(mActivityFinisher);
    }

}
