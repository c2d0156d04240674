package com.amazon.avod.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.util.DLog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Base class for Service Clients
 * @param <T> the type of object returned by this client's {@link #execute}
 */
public abstract class AbstractServiceClient<T> implements HttpServiceClient<T> {

    private final HttpCaller<T> mHttpCaller;

    /**
     * Constructor that sets up the service client with the caller.
     */
    public AbstractServiceClient(final HttpCaller<T> httpCaller) {
        mHttpCaller = httpCaller;
    }

    /**
     * Every overload funnels into execute(HttpServiceClientRequest), so logging and exception
     * handling live in one place.
     */
    @Override
    public T execute() throws HttpException, AVODRemoteException {
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder().build();
        return execute(httpServiceClientRequest);
    }

    @Override
    public T execute(final Map<String, String> requestParameters) throws AVODRemoteException, HttpException {
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder().withRequestParameters(requestParameters).build();
        return execute(httpServiceClientRequest);
    }

    @Override
    public T execute(Map<String, String> requestParameters, Map<String, String> headers) throws AVODRemoteException, HttpException {
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder().withRequestParameters(requestParameters).withHeaders(headers).build();
        return execute(httpServiceClientRequest);
    }

    /**
     * Executes the service with the specified arguments
     * @param requestParameters A Map of key/value pairs mapped into the query string in the request
     * @param additionalQueryArgs An optional string of additional text to append in the request
     *          query string
     * @return The T Object with information about the request
     * @throws AVODRemoteException
     * @throws HttpException
     */
    public T executeWithQueryArgs(@Nonnull final Map<String, String> requestParameters, @Nullable final String additionalQueryArgs) throws AVODRemoteException, HttpException {
        // The extra string goes into the request's additional-query-args field. A null value is
        // passed through to the builder.
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder().withRequestParameters(requestParameters).withAdditionalQueryArgs(additionalQueryArgs).build();
        return execute(httpServiceClientRequest);
    }

    /**
     * Executes the service with the specified arguments
     * @param requestParameters A Map of key/value pairs mapped into the query string in the request
     * @param cacheIndependentArgs An optional string of additional text to append in the request
     *          query string
     * @return The T Object with information about the request
     * @throws AVODRemoteException
     * @throws HttpException
     */
    protected T executeWithCacheIndependentArgs(@Nonnull final Map<String, String> requestParameters, @Nullable final String cacheIndependentArgs) throws AVODRemoteException, HttpException {
        // Same as executeWithQueryArgs, except the string goes into the request's
        // cache-independent-args field instead.
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder().withRequestParameters(requestParameters).withCacheIndependentArgs(cacheIndependentArgs).build();
        return execute(httpServiceClientRequest);
    }

    /**
     * Executes an AVOD backend service request and returns the parsed response.
     * @param httpServiceClientRequest A {@link HttpServiceClientRequest} object with the request parameters, additional query arguments, cache independent arguments
     * @return The parsed response object.
     * @throws AVODRemoteException
     * @throws HttpException
     */
    @Override
    public T execute(final HttpServiceClientRequest httpServiceClientRequest) throws AVODRemoteException, HttpException {
        // The catch blocks only log and then rethrow the same instance, so callers see unchanged
        // exception types. Runtime exceptions pass through without this logging.
        try {
            // The thread name is logged because callers may run this on any thread, including
            // background threads.
            DLog.devf("Using the %s caller in %s", mHttpCaller, Thread.currentThread().getName());
            final T response = mHttpCaller.execute(httpServiceClientRequest).getParsedResponse();
            DLog.devf("Returning from %s caller in %s", mHttpCaller, Thread.currentThread().getName());
            return response;
        } catch (final HttpException e) {
            DLog.errorf("Caller %s completed. Error while sending request.", mHttpCaller);
            throw e;
        } catch (final AVODRemoteException e) {
            DLog.errorf("Caller %s completed. Error in response.", mHttpCaller);
            throw e;
        }
    }

    /**
     * Helper method to return a parameters map holding the ASIN and the version.
     * @param asin Amazon Standard Identification Number used to identify the title.
     * @param version The version parameter value.
     * @return Map of params to the ASIN and version.
     */
    public static Map<String, String> getParametersForGetUrl(final String asin, final int version) {
        // Returns a new mutable map on each call, so callers may add entries. The version is sent
        // as a decimal string: 2 becomes "2".
        final Map<String, String> map = new HashMap<String, String>();
        map.put("asin", asin);
        map.put("version", String.valueOf(version));
        return map;
    }

}
