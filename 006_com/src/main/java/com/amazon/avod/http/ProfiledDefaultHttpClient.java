package com.amazon.avod.http;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

/**
 * A {@link DefaultHttpClient} that traces each exchange with the server, from sending the request
 * to receiving the response headers, as a DEBUG-level Profiler trace.
 */
@SuppressWarnings("deprecation")
class ProfiledDefaultHttpClient extends DefaultHttpClient {

    private static final String TRACE_KEY_ATTRIBUTE = "com.amazon.avod.http.traceKey";

    ProfiledDefaultHttpClient(final ClientConnectionManager connectionManager, final HttpParams params) {
        super(connectionManager, params);
    }

    @Override
    protected BasicHttpProcessor createHttpProcessor() {
        final BasicHttpProcessor processor = super.createHttpProcessor();
        processor.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(final HttpRequest request, final HttpContext context) {
                final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG,
                        "DefaultHttpClient:exchange:%s", request.getRequestLine().getMethod());
                context.setAttribute(TRACE_KEY_ATTRIBUTE, traceKey);
            }
        });
        processor.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(final HttpResponse response, final HttpContext context) {
                final Object traceKey = context.removeAttribute(TRACE_KEY_ATTRIBUTE);
                if (traceKey instanceof TraceKey) {
                    Profiler.endTrace((TraceKey) traceKey);
                }
            }
        });
        return processor;
    }
}
