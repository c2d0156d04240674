// Stand-in for android.net.http.AndroidHttpClient, a legacy Android class that android-all 15
// no longer holds. A small working client over the Apache HttpClient 4.5 library.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * An {@link HttpClient} with the user agent given at creation, that follows redirects and must
 * be closed when no longer needed.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private final CloseableHttpClient mDelegate;

    private AndroidHttpClient(final CloseableHttpClient delegate) {
        mDelegate = delegate;
    }

    /**
     * @param userAgent the User-Agent header of every request
     * @return a new client
     */
    public static AndroidHttpClient newInstance(final String userAgent) {
        final org.apache.http.client.config.RequestConfig requestConfig =
                org.apache.http.client.config.RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MILLIS)
                        .setSocketTimeout(TIMEOUT_MILLIS)
                        .build();
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(requestConfig)
                .useSystemProperties()
                .build());
    }

    /**
     * Releases the client's connections.
     */
    public void close() {
        try {
            mDelegate.close();
        } catch (final IOException e) {
            // Closing frees resources only; there is nothing more to do.
        }
    }

    @Override
    public HttpParams getParams() {
        return mDelegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return mDelegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        return mDelegate.execute(request);
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request, final HttpContext context) throws IOException {
        return mDelegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request) throws IOException {
        return mDelegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request, final HttpContext context)
            throws IOException {
        return mDelegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler)
            throws IOException {
        return mDelegate.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler,
            final HttpContext context) throws IOException {
        return mDelegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler) throws IOException {
        return mDelegate.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final HttpContext context) throws IOException {
        return mDelegate.execute(target, request, responseHandler, context);
    }
}
