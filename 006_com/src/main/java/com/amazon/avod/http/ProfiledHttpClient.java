/*
 * Wraps an Apache HttpClient so that each call runs inside a DEBUG-level Profiler trace. Every
 * execute overload and both accessors begin a trace named after the call, forward to the one
 * delegate built in the constructor, and end the trace in a finally block. The trace is therefore
 * closed whether the delegate returns or throws. Results and exceptions pass through from the
 * delegate unchanged.
 */
package com.amazon.avod.http;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

class ProfiledHttpClient implements HttpClient {

    /**
     * Typed as DefaultHttpClient rather than the HttpClient interface because
     * setHttpRequestRetryHandler exists only on the concrete client.
     */
    private final DefaultHttpClient mDelegate;

    public ProfiledHttpClient(final ClientConnectionManager connectionManager,
                              final HttpParams params) {
        // The connection manager and params go straight to the delegate, and this class keeps no
        // copy of them.
        mDelegate = new ProfiledDefaultHttpClient(connectionManager, params);
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpResponse execute(final HttpUriRequest request) throws IOException,
            ClientProtocolException {
        // The key from beginTrace is passed back to endTrace in finally, so begin and end stay
        // paired even when execute throws an IOException.
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute1");
        try {
            return mDelegate.execute(request);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpResponse execute(final HttpUriRequest request, final HttpContext context)
            throws IOException, ClientProtocolException {
        // Each overload has its own trace-name suffix, 1 through 8, so profiles show which
        // signature was called; this one is request plus context.
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute2");
        try {
            return mDelegate.execute(request, context);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request)
            throws IOException, ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute3");
        try {
            return mDelegate.execute(target, request);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public <T> T execute(final HttpUriRequest request,
                         final ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute4");
        try {
            // With a ResponseHandler, the handler runs inside the delegate call, so this trace
            // spans both the network exchange and the response handling.
            return mDelegate.execute(request, responseHandler);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpResponse execute(final HttpHost target,
                                final HttpRequest request,
                                final HttpContext context) throws IOException,
            ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute5");
        try {
            return mDelegate.execute(target, request, context);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public <T> T execute(final HttpUriRequest request,
                         final ResponseHandler<? extends T> responseHandler,
                         final HttpContext context) throws IOException, ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute6");
        try {
            // This trace likewise includes the handler's work as well as the request itself.
            return mDelegate.execute(request, responseHandler, context);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public <T> T execute(final HttpHost target,
                         final HttpRequest request,
                         final ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute7");
        try {
            // Target-host overloads trace the same way; only the suffix distinguishes them from
            // the HttpUriRequest forms.
            return mDelegate.execute(target, request, responseHandler);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public <T> T execute(final HttpHost target,
                         final HttpRequest request,
                         final ResponseHandler<? extends T> responseHandler,
                         final HttpContext context) throws IOException, ClientProtocolException {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:execute8");
        try {
            return mDelegate.execute(target, request, responseHandler, context);
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        // The accessors are traced too, so reading the connection manager also shows up in DEBUG
        // profiles.
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:getConnectionManager");
        try {
            return mDelegate.getConnectionManager();
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    @Override
    public HttpParams getParams() {
        TraceKey oldTrace = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "DefaultHttpClient:getParams");
        try {
            return mDelegate.getParams();
        } finally {
            Profiler.endTrace(oldTrace);
        }
    }

    /**
     * Package-private and untraced; it replaces the retry handler used by the delegate's later
     * execute calls.
     */
    void setHttpRequestRetryHandler(final AggressiveHttpRetryHandler aggressiveHttpRetryHandler) {
        mDelegate.setHttpRequestRetryHandler(aggressiveHttpRetryHandler);
    }

}
