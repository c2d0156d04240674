package com.amazon.avod.connectivity;

import com.amazon.avod.util.DLog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Detects limited connectivity.
 *
 * <h3>Algorithm</h3>
 * The essential idea of the algorithm is to ping a simple URL to fetch a static page {@link PingThread}.
 * Upon receiving a response that contains the expected content, the network is considered to have full access.
 *
 * <h3>Triggering</h3>
 * The {@link LimitedConnectivityDetector} class must be informed by the caller code to know whether a given network layer call is successful or not.
 * Once numFailedCallsToStartPing consecutive calls on the same network have failed, pinging is started.
 */
public class LimitedConnectivityDetector {

    /**
     * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final LimitedConnectivityDetector INSTANCE = new LimitedConnectivityDetector();
    }

    public static LimitedConnectivityDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Client used to open the ping connections.
    private final OkHttpClient mHttpClient;

    /**
     * Guards the failure counter, the last failed network and ping thread start/stop. The fields
     * are volatile so isPingingActive can read them without taking the lock.
     */
    private final Object mLock = new Object();
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final LimitedConnectivityConfig mConfig;
    private volatile int mNumFailedCalls;
    private volatile DetailedNetworkInfo mLastFailedNetworkInfo;
    private volatile PingThread mPingThread;

    LimitedConnectivityDetector(final NetworkConnectionManager networkConnectionManager,
            final LimitedConnectivityConfig config) {
        mNetworkConnectionManager = networkConnectionManager;
        mConfig = config;
        mNumFailedCalls = 0;
        mLastFailedNetworkInfo = null;
        mHttpClient = new OkHttpClient();
    }

    LimitedConnectivityDetector() {
        this(NetworkConnectionManager.getInstance(), LimitedConnectivityConfig.getInstance());
    }

    /**
     * This method will be called, if a network layer call is completed successfully.
     */
    public void onNetworkCallSucceeded() {
        // This is not gated on the config flag, so a ping thread started before detection was
        // disabled is still stopped by a success.
        synchronized (mLock) {
            mNumFailedCalls = 0;
            mLastFailedNetworkInfo = null;
            stopPingThread();
        }
    }

    /**
     * This method will be called if a network layer call failed.
     */
    public void onNetworkCallFailed() {
        // When detection is disabled, failures are not counted at all, so re-enabling it starts
        // from the previous count.
        if (!mConfig.isLimitedDetectionEnabled()) {
            return;
        }

        synchronized (mLock) {
            final DetailedNetworkInfo networkInfo = mNetworkConnectionManager.getNetworkInfo();
            // Failures with no access are neither counted nor reset the count. PingThread also
            // rejects no-access infos.
            if (networkInfo.hasNoNetworkAccess()) {
                return;
            }

            // State is ignored so the same network moving between full and limited access keeps
            // its count. On the first failure mLastFailedNetworkInfo is null, this check is true,
            // and counting starts fresh.
            if (!networkInfo.equalsIgnoreState(mLastFailedNetworkInfo)) {
                // The network changed, so restart counting for the new network.
                mNumFailedCalls = 0;
                mLastFailedNetworkInfo = networkInfo;
                stopPingThread();
            }

            mNumFailedCalls++;
            // With the default of 2, the second consecutive failure on one network starts pinging.
            // Later failures keep counting, but startPingThread does nothing while a thread is
            // active.
            if (mNumFailedCalls >= mConfig.getNumFailedCallsToStartPing()) {
                startPingThread(networkInfo);
            }
        }
    }

    public boolean isPingingActive() {
        final PingThread pingThread = mPingThread;
        return pingThread != null && pingThread.isPingingActive();
    }

    private void startPingThread(final DetailedNetworkInfo networkInfo) {
        // Only called under mLock. A thread that stopped itself (success, network change,
        // interrupt) stays referenced but inactive, and is replaced here.
        if (mPingThread == null || !mPingThread.isPingingActive()) {
            mPingThread = new PingThread(networkInfo);
            mPingThread.start();
        }
    }

    private void stopPingThread() {
        // stopPinging only clears a flag. A thread waiting in its backoff may still run one more
        // ping and report its result before the loop exits.
        if (mPingThread != null && mPingThread.isPingingActive()) {
            DLog.log("Stop ping thread due to successful call or network change.");
            mPingThread.stopPinging();
            mPingThread = null;
        } else {
            mPingThread = null;
        }
    }

    /**
     * A ping thread class which is controlled by it's parent {@link LimitedConnectivityDetector},
     * the ping thread keeps pinging until a ping succeeds, the network changes or it is stopped via {@link #stopPinging}.
     *
     * The lifecycle of a ping thread is as follows:
     *
     * 1. {@link #startPingThread} will start a new ping thread if {@link #mPingThread} is null or inactive.
     *
     * 2. {@link #stopPingThread} will stop an existing ping thread if {@link #mPingThread} is active.
     */
    private class PingThread extends Thread {

        @Nonnull
        private final DetailedNetworkInfo mNetworkInfo;
        private final ExponentialBackoff mExponentialBackoff;
        private volatile boolean mShouldPing;

        private PingThread(@Nonnull final DetailedNetworkInfo networkInfo) {
            super("PingThread");
            if (networkInfo == null) {
                throw new NullPointerException("networkInfo == null");
            }
            // Pinging a network with no access cannot succeed, so that case is rejected as a
            // caller error.
            if (networkInfo.hasNoNetworkAccess()) {
                throw new IllegalStateException("networkInfo has no network access");
            }
            mShouldPing = true;
            mNetworkInfo = networkInfo;
            // A fresh backoff per thread, starting at the configured minimum.
            mExponentialBackoff = mConfig.getExponentialBackoff();
        }

        private boolean isPingingActive() {
            return mShouldPing;
        }

        private void stopPinging() {
            mShouldPing = false;
        }

        @Override
        public void run() {
            DLog.logf("Running ping thread for: %s", mNetworkInfo);

            // Each round sleeps before pinging, so even the first ping waits the minimum backoff.
            while (mShouldPing) {
                try {
                    mExponentialBackoff.backoff();
                } catch (final InterruptedException e) {
                    DLog.log("Received InterruptedException, stop pinging.");
                    stopPinging();
                    // The flag is now false, so continue leaves the loop.
                    continue;
                }
                final DetailedNetworkInfo currentNetworkInfo = mNetworkConnectionManager.getNetworkInfo();

                // Only keep pinging while the current network is the one this thread was started for.
                if (!mNetworkInfo.equalsIgnoreState(currentNetworkInfo)) {
                    DLog.log("Detected network change, stop pinging.");
                    stopPinging();
                    continue;
                }

                final boolean isSuccessful = attemptPing();

                // Reported after every attempt: each failed ping marks limited state, and the
                // final successful one clears it.
                mNetworkConnectionManager.setLimitedStateIfSameNetwork(!isSuccessful, mNetworkInfo);

                if (isSuccessful) {
                    DLog.log("Ping was successful, stop pinging.");
                    stopPinging();
                }
            }
        }

        private boolean attemptPing() {
            boolean success;
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                final URL url = mConfig.getPingUrl();
                // A null URL means the configured value was malformed. It is treated as success,
                // so no limited state is ever reported for it.
                if (url == null) {
                    success = true;
                } else {
                    connection = mHttpClient.open(url);
                    connection.setConnectTimeout(mConfig.getConnectionTimeoutMillis());
                    connection.setReadTimeout(mConfig.getReadTimeoutMillis());
                    connection.setUseCaches(false);

                    in = connection.getInputStream();
                    long responseLength = getResponseBodyLength(connection);
                    String responseCharset = getResponseCharset(connection);
                    String response = readInputFully(in, responseLength, responseCharset);

                    // A substring match, so the expected token may be wrapped in other page
                    // content. An HTTP error status makes getInputStream throw, which counts as a
                    // failure.
                    success = response.contains(mConfig.getPingResponse());
                }
            } catch (final IOException e) {
                // Timeouts, connection errors and unsupported charsets all surface as IOException
                // and count as a failed ping.
                success = false;
            } finally {
                // Both calls tolerate the nulls left when the URL is null or the open fails before
                // they are set.
                Util.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return success;
        }

        // We use the 'Content-Length' header to set the initial expected size of the response and then we read
        // it in a loop.
        private static final int DEFAULT_RESPONSE_BODY_LENGTH = 1024;
        /**
         * The result is only a capacity hint. A missing header makes parseLong(null) throw
         * NumberFormatException, and both that case and a negative value fall back to 1024.
         */
        private long getResponseBodyLength(final HttpURLConnection connection) {
            final String fieldValue = connection.getHeaderField("Content-Length");

            long length;
            try {
                length = Long.parseLong(fieldValue);
            } catch (final NumberFormatException e) {
                length = -1;
            }

            if (length < 0) {
                length = DEFAULT_RESPONSE_BODY_LENGTH;
            }

            return length;
        }

        private static final String DEFAULT_CHARSET = "UTF-8";
        /**
         * Falls back to UTF-8 when the header is absent, cannot be parsed (parse returns null), or
         * has no charset parameter.
         */
        private String getResponseCharset(final HttpURLConnection connection) {
            String charset = null;
            final String contextType = connection.getHeaderField("Content-Type");
            if (contextType != null) {
                final MediaType mediaType = MediaType.parse(contextType);
                if (mediaType != null && mediaType.charset() != null) {
                    charset = mediaType.charset().name();
                }
            }

            if (charset == null) {
                charset = DEFAULT_CHARSET;
            }

            return charset;
        }

        private String readInputFully(final InputStream in, final long initialSize, final String charset) throws IOException {
            if (in == null) {
                throw new IOException("input stream is null");
            }

            // An oversized Content-Length is reported as IOException, so the ping counts as
            // failed.
            if (initialSize > Integer.MAX_VALUE) {
                // A Content-Length value this large cannot be used as a byte array size
                throw new IOException("Response body larger than 2GB, which is Java array limit.");
            }

            // Capacity is the smaller of Content-Length and 1024. For example, 500 gives 500 and
            // 50000 gives 1024. The stream grows as needed beyond that.
            final ByteArrayOutputStream out =
                    new ByteArrayOutputStream((int) Math.min(initialSize, DEFAULT_RESPONSE_BODY_LENGTH));
            final byte[] buffer = new byte[1024];
            int bytesRead;
            // Reads until end of stream regardless of Content-Length.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charset);
        }
    }
}
