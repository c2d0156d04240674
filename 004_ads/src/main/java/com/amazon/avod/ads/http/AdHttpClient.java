package com.amazon.avod.ads.http;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdManifest;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.parser.VastVmapParser;
import com.amazon.avod.ads.parser.vmap.VmapDocument;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * An abstract HTTP client that makes GET calls to ad servers for beacons and other requests.
 */
public abstract class AdHttpClient {
    /**
     * These placeholders are replaced as literal text in the URL, so the brackets must match the
     * template exactly.
     */
    static final String VMAP_ERROR_CODE = "[ERROR_CODE]";
    static final String VMAP_ERROR_MESSAGE = "[ERROR_MESSAGE]";

    /**
     * A placeholder whose value is not supplied stays in the URL unchanged, because only keys
     * present in the macro map are replaced.
     */
    static final String VAST_ASSETURI = "[ASSETURI]";
    static final String VAST_CACHEBUSTING = "[CACHEBUSTING]";
    static final String VAST_CONTENTPLAYHEAD = "[CONTENTPLAYHEAD]";
    static final String VAST_ERRORCODE = "[ERRORCODE]";

    private final HttpParameters mParameters;
    private final Random mRandom;

    protected final HttpCookieStore mCookieStore;

    /**
     * <p>Construct an HTTP client used to generate calls to ad servers via beacons and other requests.</p>
     *
     * <p>NOTE: Will NOT perform any cookie management.</p>
     *
     * @param params the parameters to be used when making HTTP requests
     */
    public AdHttpClient(final HttpParameters params) {
        // With the no-op store no Cookie header is ever sent and every Set-Cookie header is
        // dropped.
        this(params, new NoopCookieStore());
    }

    /**
     * <p>Construct an HTTP client used to generate calls to ad servers via beacons and other requests.</p>
     *
     * @param params the parameters to be used when making HTTP requests
     * @param cookieStore stores cookie values, loaded when making HTTP requests and set after we receive an http response.
     */
    public AdHttpClient(final HttpParameters params, final HttpCookieStore cookieStore) {
        // Null arguments fail here at construction, not on the first request.
        mParameters = Preconditions.checkNotNull(params);
        mCookieStore = Preconditions.checkNotNull(cookieStore);
        mRandom = new Random();
    }

    /**
     * Sends a beacon to inform the VAST impression or tracking server of an event.
     *
     * @param urls beacon urls
     * @param contentPlayTime the current video stream playhead position
     * @param assetUri the asset URI of the currently playing item
     * @throws AdNetworkException on a server or network error
     */
    public void sendVastBeacon(final List<URI> urls, @Nullable final Duration contentPlayTime, @Nullable final URI assetUri)
            throws AdNetworkException {
        sendVastBeacon(urls, contentPlayTime, assetUri, null);
    }

    /**
     * Sends a beacon to inform the VAST impression or tracking server of an event.
     *
     * @param urls beacon urls
     * @param contentPlayTime the current video stream playhead position
     * @param assetUri the asset URI of the currently playing item
     * @param errorCode Error code
     * @throws AdNetworkException on a server or network error
     */
    public void sendVastBeacon(final List<URI> urls, @Nullable final Duration contentPlayTime, @Nullable final URI assetUri,
                               @Nullable final AdInfoErrorCode errorCode) throws AdNetworkException {
        // A fresh macro map is built for each URL, so every beacon gets its own cache-busting
        // number. An empty list sends nothing, and the first failing URL throws and skips the
        // rest.
        for (final URI url : urls) {
            sendBeacon(url, createVastMacroMap(contentPlayTime, assetUri, errorCode));
        }
    }

    /**
     * Sends a beacon to inform the VAST impression or tracking server of an event.
     *
     * @param url beacon url
     * @param contentPlayTime the current video stream playhead position
     * @param assetUri the asset URI of the currently playing item
     * @throws AdNetworkException on a server or network error
     */
    public void sendVastBeacon(final URI url, @Nullable final Duration contentPlayTime, @Nullable final URI assetUri)
            throws AdNetworkException {
        sendVastBeacon(url, contentPlayTime, assetUri, null);
    }

    /**
     * Sends a beacon to inform the VAST impression or tracking server of an event.
     *
     * @param url beacon url
     * @param contentPlayTime the current video stream playhead position
     * @param assetUri the asset URI of the currently playing item
     * @param errorCode Error code
     * @throws AdNetworkException on a server or network error
     */
    public void sendVastBeacon(final URI url, @Nullable final Duration contentPlayTime, @Nullable final URI assetUri,
                               @Nullable final AdInfoErrorCode errorCode) throws AdNetworkException {
        sendBeacon(url, createVastMacroMap(contentPlayTime, assetUri, errorCode));
    }

    /**
     * Sends a beacon to inform the VMAP impression or tracking server of an event.
     *
     * @param url beacon url
     * @throws AdNetworkException on a server or network error
     */
    public void sendVmapBeacon(final URI url) throws AdNetworkException {
        sendVmapBeacon(url, null, null);
    }

    /**
     * Sends a beacon to inform the VMAP impression or tracking server of an event.
     *
     * @param url beacon url
     * @param errorCode Error code
     * @param message Error message
     * @throws AdNetworkException on a server or network error
     */
    public void sendVmapBeacon(final URI url, @Nullable final AdBreakErrorCode errorCode, @Nullable final String message)
            throws AdNetworkException {
        sendBeacon(url, createVmapMacroMap(errorCode, message));
    }

    /**
     * Macros are substituted after the URI is turned into a URL. Any IOException, including a
     * malformed result, is rethrown as AdNetworkException.
     */
    private void sendBeacon(final URI uri, final Map<String, String> macros) throws AdNetworkException {
        try {
            final URL url = processMacros(uri.toURL(), macros);
            DLog.log("Sending beacon: ", url);

            // Beacons use the beacon retry count and timeout, which are set apart from those for
            // ad requests.
            pingHttpServer(url, mParameters.getBeaconRetries(), mParameters.getBeaconTimeout());
        } catch (final IOException e) {
            throw new AdNetworkException(e);
        }
    }

    /**
     * Processes the provided request {@link URI} using an HTTP GET request and returns the result.
     *
     * @param uri URI request to be processed
     * @return The body of the response
     * @throws AdNetworkException In case of failure due to absence of an underlying server or network error
     */
    @Nullable
    public String processRequest(final URI uri) throws AdNetworkException {
        // No macro substitution is done for requests; the URI is sent as given.
        try {
            final URL url = uri.toURL();

            // The retry count and timeout for requests are kept apart from the beacon ones.
            return processHttpRequest(url, mParameters.getRequestRetries(), mParameters.getRequestTimeout());
        } catch (final MalformedURLException e) {
            throw new AdNetworkException(e);
        }
    }

    /**
     * Retrieves an {@link AdManifest} for the request url.
     *
     * @param manifestUri the url to be used for manifest retrieval
     * @return a {@link AdManifest} representing the network response
     * @throws AdNetworkException In case of innability to make the network call
     * @throws AdParsingException if the response cannot be parsed into an {@link AdManifest}
     */
    public AdManifest retrieveManifest(final URI manifestUri) throws AdNetworkException, AdParsingException {
        // Network failures are outside the try block, so they reach the caller as
        // AdNetworkException and are not reported as parsing errors.
        final String vmapContent = processRequest(manifestUri);

        try {
            final VmapDocument doc = VastVmapParser.loadVmapDocument(vmapContent);
            return new AdManifest(doc, this);
        } catch (final Exception e) {
            throw new AdParsingException(e);
        }
    }

    /**
     * The timeout is in milliseconds, and tries comes straight from HttpParameters.
     * Implementations must throw when no attempt succeeds.
     */
    protected abstract void pingHttpServer(final URL url, final int tries, final int timeout)
            throws AdNetworkException;

    protected abstract String processHttpRequest(final URL url, final int tries, final int timeout)
            throws AdNetworkException;

    protected HttpParameters getHttpParameters() {
        return mParameters;
    }

    /**
     * Null arguments leave their placeholders out of the map. The cache-busting value is always
     * present: nextInt(90,000,000) gives 0..89,999,999, so the result lies in
     * 10,000,000..99,999,999 and always has 8 digits.
     */
    @VisibleForTesting
    Map<String, String> createVastMacroMap(@Nullable final Duration contentPlayTime, @Nullable final URI assetUri,
                                           @Nullable final AdInfoErrorCode errorCode) {
        final Map<String, String> outputMap = Maps.newHashMap();

        if (contentPlayTime != null) {
            outputMap.put(VAST_CONTENTPLAYHEAD, contentPlayTime.toBeaconString());
        }
        if (assetUri != null) {
            outputMap.put(VAST_ASSETURI, assetUri.toString());
        }
        if (errorCode != null) {
            outputMap.put(VAST_ERRORCODE, String.valueOf(errorCode.getErrorCode()));
        }
        // An 8 digit random number.
        outputMap.put(VAST_CACHEBUSTING, String.valueOf(1000_0000 + mRandom.nextInt(9000_0000)));
        return outputMap;
    }

    /**
     * A null message or error code leaves its placeholder out of the map.
     */
    @VisibleForTesting
    Map<String, String> createVmapMacroMap(@Nullable final AdBreakErrorCode errorCode, final String message) {
        final Map<String, String> outputMap = Maps.newHashMap();

        if (message != null) {
            outputMap.put(VMAP_ERROR_MESSAGE, message);
        }
        if (errorCode != null) {
            outputMap.put(VMAP_ERROR_CODE, String.valueOf(errorCode.getErrorCode()));
        }

        return outputMap;
    }

    /**
     * Every occurrence of each key is replaced, and keys are matched as plain text, not as
     * regexes. Encoding turns '[' and ']' into %5B and %5D, so an inserted value cannot form a new
     * placeholder, and the unordered iteration of the HashMap does not change the result. An empty
     * map yields an equal URL.
     */
    @VisibleForTesting
    URL processMacros(final URL url, final Map<String, String> macros) throws IOException {
        String urlString = url.toString();

        for (final Map.Entry<String, String> entry : macros.entrySet()) {
            // url encode all the macro values prior to insertion
            urlString = urlString.replace(entry.getKey(), urlEncode(entry.getValue()));
        }

        return new URL(urlString);
    }

    /**
     * Cookies are stored under the connection's own URL, which is not always the URL the caller
     * passed in. When the response has no Set-Cookie header nothing is stored.
     */
    protected void setCookies(final HttpURLConnection conn) {
        final List<String> cookieList = conn.getHeaderFields().get("Set-Cookie");

        final URL cookieURL = conn.getURL();
        if (cookieList != null) {
            for (final String cookie : cookieList) {
                mCookieStore.setCookie(cookieURL, cookie);
            }
        }
    }

    /**
     * This is form encoding, so a space becomes "+" and ',' becomes %2C. UTF-8 is a charset every
     * Java platform must support.
     */
    static String urlEncode(final String toEncode) throws UnsupportedEncodingException {
        return URLEncoder.encode(toEncode, "UTF-8");
    }

    /**
     * Call this before the connection is opened, for example by getResponseCode. Once connected,
     * the connection rejects request properties.
     */
    @VisibleForTesting
    static void updateParameters(final HttpURLConnection conn, final HttpParameters params) {
        conn.setInstanceFollowRedirects(params.getFollowRedirects());
        conn.setRequestProperty("User-Agent", params.getUserAgent());
    }

    /**
     * "\\A" matches only at the start of input, so a single next() returns the whole stream. An
     * empty stream gives "", not null. Decoding uses the platform default charset, and the caller
     * closes the stream.
     */
    @VisibleForTesting
    static String convertStreamToString(final InputStream is) {
        final java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
