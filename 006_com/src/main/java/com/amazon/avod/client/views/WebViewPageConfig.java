/*
 * Holds three server-configurable millisecond values for the web view page, each with a default
 * under its key, read through one shared instance.
 */
package com.amazon.avod.client.views;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import java.util.concurrent.TimeUnit;

/**
 * A singleton config container bucket for the WebViewPage
 */
public class WebViewPageConfig extends ServerConfigBase {

    // Delay, in milliseconds, used by the webview overlay workaround.
    private final ConfigurationValue<Long> mOverlayWorkaroundDelay = newLongConfigValue(
            "webviewOverlayWorkaroundTimeDelayMills", 300L);

    // Time allowed, in milliseconds, for the cookie sync.
    private final ConfigurationValue<Long> mCookieSyncTimeout = newLongConfigValue(
            "cookieSyncTimeoutMillis", TimeUnit.SECONDS.toMillis(5));

    /**
     * Defaults to 10 seconds, which is 10000 ms.
     */
    private final ConfigurationValue<Long> mWebViewConnectionTimeoutMillis = newLongConfigValue(
            "webViewConnectionTimeoutMillis", TimeUnit.SECONDS.toMillis(10L));

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final WebViewPageConfig INSTANCE = new WebViewPageConfig();

    public static final WebViewPageConfig getInstance() {
        return INSTANCE;
    }

    private WebViewPageConfig() {
        // Defeating instantiation
    }

    public long getWebViewOverlayWorkaroundTimeDelayMills() {
        // Each getter reads the configuration value at the time of the call instead of caching it.
        return mOverlayWorkaroundDelay.getValue();
    }

    public long getCookieSyncTimeoutMillis() {
        return mCookieSyncTimeout.getValue();
    }

    public long getWebViewConnectionTimeoutMillis() {
        return mWebViewConnectionTimeoutMillis.getValue();
    }
}
