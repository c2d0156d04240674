// Stand-in for android.net.http.AndroidHttpClient, a legacy Android class that android-all 15
// no longer holds. A small working client over the Apache HttpClient 4.5 library.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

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
        // Connections are made through the socket factories below: the library's own TLS factory
        // cannot load where the platform carries older org.apache.http.conn.ssl classes.
        final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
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

    /**
     * TLS over the platform's default SSL socket factory, checking the server's host name.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(final HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
                final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final HttpContext context)
                throws IOException {
            final Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(final Socket socket, final String target, final int port,
                final HttpContext context) throws IOException {
            final SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            final SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
