/*
 * Cookie store that reads and writes through the platform CookieManager, but only for URLs whose
 * host matches the allowed-domain list from AdsConfig. Requests for any other host are logged;
 * reads return null and writes are dropped.
 */
package com.amazon.avod.media.framework.platform;

import android.webkit.CookieManager;

import com.amazon.avod.ads.http.HttpCookieStore;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.util.HostNameMatcher;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.net.URL;

/**
 * {@link com.amazon.avod.ads.http.HttpCookieStore} implementation
 * that persists cookies using the {@link android.webkit.CookieManager}.
 */
public class PersistentAndroidCookieStore implements HttpCookieStore {

    private final CookieManager mCookieManager;
    private final HostNameMatcher mAllowedCookiesMatcher;

    public PersistentAndroidCookieStore() {
        this(CookieManager.getInstance(),
                new HostNameMatcher(AdsConfig.getInstance().getAllowedCookieDomains()));
    }

    @VisibleForTesting
    PersistentAndroidCookieStore(final CookieManager cookieManager,
                                 final HostNameMatcher allowedCookieMatcher) {
        mCookieManager = cookieManager;
        // Enables cookie acceptance on the manager when the store is built, before any get or set
        // call.
        mCookieManager.setAcceptCookie(true);
        mAllowedCookiesMatcher = allowedCookieMatcher;
    }

    public String getCookie(final URL url) {
        if (mAllowedCookiesMatcher.matches(url)) {
            DLog.logf("Getting cookies for host %s.", url.getHost());
            // Looks up by the full URL string, not just the matched host.
            return mCookieManager.getCookie(url.toString());
        } else {
            DLog.warnf("Getting cookies for host %s failed because it is not whitelisted.", url.getHost());
            return null;
        }
    }

    public void setCookie(final URL url, final String cookie) {
        if (mAllowedCookiesMatcher.matches(url)) {
            DLog.logf("Setting cookies for host %s.", url.getHost());
            // The cookie string is handed to CookieManager unchanged for this URL.
            mCookieManager.setCookie(url.toString(), cookie);
        } else {
            DLog.warnf("Setting cookies for host %s failed because it is not whitelisted.", url.getHost());
        }
    }
}
