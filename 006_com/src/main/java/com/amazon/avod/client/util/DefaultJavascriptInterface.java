package com.amazon.avod.client.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.ActivityUtils;

public abstract class DefaultJavascriptInterface {

    private final Context mContext;

    /**
     * Constructor for subclasses.
     */
    public DefaultJavascriptInterface(final Context context) {
        mContext = context;
    }

    /**
     * Javascript interface used to close the video web view.
     */
    @JavascriptInterface
    public abstract void closeVideoWebView();

    /**
     * Opens the video store home screen on the UI thread.
     */
    @JavascriptInterface
    public void showVideoStore() {
        // JavaScript interface calls arrive on a WebView background thread, so the activity launch
        // is posted to the UI thread.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startHomeScreenActivity(mContext, null, null, -1);
            }
        });
    }
}
