package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpInterceptor;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.NetworkSharedState;
import com.amazon.bolthttp.internal.net.ConnectivityChecker;
import com.amazon.bolthttp.internal.net.WifiLockHolder;
import com.amazon.bolthttp.internal.util.StrategyHelper;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RequestContext;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.Util;
import com.squareup.okhttp.internal.http.Headers;
import com.squareup.okhttp.internal.http.HttpURLConnectionImpl;
import com.squareup.okhttp.internal.http.HttpsURLConnectionImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * After deduplication and optional memory/disk cache lookup,
 * fetch the resource using {@link HttpURLConnection}.
 */
final class FetchFromServer<T> extends Command<Affinity.NetworkAffinity, NetworkSharedState> {

    /**
     * Chunk size for chunked uploads, and the upper bound on the initial capacity of the response
     * buffer.
     */
    private static final int CHUNK_BYTE_SIZE = 4096;
    /**
     * Body length assumed when Content-Length is missing or unparsable. Also the size of the read
     * buffer.
     */
    private static final int DEFAULT_RESPONSE_BODY_LENGTH = 1024;

    private final Request<T> mRequest;
    /**
     * If a StrategyHelper has been created and its fields have been initialized,
     * mStrategyHelper will refer to it. Otherwise, it will be null.
     */
    @Nullable
    private StrategyHelper<T> mStrategyHelper;

    // Some of the fields below may be initialized from mStrategyHelper if present.
    private Logger mLogger;
    /**
     * These four are set by initializeStrategyAndContext on each execute and stay null until then.
     */
    private RequestContext mRequestContext;
    private RequestStrategy mRequestStrategy;
    private NetworkContext mNetworkContext;
    private NetworkStrategy mNetworkStrategy;

    /**
     * @param strategyHelper is nullable. When null, it will be created in {@link #execute()}.
     */
    FetchFromServer(@Nonnull Request<T> request, @Nullable StrategyHelper<T> strategyHelper) {
        super(Affinity.NetworkAffinity.class);
        if (request == null) throw new NullPointerException("request == null");
        mRequest = request;
        // A non-null helper keeps the request context from an earlier dispatch, so its attempt
        // count carries over.
        mStrategyHelper = strategyHelper;
    }

    @Override
    protected void execute() {
        // Assigned before the try because the catch block logs through it.
        mLogger = getLogger();
        WifiLockHolder wifiLockHolder = getSharedState().getWifiLockHolder();
        try {
            // The lock is held across backoff sleeps and all network attempts. The finally block
            // releases it on every exit.
            wifiLockHolder.acquireLock();
            initializeStrategyAndContext();
            // On the first attempt, abort if the request's RetryPolicy refuses to run it
            if (mRequestContext.getAttemptCount() == 0
                    && !mRequestStrategy.getRetryPolicy().shouldRetry(mRequestContext)) {
                Exception e = mRequestStrategy.getRetryPolicy().getReturnedException(mRequestContext);
                // A refusing policy must supply the exception that is reported to the callback.
                if (e == null) throw new NullPointerException("RetryPolicy.getReturnedException() == null");
                mLogger.log(Logger.Type.WARN,
                        "FetchFromServer: (%sms, #%s) Aborting request due to %s for %s",
                        mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(),
                        e, mRequest);
                // A request-level refusal is reported as RESPONSE_HANDLER; a network-level refusal
                // below is reported as NETWORK.
                dispatch(InvokeCallback.onFailure(
                        mRequest, BoltException.Component.RESPONSE_HANDLER, e));
                return;
            }
            // Request-level backoff before starting network attempts
            TimeUtils.sleep(mRequestStrategy.getBackoffPolicy().getBackoffMillis(mRequestContext));
            // The count advances after the backoff, so the backoff policy sees the count from
            // before this attempt.
            mRequestContext.onStartNextAttempt();
            HttpResponse response;
            // Each pass is one network attempt. The loop ends on any HTTP response or when the
            // network retry policy refuses.
            while (true) {
                if (!mNetworkStrategy.getRetryPolicy().shouldRetry(mNetworkContext)) {
                    Exception e = mNetworkStrategy.getRetryPolicy().getReturnedException(mNetworkContext);
                    if (e == null) throw new NullPointerException("RetryPolicy.getReturnedException() == null");
                    mLogger.log(Logger.Type.WARN,
                            "FetchFromServer: (%sms, #%s) Aborting network retry due to %s for %s",
                            mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(),
                            e, mRequest);
                    dispatch(InvokeCallback.onFailure(
                            mRequest, BoltException.Component.NETWORK, e));
                    return;
                }
                // Network-level backoff before each attempt
                TimeUtils.sleep(mNetworkStrategy.getBackoffPolicy().getBackoffMillis(mNetworkContext));
                // Incremented after the backoff, mirroring the request-level order above.
                mNetworkContext.onStartNextAttempt();
                // null response means an IOException was thrown and need to retry
                response = executeAttempt();
                // Any status code, including 4xx and 5xx, ends the loop. Only IOExceptions retry
                // at this level.
                if (response != null) break;
            }
            // The same helper is passed on, so later steps reuse this request context.
            dispatch(new ProcessResponse<>(mRequest, mStrategyHelper, response));
        } catch (InterruptedException e) {
            // An interrupt during a backoff sleep or the connectivity wait ends the whole request
            // as a NETWORK failure.
            mLogger.log(Logger.Type.WARN,
                    "FetchFromServer: (%sms, #%s) Aborting network attempt due to %s for %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(),
                    e, mRequest);
            dispatch(InvokeCallback.onFailure(
                    mRequest, BoltException.Component.NETWORK, e));
        } finally {
            wifiLockHolder.releaseLock();
        }
    }

    private void initializeStrategyAndContext() {
        if (mStrategyHelper == null) {
            // Request-level state is built only on the first dispatch. The network context below
            // is rebuilt on every execute.
            mStrategyHelper = new StrategyHelper<>(mRequest, getSharedState().getConfig());
            mStrategyHelper.initializeRequestContextAndPolicies();
        }
        // Initialization code for request existing within mStrategyHelper
        mRequestContext = mStrategyHelper.getRequestContext();
        mRequestStrategy = mStrategyHelper.getRequestStrategy();
        // Initialization code that must be run for any execution by NetworkContext
        mNetworkContext = mStrategyHelper.initializeNetworkContextAndPolicies();
        mNetworkStrategy = mStrategyHelper.getNetworkStrategy();
    }

    /**
     * Issues a request, blocking this thread until done. Will not retry on IOException.
     *
     * @return null if a network problem occurred and retry should be attempted.
     *         HttpResponse if everything went ok.
     */
    private HttpResponse executeAttempt() throws InterruptedException {
        HttpURLConnection connection = null;
        // The reported time includes the connectivity wait.
        long beforeResponse = TimeUtils.getTimeMillis();
        try {
            waitForNetwork();
            // Send and get the response
            connection = sendRequest();
            HttpResponse response = getResponse(connection);
            if (response == null) throw new IllegalStateException("response == null");
            // Success, do logging & notify
            mLogger.log(Logger.Type.INFO, "FetchFromServer: (%sms, #%s) Completed %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(), mRequest);
            reportEvent(EventListener.NetworkEvent.State.SUCCESS,
                    mNetworkContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - beforeResponse, null);
            return response; // not null
        } catch (IOException ioe) {
            // Recorded before returning, so the retry and backoff policies see this failure on the
            // next loop pass.
            mNetworkContext.onAttemptFailure(ioe);
            // Failure, do logging & notify, then return null to allow retry/throw.
            mLogger.log(Logger.Type.WARN, "FetchFromServer: (%sms, #%s) Caught exception %s for %s",
                    mNetworkContext.getTotalElapsedTime(), mNetworkContext.getAttemptCount(),
                    ioe, mRequest.toSimpleString());
            reportEvent(EventListener.NetworkEvent.State.FAILURE,
                    mNetworkContext.getAttemptCount(),
                    TimeUtils.getTimeMillis() - beforeResponse, ioe);
            return null; // to allow a retry attempt or throw
        } finally {
            if (connection != null) {
                // Runs on success and failure. On success the body has already been read fully
                // into memory.
                connection.disconnect();
            }
        }
    }

    /**
     * Blocks until the network is connected or the connectivity timeout elapses.
     */
    private void waitForNetwork() throws IOException, InterruptedException {
        ConnectivityChecker connectivityChecker = getSharedState().getConnectivityChecker();
        long connectivityTimeoutMillis = mNetworkStrategy.getTimeoutPolicy().getConnectivityTimeoutMillis(mNetworkContext);
        // An IOException from here counts as a failed attempt before any connection is opened.
        connectivityChecker.waitUntilConnected(connectivityTimeoutMillis);
    }

    /**
     * Opens a connection and sets request data according to mRequest's properties:
     *
     * 1. Execute beforeExecute() interceptor if user set one.
     * 2. Create the connection.
     * 3. Set the request method, headers and timeouts.
     * 4. Write the body if any.
     */
    @Nonnull
    private HttpURLConnection sendRequest() throws IOException, ProtocolException {
        // create an object that can be mutated by an interceptor if any
        HttpInterceptor.Params httpParams = new HttpInterceptor.Params(mRequest.getUrl(), mRequest.getHeaders());
        // call the beforeExecute interceptor if user set one
        HttpInterceptor httpInterceptor = mRequest.getHttpInterceptor();
        // The interceptor may replace the URL and headers in httpParams. Everything below reads
        // from httpParams, not mRequest.
        if (httpInterceptor != null) {
            httpInterceptor.beforeExecute(httpParams, mNetworkContext);
        }
        // next we open a connection
        HttpURLConnection connection = getSharedState().createConnection(httpParams.getUrl());
        // next we mutate it with properties of the request
        connection.setRequestMethod(mRequest.getMethod().name());
        // Taken from httpParams so that interceptor changes apply.
        Headers headers = httpParams.getHeaders(); // by default, the same headers as mRequest's headers
        for (int i = 0, len = headers.size(); i < len; i++) {
            connection.addRequestProperty(headers.name(i), headers.value(i));
        }
        // sets timeouts
        long connectTimeout = mNetworkStrategy.getTimeoutPolicy().getConnectTimeoutMillis(mNetworkContext);
        // UNSET_TIMEOUT leaves the connection's default timeout in place.
        if (connectTimeout != Request.UNSET_TIMEOUT) {
            // The setter takes an int, and a larger value would wrap on the cast (for example,
            // 3,000,000,000 ms would turn negative).
            if (connectTimeout > Integer.MAX_VALUE) {
                throw new IllegalStateException("Connect timeout too large: " + connectTimeout);
            }
            connection.setConnectTimeout((int) connectTimeout);
        }
        long readTimeout = mNetworkStrategy.getTimeoutPolicy().getReadTimeoutMillis(mNetworkContext);
        if (readTimeout != Request.UNSET_TIMEOUT) {
            if (readTimeout > Integer.MAX_VALUE) {
                throw new IllegalStateException("Read timeout too large: " + readTimeout);
            }
            connection.setReadTimeout((int) readTimeout);
        }
        // if there's a body, maybe instrument the connection to accommodate it
        Request.Body body = mRequest.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            long contentLength = body.contentLength();
            MediaType contentType = body.contentType();
            // A non-negative length uses fixed-length streaming. An unknown length (negative)
            // switches to chunked mode with 4096-byte chunks.
            if (contentLength >= 0) {
                // The long-valued fixed length streaming mode is set through the concrete connection class
                if (connection instanceof HttpURLConnectionImpl) {
                    ((HttpURLConnectionImpl) connection).setFixedLengthStreamingMode(contentLength);
                } else if (connection instanceof HttpsURLConnectionImpl) {
                    ((HttpsURLConnectionImpl) connection).setFixedLengthStreamingMode(contentLength);
                } else {
                    // A known-length body requires one of the two OkHttp connection classes.
                    throw new IllegalStateException("unknown connection class: " + connection.getClass().getName());
                }
            } else {
                connection.setChunkedStreamingMode(CHUNK_BYTE_SIZE);
            }
            // A Content-Type already present in the headers, possibly set by the interceptor,
            // takes precedence over the body's type.
            if (contentType != null && headers.get("Content-Type") == null) {
                connection.addRequestProperty("Content-Type", contentType.toString());
            }
            OutputStream bodyOut = null;
            try {
                bodyOut = connection.getOutputStream();
                body.writeTo(bodyOut);
                bodyOut.flush();
            } finally {
                // Closed even if writeTo throws. The IOException still reaches executeAttempt and
                // counts as a failed attempt.
                Util.closeQuietly(bodyOut);
            }
        }
        return connection;
    }

    /**
     * Creates HttpResponse object if there is no high-level errors.
     * Calls connection.getErrorStream or connection.getInputStream
     * depending on response code.
     */
    @Nonnull
    private HttpResponse getResponse(HttpURLConnection connection) throws IOException{
        HttpResponse.Builder responseBuilder = HttpResponse.builder();
        // May send the request and throw IOException, which counts as a failed attempt.
        int status = connection.getResponseCode();
        responseBuilder.setResponseCode(status);
        responseBuilder.setResponseMessage(connection.getResponseMessage());

        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            String headerKey = header.getKey(); // skip null :HTTP/1.1 200 ... mapping
            // HttpURLConnection stores the status line under a null key.
            if (headerKey == null) {
                continue;
            }
            for (String headerValue : header.getValue()) {
                responseBuilder.addHeader(headerKey, headerValue);
            }
        }

        InputStream in = null;
        try {
            try {
                // Try to read body even if response is not ok
                if (hasValidResponseBody(status)) {
                    in = connection.getInputStream();
                } else {
                    in = connection.getErrorStream();
                }
            } catch (ProtocolException ignore) {
                // no body available; continue with a null body
            }
            // in stays null when no stream is available. readInputFully then returns null, so the
            // body may be null.
            byte[] body = readInputFully(in, getResponseBodyLength(connection));
            responseBuilder.setBody(body);
        } finally {
            Util.closeQuietly(in);
        }
        return responseBuilder.build();
    }

    private void reportEvent(EventListener.NetworkEvent.State state,
                             int attemptCount,
                             long timeTaken,
                             Exception exception) {
        List<EventListener> listeners = mRequest.getEventListeners();
        // Skips building the event when there are no listeners.
        if (listeners.size() == 0) return;
        EventListener.NetworkEvent event = new EventListener.NetworkEvent(state, attemptCount,
                timeTaken, exception);
        for (EventListener listener : mRequest.getEventListeners()) {
            listener.onNetworkEvent(event, mRequest);
        }
    }

    /**
     * Below 400 the body is read from getInputStream. For 4xx and 5xx, getErrorStream is used
     * instead.
     */
    private static boolean hasValidResponseBody(int responseCode) {
        return responseCode < 400;
    }

    private static long getResponseBodyLength(HttpURLConnection connection) {
        String contentLength = connection.getHeaderField("Content-Length");
        long length;
        try {
            // parseLong(null) throws NumberFormatException, so a missing header also falls back to
            // the default.
            length = Long.parseLong(contentLength);
        } catch (NumberFormatException e) {
            length = -1L;
        }
        // For example, Content-Length 500 gives 500, while a missing header or -1 gives 1024.
        return (length >= 0) ? length : DEFAULT_RESPONSE_BODY_LENGTH;
    }

    /**
     * Reads the whole stream into a byte array, using sizeByteUpper (at most
     * CHUNK_BYTE_SIZE) as the initial buffer size. Returns null if the stream is null.
     */
    @Nullable
    private static byte[] readInputFully(InputStream inputStream, long sizeByteUpper)
        throws IOException {
        if (inputStream == null) return null;
        // A body longer than Integer.MAX_VALUE bytes cannot fit in one byte array.
        if (sizeByteUpper > Integer.MAX_VALUE) {
            throw new IllegalStateException("Response body larger than 2GB, which is Java array limit.");
        }
        ByteArrayOutputStream outputStream =
                new ByteArrayOutputStream((int) Math.min(sizeByteUpper, CHUNK_BYTE_SIZE));
        byte[] bufArray = new byte[DEFAULT_RESPONSE_BODY_LENGTH];
        int len;
        // Reads to end of stream whatever Content-Length said.
        while ((len = inputStream.read(bufArray)) != -1) {
            outputStream.write(bufArray, 0, len);
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(),
                mRequest.toSimpleString());
    }
}
