/*
 * Keeps no cookies: every lookup returns null, and every cookie stored is discarded.
 */
package com.amazon.avod.ads.http;

import java.net.URL;

class NoopCookieStore implements HttpCookieStore {

    @Override
    public String getCookie(final URL url) {
        return null;
    }

    @Override
    public void setCookie(final URL url, final String cookie) {
        return;
    }
}
