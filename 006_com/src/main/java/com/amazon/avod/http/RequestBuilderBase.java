package com.amazon.avod.http;

import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;

import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IETFUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A base implementation of {@link RequestBuilder}.
 * The {@link RequestBuilderFactory} provides an example of how to use this class in the code.
 */
public class RequestBuilderBase implements RequestBuilder {

    /**
     * Version sent when the request parameters carry no "version" key.
     */
    private static final String DEFAULT_VERSION = "1";
    /**
     * Parameter name for the version. buildUrl writes it once from getVersion and skips any caller
     * pair with this key, so a caller can set its value but never add a second copy.
     */
    private static final String VERSION = "version";
    private final Context mContext;
    private final String mBaseUrl;
    private final String mUrlPath;
    private final String mDeviceTypeId;
    private final String mDeviceId;
    private final String mSessionId;
    private final String mClientVersion;
    private final HttpCallerBuilder.HttpRequestType mHttpRequestType;

    /**
     * Creates a request builder that will execute HTTP requests directed to the passed URL and path.
     * The device ID and device type ID will be added to the request URL. Everything else is passed in on
     * each call to {@link #createRequest(HttpServiceClientRequest)}.
     *
     * @param context The context used to read the current locale.
     * @param baseUrl Base protocol + domain.
     * @param urlPath Base URL path,  e.g. "/service/url" - the method still has to add specific URL parameters to this URL.
     * @param clientVersion The ATV Client version embedded in the client.
     */
    RequestBuilderBase(@Nonnull final Context context, @Nonnull final String deviceId, @Nonnull final String deviceTypeId,
            @Nullable final String sessionId, @Nonnull final String baseUrl, @Nonnull final String urlPath,
            @Nonnull final String clientVersion, final HttpCallerBuilder.HttpRequestType requestType) {
        // Verify whether given arguments are usable.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(deviceId), "deviceId must be non-empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(deviceTypeId), "deviceTypeId must be non-empty");
        // isNetworkUrl accepts only http and https URLs. The same test runs again on each built
        // URL before a request object is made.
        Preconditions.checkArgument(URLUtil.isNetworkUrl(baseUrl), "Base URL must be valid http url");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(urlPath), "URL path must be non-empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(clientVersion), "Client version must be non-empty");

        // sessionId is the only identity value allowed to be null. When it is null, the session
        // header is left off.
        mContext = Preconditions.checkNotNull(context);
        mBaseUrl = baseUrl;
        mUrlPath = urlPath;
        mDeviceTypeId = deviceTypeId;
        mDeviceId = deviceId;
        mSessionId = sessionId;
        mClientVersion = clientVersion;
        mHttpRequestType = requestType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HttpRequestBase createRequest(final HttpServiceClientRequest clientRequest)
            throws HttpException, UnsupportedOperationException
    {
        final Map<String, String> urlParameters = clientRequest.getRequestParameters();
        final String cacheIndependentArgs = clientRequest.getCacheIndependentArgs();
        final String additionalQueryArgs = clientRequest.getAdditionalQueryArgs();
        final Optional<String> customerIdOverride = clientRequest.getCustomerIdOverride();
        final Map<String, String> headers = Maps.newHashMap();

        final HttpRequestBase request;
        if (mHttpRequestType == HttpCallerBuilder.HttpRequestType.POST) {

            // Headers are collected in a map and copied onto the request at the end. This lets
            // custom headers, which attachHeaders applies last, override or remove the defaults.
            attachPostHeaders(clientRequest, headers);

            // A non-null string entity becomes the raw body, and the parameters stay in the query
            // string. Otherwise the parameters themselves become a form body.
            final String stringEntity = clientRequest.getStringEntity();
            if (stringEntity != null) {
                request = createEntityBasedPost(stringEntity, urlParameters, additionalQueryArgs,
                        cacheIndependentArgs, customerIdOverride);
            } else {
                request = createFormBasedPost(urlParameters, additionalQueryArgs,
                        cacheIndependentArgs, customerIdOverride);
            }
        } else if (mHttpRequestType == HttpCallerBuilder.HttpRequestType.GET) {
            attachGetHeaders(clientRequest, headers);
            request = createGet(urlParameters, additionalQueryArgs, cacheIndependentArgs, customerIdOverride);
        }
        else {
            // Any type other than POST or GET is rejected before a URL is built.
            throw new UnsupportedOperationException(
                    "Trying to create a request with an unknown request type");
        }

        // Set headers based on configuration
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            // Map keys are unique, so this loop adds each name once. addHeader does not replace
            // headers already put on the request by newHttpGet or newHttpPost.
            request.addHeader(header.getKey(), header.getValue());
        }

        return request;
    }

    /**
     * Creates a parameterized HTTP GET request.
     *
     * @param urlParameters A map of URL parameters.
     * @return A parameterized GET request, or null if the built URL is not a network URL.
     */
    private HttpGet createGet(
            Map<String, String> urlParameters,
            String additionalQueryArgs,
            String cacheIndependentArgs,
            final Optional<String> customerIdOverride)
    {
        // The version is read first so buildUrl can put it in the fixed part of the query.
        final String version = getVersion(urlParameters);
        final String url = buildUrl(urlParameters, additionalQueryArgs, cacheIndependentArgs, version);
        return (URLUtil.isNetworkUrl(url)) ? newHttpGet(url, customerIdOverride) : null;
    }

    /**
     * Creates a parameterized HTTP POST request.
     * The entity of the POST request will simply be the payload string.
     */
    private HttpPost createEntityBasedPost(final String payload,
            final Map<String, String> urlParameters,
            final String additionalQueryArgs,
            final String cacheIndependentArgs,
            final Optional<String> customerIdOverride)
            throws HttpException {

        final String version = getVersion(urlParameters);
        final String url = buildUrl(urlParameters, additionalQueryArgs, cacheIndependentArgs, version);

        HttpPost post = null;
        if (URLUtil.isNetworkUrl(url)) {
            post = newHttpPost(url, customerIdOverride);

            try {
                final StringEntity entity = new StringEntity(payload, "UTF-8");
                post.setEntity(entity);
            } catch (final UnsupportedCharsetException e) {
                DLog.exception(e, "fetchPostResponse");
                // The encoding failure is logged, then rethrown as HttpException so callers handle
                // one checked type.
                throw new HttpException("Setting POST entity", e);
            }
        }

        return post;
    }

    /**
     * Creates a parameterized HTTP POST request.
     * The entity of the POST request will be formed from the key-value pairs in the urlParameters map.
     */
    private HttpPost createFormBasedPost(final Map<String, String> urlParameters,
            final String additionalQueryArgs,
            final String cacheIndependentArgs,
            final Optional<String> customerIdOverride)
            throws HttpException
    {
        final String version = getVersion(urlParameters);
        // Parameters belong only in the form body here, so null is passed for them. The URL still
        // carries the fixed arguments, the version and the extra argument strings. The form body
        // gets every pair, including any "version" key.
        final String url = buildUrl(null, additionalQueryArgs, cacheIndependentArgs, version);

        HttpPost post = null;
        if (URLUtil.isNetworkUrl(url)) {
                post = newHttpPost(url, customerIdOverride);
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // A null parameter map yields an empty form body instead of failing.
                if (urlParameters != null) {
                    for (final Map.Entry<String, String> entry : urlParameters.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                }

                try {
                    final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    post.setEntity(entity);
                } catch (final UnsupportedEncodingException e) {
                    DLog.exception(e, "fetchPostResponse");
                    throw new HttpException("Setting POST entity", e);
                }

        }
        return post;
    }

    /**
     * Build URL based on client specifications.
     * @param urlParameters The client specified url parameters
     * @param additionalQueryArgs The client specified additional query parameters
     * @param cacheIndependentArgs The client specified cache-independent query parameters
     * @param version The version number
     * @return The final URL
     */
    private String buildUrl(final Map<String, String> urlParameters,
            final String additionalQueryArgs,
            final String cacheIndependentArgs,
            final String version)
    {
        // Fixed arguments always come first, then the caller's encoded pairs, then the
        // cache-independent and additional argument strings.
        final StringBuilder sb = new StringBuilder();
        sb.append(mBaseUrl).append(mUrlPath);
        sb.append('?');
        sb.append("firmware=");
        // Example: SDK "19" and client version "2.0" give firmware=fmw:19-app:2.0. Neither part is
        // URL-encoded.
        sb.append("fmw:" + Build.VERSION.SDK + "-app:" + mClientVersion);
        sb.append("&deviceTypeID=");
        sb.append(mDeviceTypeId);
        sb.append("&deviceID=");
        sb.append(mDeviceId);
        sb.append("&format=json");
        sb.append("&").append(VERSION).append("=").append(version);

        // Request builder does not support overwriting version.
        if (urlParameters != null) {
            for (final Map.Entry<String, String> entry : urlParameters.entrySet()) {
                final String key = entry.getKey();
                final String val = entry.getValue();
                // A null key or value drops only that pair, with a warning, rather than failing
                // the whole request.
                if (key == null || val == null) {
                    DLog.warnf("Dropping pair (key: %s, val: %s) due to null value(s)", key, val);
                    continue;
                }
                if (!VERSION.equals(key)) {
                    sb.append('&');
                    // Keys and values are form-encoded, so a space becomes '+' and '&' becomes
                    // %26. This keeps a value from splitting into extra parameters.
                    sb.append(URLEncoder.encode(key));
                    sb.append('=');
                    sb.append(URLEncoder.encode(val));
                }
            }
        }

        // These strings are appended verbatim with no encoding. They must already be encoded and
        // must not start with '&'.
        if (!Strings.isNullOrEmpty(cacheIndependentArgs)) {
            sb.append("&").append(cacheIndependentArgs);
        }

        if (!Strings.isNullOrEmpty(additionalQueryArgs)) {
            sb.append("&").append(additionalQueryArgs);
        }

        return sb.toString();
    }

    /**
     * @return an HTTP GET method based on the URL.
     */

    protected HttpGet newHttpGet(final String url, final Optional<String> customerIdOverride) {
        // This version ignores customerIdOverride. Subclasses override it to sign the request, as
        // RequestBuilderFactory does.
        return new HttpGet(url);
    }

    /**
     * @return an HTTP POST method based on the URL.
     */

    protected HttpPost newHttpPost(final String url, final Optional<String> customerIdOverride) {
        return new HttpPost(url);
    }

    /**
     * Creates the appropriate headers for a GET request.
     */

    private void attachGetHeaders(final HttpServiceClientRequest clientRequest,
            final Map<String, String> headers) {

        // Only GET requests advertise gzip.
        headers.put("Accept-Encoding", "gzip");
        attachHeaders(clientRequest, headers);
    }

    /**
     * Creates the appropriate headers for a POST request.
     */

    private void attachPostHeaders(final HttpServiceClientRequest clientRequest,
            final Map<String, String> headers) {

        // Set for both POST kinds, including a raw string body, unless a custom header replaces or
        // removes it.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        attachHeaders(clientRequest, headers);
    }

    private void attachHeaders(final HttpServiceClientRequest clientRequest,
            final Map<String, String> headers) {

        // The locale is read on every request, so a locale change applies to the next request. An
        // empty language tag becomes null, and then the header is left off.
        final Locale locale = mContext.getResources().getConfiguration().locale;
        final String languageTag = Strings.emptyToNull(IETFUtils.toIETFLanguageTag(locale));

        if (languageTag != null) {
            headers.put("Accept-Language", languageTag);
        }

        if (mSessionId != null) {
            headers.put("x-atv-session-id", mSessionId);
        }

        // Custom headers are applied last, so they override the defaults set above. An absent
        // Optional removes the header, e.g. dropping Accept-Encoding.
        final Map<String, Optional<String>> customHeaders = clientRequest.getHeaders();
        for (final Map.Entry<String, Optional<String>> header : customHeaders.entrySet()) {
            replaceKeyValuePair(headers, header.getKey(), header.getValue());
        }
    }

    /**
     * Puts a name-value pair into the map, or removes the name if the value is absent.
     *
     * @param headers The map the pair should be put into.
     * @param key     The name property.
     * @param value   The value property.
     */
    private static void replaceKeyValuePair(@Nonnull final Map<String, String> headers,
            @Nonnull final String key,
            @Nonnull final Optional<String> value) {

        if (value.isPresent()) {
            headers.put(key, value.get());
        } else {
            headers.remove(key);
        }
    }

    /**
     * Takes the caller's value when the key is present, else DEFAULT_VERSION. For example,
     * {version=3} gives "3", and an empty or null map gives "1".
     */
    private String getVersion(final Map<String, String> parameters) {
        String version = DEFAULT_VERSION;
        if (parameters != null && parameters.containsKey(VERSION)) {
            version = parameters.get(VERSION);
        }
        return version;
    }

    @Override
    public String toString() {
        return String.format("RequestBuilderBase: path: %s, httpRequestType: %s", mUrlPath, mHttpRequestType);
    }
}
