/*
 * Runs one HTTP service call synchronously through the shared ServiceClient and returns the parsed
 * value or throws. execute waits for shared initialization, then builds a Bolt Request from the
 * HttpServiceClientRequest: the method comes from the request type, and the request also carries
 * the query map, the extra query string, an optional POST body, headers, and the customer and
 * marketplace overrides. It sends the request with executeSync and unwraps any failure into
 * AVODRemoteException or HttpException. ParserAdapter decodes the response bytes using the
 * Content-Type charset and passes the text to the configured ATVServiceResponseParser. For a POST
 * with no string entity, the request parameters move from the query string into a form-encoded
 * body.
 */
package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.ATVRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.amazon.avod.threading.SafeThreadTerminationException;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.http.Headers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A {@link HttpCaller} implementation that uses the Bolt networking library.
 *
 * @param <T> The type of object to parse in the response
 */
public class BoltHttpCaller<T> implements HttpCaller<T> {

    /**
     * Pairs each HttpRequestType, GET and POST, with the Bolt method of the same name; the
     * constructor looks the method up here once.
     */
    private static final ImmutableMap<HttpCallerBuilder.HttpRequestType, Request.HttpMethod> HTTP_METHOD_MAP = EnumUtils.checkFullMapping(
            HttpCallerBuilder.HttpRequestType.class,
            ImmutableMap.<HttpCallerBuilder.HttpRequestType, Request.HttpMethod>of(HttpCallerBuilder.HttpRequestType.GET, Request.HttpMethod.GET,
                    HttpCallerBuilder.HttpRequestType.POST, Request.HttpMethod.POST)
    );

    private final ServiceClientSharedComponents mSharedComponents;
    private final Marketplace mMarketplace;
    private final String mUrlPath;
    private final Request.HttpMethod mMethod;
    private final ATVServiceResponseParser<T> mParser;
    private final ServiceClient mServiceClient;

    /**
     * Creates a new {@link BoltHttpCaller}.
     * 
     * @param sharedComponents Object containing state that is used by all service clients
     * @param marketplace The Marketplace to set as overridden marketplace on requests
     * @param urlPath The URL path to direct all requests to.
     * @param httpRequestType The type of HTTP method for requests
     * @param parser A parser to be used to parse the response object
     */
    BoltHttpCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents,
            @Nonnull final Marketplace marketplace,
            @Nonnull final String urlPath,
            @Nonnull final HttpCallerBuilder.HttpRequestType httpRequestType,
            @Nonnull final ATVServiceResponseParser<T> parser) {
        mSharedComponents = sharedComponents;
        mMarketplace = marketplace;
        mUrlPath = urlPath;
        // Resolved once per caller, so every request made by this instance uses the same HTTP
        // method.
        mMethod = HTTP_METHOD_MAP.get(httpRequestType);
        mParser = parser;
        // The ServiceClient instance obtained here is used for every executeSync call this caller
        // makes.
        mServiceClient = ServiceClient.getInstance();
    }

    @Override
    public ExecutionResponse<T> execute(@Nonnull final HttpServiceClientRequest request)
            throws AVODRemoteException, HttpException {
        try {
            // Blocks until shared components are ready; an interrupt is turned into
            // SafeThreadTerminationException rather than reported as an HTTP failure.
            mSharedComponents.waitForInitialization();
        } catch (final InterruptedException e) {
            throw new SafeThreadTerminationException("InterruptedException in service initialization", e);
        }

        // A POST without a string entity sends its parameters as a form body instead of in the
        // URL. For example, a POST with {a=1} and no entity gets body "a=1" and an empty query
        // map, while a GET, or a POST with an entity, keeps the parameters in the query.
        final boolean useUrlEncodedBody = (mMethod == Request.HttpMethod.POST)
                && (request.getStringEntity() == null);

        final Request<T> boltRequest;
        try {

            // An absent customer override is passed as null, and the marketplace given at
            // construction is set as the overridden marketplace on every request.
            boltRequest = ATVRequestBuilder.<T>newBuilder()
                    .setHttpMethod(mMethod)
                    .setUrlPath(mUrlPath)
                    .setUrlParamMap(getUrlParamMap(request, useUrlEncodedBody))
                    .setUrlParamString(getUrlParamString(request))
                    .setBody(getBodyForPost(request, useUrlEncodedBody))
                    .setHeaders(getHeaders(request))
                    .setResponseParser(new ParserAdapter<T>(mParser))
                    .setOverriddenCustomerId(request.getCustomerIdOverride().orNull())
                    .setOverriddenMarketplace(mMarketplace)
                    .build();
                    
        } catch (final MalformedURLException e) {
            // A bad URL surfaces through the declared HttpException type, with the
            // MalformedURLException as its cause.
            DLog.exception(e, "failed to create request");
            throw new HttpException("Unable to create request", e);
        }


        // Synchronous send; failures come back inside the Response rather than being thrown, hence
        // the hasException check below.
        final Response<T> response = mServiceClient.executeSync(boltRequest);

        if (response.hasException()) {
            // If there was an exception, parse and throw it. Otherwise return the response.
            final BoltException e = response.getException();             
            DLog.exceptionf(e, "Bolt exception thrown for %s", response.getRequest());
            final Throwable causeException = e.getCause();

            // The cause is unwrapped so that an AVODRemoteException reaches the caller as its own
            // type rather than as a network error.
            if (causeException instanceof AVODRemoteException) {
                throw (AVODRemoteException) causeException;
            }

            // Rethrow an HttpException cause as is
            if (causeException instanceof HttpException) {
                throw (HttpException)causeException;
            }
            
            // Any other cause, including a null one, is wrapped in a generic HttpException.
            throw new HttpException("Network Exception", causeException);
        }
        
        return new ExecutionResponse<T>(response.getValue(), "");
    }

    @Override
    public ATVServiceResponseParser<T> getResponseParser() {
        return mParser;
    }

    @Nonnull
    private Map<String, String> getUrlParamMap(@Nonnull final HttpServiceClientRequest request, boolean skipUrlParams) {
        // Returns a new empty map when the request has no parameters or when they are going into a
        // form body, so the same parameters are never sent both in the URL and in the body.
        Map<String, String> urlParamMap = request.getRequestParameters();
        if (urlParamMap == null || skipUrlParams) {
            urlParamMap = Maps.newHashMap();
        }
        return urlParamMap;
    }

    @Nonnull
    private String getUrlParamString(@Nonnull final HttpServiceClientRequest request) {
        // Each non-empty extra string gets a leading "&" so it can follow the map-built query:
        // additional "a=1" and cache-independent "b=2" give "&a=1&b=2", and when both are empty
        // the result is "".
        final StringBuilder sb = new StringBuilder();
        final String urlParamString = request.getAdditionalQueryArgs();
        if (!Strings.isNullOrEmpty(urlParamString)) {
            sb.append("&").append(urlParamString);
        }
        final String cacheIndepString = request.getCacheIndependentArgs();
        if (!Strings.isNullOrEmpty(cacheIndepString)) {
            sb.append("&").append(cacheIndepString);
        }

        return sb.toString();
    }
    
    @Nullable
    private Request.Body getBodyForPost(@Nonnull final HttpServiceClientRequest request, boolean useUrlEncodedBody) throws HttpException {
        Request.Body body = null;
        // Non-POST methods get a null body.
        if (mMethod == Request.HttpMethod.POST) {

            if (!useUrlEncodedBody) {
                // In this branch the string entity is non-null, since useUrlEncodedBody is false
                // for a POST only when an entity is present; it is sent as UTF-8 plain text.
                body = Request.Body.create(LazyLoad.STRING_MEDIA_TYPE, request.getStringEntity());
            }

            else {
                try {
                    body = new UrlEncodedBody(request.getRequestParameters());
                } catch (final UnsupportedEncodingException e) {
                    DLog.exception(e, "failed to encode url params");
                    // An encoding failure is reported as HttpException so callers see only the
                    // declared exception types.
                    throw new HttpException("Setting POST entity", e);
                }
            }
        }

        return body;
    }

    @Nonnull
    private Map<String, Optional<String>> getHeaders(@Nonnull final HttpServiceClientRequest request) {
        // Null headers become an empty immutable map so the request builder always receives a map.
        Map<String, Optional<String>> headers = request.getHeaders();
        if (headers == null) {
            headers = ImmutableMap.of();
        }
        return headers;
    }

    /**
     * Bridges Bolt's byte-based parser interface to the string-based ATVServiceResponseParser held
     * by this caller.
     */
    private static class ParserAdapter<T> implements ATVRequestBuilder.Parser<T> {

        private static final String DEFAULT_CHARSET = "UTF-8";
        private final ATVServiceResponseParser<T> mDelegateParser;

        public ParserAdapter(@Nonnull final ATVServiceResponseParser<T> delegateParser) {
            mDelegateParser = delegateParser;
        }

        /**
         * Decodes the whole body to a String with the charset from getCharset, then delegates
         * parsing; any exception from the delegate propagates to Bolt.
         */
        @Override
        public T parse(final Headers headers, final byte[] body) throws Exception {

            // Get the charset from the content-type or use UTF-8
            final String data = new String(body, getCharset(headers));

            return mDelegateParser.parseResponse(data);
        }

        /**
         * Falls back to UTF-8 when Content-Type is missing, unparseable, or has no charset. For
         * example, "application/json; charset=ISO-8859-1" yields ISO-8859-1 and "application/json"
         * yields UTF-8.
         */
        private static String getCharset(final Headers headers) {
            final String charsetName;

            final String contentType = headers.get("Content-Type");
            if (contentType == null) {
                charsetName = DEFAULT_CHARSET;
            } else {
                final MediaType mediaType = MediaType.parse(contentType);
                charsetName = ((mediaType == null || mediaType.charset() == null) ? DEFAULT_CHARSET : mediaType.charset().name());
            }

            return charsetName;
        }

    }

    /**
     * Form body whose bytes, length and content type come from an Apache UrlEncodedFormEntity
     * built once in the constructor.
     */
    private static class UrlEncodedBody extends Request.Body {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
        private final HttpEntity mUrlEntity;

        /**
         * A null map produces an empty form body. Pairs are encoded as UTF-8.
         */
        private UrlEncodedBody(@Nullable final Map<String, String> urlParamMap) throws UnsupportedEncodingException {
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            
            if (urlParamMap != null) {
                for (final Map.Entry<String, String> param : urlParamMap.entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                }
            }

            // Pairs are percent-encoded in UTF-8 and joined with "&" in the map's iteration order;
            // {q=a b} becomes "q=a+b".
            mUrlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        }

        @Override
        public void writeTo(@Nonnull final OutputStream out) throws IOException {
            mUrlEntity.writeTo(out);
        }

        @Override
        public MediaType contentType() {
            return MEDIA_TYPE;
        }

        @Override
        public long contentLength() {
            return mUrlEntity.getContentLength();
        }
    }

    /**
     * Holder class whose static field is initialized on first access, so the text media type is
     * parsed only when a string-entity POST body is first built.
     */
    private static class LazyLoad {
        private static final MediaType STRING_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    }

}
