/*
 * Talks to ad servers over HttpURLConnection and supplies AdHttpClient's two transport steps: a
 * beacon ping that only checks the status, and a request that returns the response body. Both open
 * a fresh connection for each attempt, attach any stored cookie and apply the shared
 * HttpParameters. They retry until a 2xx status, and throw the last recorded AdNetworkException if
 * no attempt succeeds.
 */
package com.amazon.avod.ads.http;

import com.amazon.avod.ads.api.AdNetworkException;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nullable;

/**
 * The default implementation of an HTTP client for beacon and ad request generation.
 */
public class DefaultAdHttpClient extends AdHttpClient {
    /**
     * Success is the inclusive range 200 to 299, so redirects and error statuses count as
     * failures.
     */
    public static final int MINIMUM_GOOD_HTTP_CODE = 200;
    public static final int MAXIMUM_GOOD_HTTP_CODE = 299;

    public DefaultAdHttpClient(final HttpParameters params) {
        super(params);
    }

    /**
     * <p>Construct an HTTP client used to generate calls to ad servers via beacons and other requests.</p>
     *
     * @param params the parameters to be used when making HTTP requests
     * @param cookieStore stores cookie values, loaded when making HTTP requests and set after we receive an http response.
     */
    public DefaultAdHttpClient(final HttpParameters params, final HttpCookieStore cookieStore) {
        super(params, cookieStore);
    }

    @Override
    protected void pingHttpServer(final URL url, final int tries, final int timeoutInMilliseconds)
            throws AdNetworkException {
        // This exception is thrown as is, with no message, when tries is zero or negative, because
        // the loop then never runs.
        AdNetworkException outputException = new AdNetworkException();
        boolean successfulPing = false;
        // Counts down from tries, so tries = 3 gives at most 3 pings, and the loop stops at the
        // first success.
        for (int i = tries; i > 0 && !successfulPing; i--) {
            InputStream in = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeoutInMilliseconds);
                conn.setReadTimeout(timeoutInMilliseconds);

                // The cookie and the parameters must be set before getResponseCode, which sends
                // the request; HttpURLConnection rejects request properties once it is connected.
                final String cookie = mCookieStore.getCookie(url);
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }

                updateParameters(conn, getHttpParameters());

                final int code = conn.getResponseCode();
                if (code >= MINIMUM_GOOD_HTTP_CODE && code <= MAXIMUM_GOOD_HTTP_CODE) {
                    successfulPing = true;
                } else {
                    outputException = new AdNetworkException(
                            String.format("Error response from server. Error Code(%d) for url: %s",
                                    code, url.toString()));
                }

                // Cookies are stored whatever the status, unlike in processHttpRequest.
                setCookies(conn);

                // read the response so we can close the connection
                in = conn.getInputStream();
                // For an error status getInputStream can throw, and the recorded exception then
                // wraps that IOException; after a 2xx status the ping already counts as done.
                in.close();
            } catch (final IOException e) {
                outputException = new AdNetworkException(e);
            } finally {
                closeQuietly(in, conn);
            }
        }
        if (!successfulPing) {
            throw outputException;
        }
    }

    @Override
    protected String processHttpRequest(final URL url, final int tries, final int timeoutInMilliseconds)
            throws AdNetworkException {
        AdNetworkException outputException = new AdNetworkException();

        String outputString = null;
        // Runs from 0 to tries inclusive, so tries = 3 allows 4 attempts and tries = 0 still makes
        // one.
        for (int i = 0; outputString == null && i <= tries; i++) {
            InputStream in = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeoutInMilliseconds);
                conn.setReadTimeout(timeoutInMilliseconds);

                final String cookie = mCookieStore.getCookie(url);
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }

                updateParameters(conn, getHttpParameters());

                final int code = conn.getResponseCode();
                if (code >= MINIMUM_GOOD_HTTP_CODE && code <= MAXIMUM_GOOD_HTTP_CODE) {
                    // Cookies are kept only from successful responses.
                    setCookies(conn);
                    in = new BufferedInputStream(conn.getInputStream());
                    // An empty body gives an empty string, not null, so it still ends the loop.
                    outputString = convertStreamToString(in);
                } else {
                    outputException = new AdNetworkException(
                            String.format("Error response from server. Error Code(%d) for url: %s",
                                    code, url.toString()));
                }
            } catch (final IOException e) {
                // A read failure, even after a 2xx status, leaves outputString null, so the loop
                // tries again.
                outputException = new AdNetworkException(e);
            } finally {
                closeQuietly(in, conn);
            }
        }
        if (outputString == null) {
            throw outputException;
        }
        return outputString;
    }

    /**
     * Null-safe cleanup that closes the stream, ignoring errors, and then disconnects.
     */
    private static void closeQuietly(@Nullable final InputStream in, @Nullable final HttpURLConnection conn) {
        Closeables.closeQuietly(in);

        if (conn != null) {
            conn.disconnect();
        }
    }
}
