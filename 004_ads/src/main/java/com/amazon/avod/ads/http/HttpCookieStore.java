package com.amazon.avod.ads.http;

import java.net.URL;

import javax.annotation.Nullable;

/**
 * Keeps the cookies that the ad server sets, to send them back with later requests.
 */
public interface HttpCookieStore {
    /**
     * @param url the URL a request goes to
     * @return the Cookie header value for that URL, or null where there is none
     */
    @Nullable
    String getCookie(URL url);

    /**
     * @param url the URL whose response set the cookie
     * @param cookie the Set-Cookie header value
     */
    void setCookie(URL url, String cookie);
}
