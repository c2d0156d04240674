/*
 * Performs one HTTP GET for a DownloadRequest on the calling thread and hands the bytes to the
 * request's SaveCallback, while filling a DownloadStatisticsBuilder with latency, download and
 * save times and byte counts. call checks for a data connection, opens the connection through
 * ConnectionOpener, rejects any status other than 200, reads the body into a pooled GrowableBuffer
 * via readFully, then saves it. Any IOException is turned into a NetworkIOException by fail.
 * onCancel sets a volatile flag that readFully checks before each read, and postRun passes the
 * statistics built so far to the DownloadCompletedListener. One Stopwatch is reset between phases
 * so that each recorded time covers only its own phase.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.executors.TimeoutTask;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.ResourcePool;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Executes a single download request synchronously. This is called from a timeout executor, so 
 * we throw exceptions encountered in execution.
 */
@NotThreadSafe
class DownloadCallable implements TimeoutTask.TimeoutCallable<Void> {
    private final ConnectionOpener mConnectionOpener;
    private final DataConnection mDataConnection;
    private final DownloadCompletedListener mCompletedListener;
    private final DownloadRequest mDownloadRequest;
    private final DownloadServiceConfig mConfig;
    /**
     * Filled in stages by call and readFully. build may run on a partially filled builder, whose
     * unset fields stay 0.
     */
    private final DownloadStatistics.DownloadStatisticsBuilder mStatisticsBuilder;
    private final ResourcePool<GrowableBuffer> mBufferPool;
    /**
     * Volatile because onCancel may run on a different thread than call. It is read before every
     * stream read and in fail.
     */
    private volatile boolean mIsCancelled = false;
    
    /**
     * Initialize an object.
     *
     * @param dataConnection Mechanism through which Internet connectivity can be established. Cannot be null.
     * @param listener Mechanism to report back the result of the download operation. Cannot be null.
     * @param config Download configuration. Cannot be null.
     * @param bufferPool The buffer pool used by the download
     */
    public DownloadCallable(@Nonnull final DataConnection dataConnection,
                            @Nonnull final DownloadCompletedListener listener,
                            @Nonnull final DownloadRequest request,
                            @Nonnull final DownloadServiceConfig config,
                            @Nonnull final ResourcePool<GrowableBuffer> bufferPool) {
        // The production path uses the process-wide ConnectionOpener and a fresh statistics
        // builder for each download.
        this(ConnectionOpener.getInstance(), dataConnection, listener, request, config, DownloadStatistics.newBuilder(), bufferPool);
    }

    /**
     * For testing purposes
     */
    @VisibleForTesting
    DownloadCallable(@Nonnull final ConnectionOpener connectionOpener,
                     @Nonnull final DataConnection dataConnection,
                     @Nonnull final DownloadCompletedListener listener,
                     @Nonnull final DownloadRequest request,
                     @Nonnull final DownloadServiceConfig config,
                     @Nonnull final DownloadStatistics.DownloadStatisticsBuilder statisticsBuilder,
                     @Nonnull final ResourcePool<GrowableBuffer> bufferPool) {
        mConnectionOpener = Preconditions.checkNotNull(connectionOpener, "connectionOpener");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mCompletedListener = Preconditions.checkNotNull(listener, "listner");
        mDownloadRequest = Preconditions.checkNotNull(request, "request");
        mConfig = Preconditions.checkNotNull(config, "config");
        mStatisticsBuilder = Preconditions.checkNotNull(statisticsBuilder, "statisticsBuilder");
        mBufferPool = Preconditions.checkNotNull(bufferPool, "bufferPool");
    }
    
    @Override
    public TimeSpan getTimeout() {
        // A request that sets no timeout gets TimeSpan.MAX_VALUE.
        return MoreObjects.firstNonNull(mDownloadRequest.getTimeout(), TimeSpan.MAX_VALUE);
    }
    
    @Override
    public void onCancel() {
        mIsCancelled = true;
    }
    
    @Override
    public void postRun() {
        // Builds from whatever stages were recorded. After an early failure, for example, latency
        // may be set while bytes saved and save time remain 0.
        mCompletedListener.onDownloadComplete(mDownloadRequest, mStatisticsBuilder.build());
    }
    
    @Override
    public Void call()
            throws NetworkIOException, NetworkResponseException, MediaException, NoDataConnectionException {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        HttpURLConnection urlConnection = null;
        GrowableBuffer dataBuffer = null;
        InputStream inputStream = null;
        
        try {
            // Checked before any connection is opened. This NoDataConnectionException does not
            // pass through fail, so no ping is made and no statistics stage is recorded.
            if (!mDataConnection.hasDataConnection()) {
                throw new NoDataConnectionException("Data connection unavailable");
            }
            final String downloadRequestUrl = mDownloadRequest.getUrl();
            
            // Open a connection, but don't read the data until the request is successful
            urlConnection = mConnectionOpener.openConnection(downloadRequestUrl);
            
            // Make the request
            long responseCode = urlConnection.getResponseCode();
                        
            // Once we receive headers, update stats
            mStatisticsBuilder.onHeadersReceived(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            
            // Evaluated after latency is recorded. A 404, or another 2xx such as 206, is rejected
            // here and the body is never read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkResponseException(String.format("HttpGet failed for url: %s with response code %d", 
                        downloadRequestUrl, responseCode));
            }
            // Create a buffer to read into, size it appropriately
            final int entityLength = Math.max(urlConnection.getContentLength(), 0);
            // The pooled buffer is released in finally, so it goes back to the pool on every path
            // after this point.
            dataBuffer = mBufferPool.requestResource();
            // An unknown content length (-1) was clamped to 0 above, so ensureCapacity never
            // receives a negative size. readFully grows the buffer if the body turns out to be
            // longer.
            dataBuffer.ensureCapacity(entityLength);
            
            // Now read the data from the stream
            inputStream = urlConnection.getInputStream();
            // readFully restarts the stopwatch itself, so download time excludes latency. The
            // stopwatch is reset again here so that save time excludes download time.
            final long bytesCopied = readFully(inputStream, dataBuffer, stopwatch, mStatisticsBuilder);
            stopwatch.reset().start();
            
            // Now write the data out
            mDownloadRequest.getSaveCallback().save(dataBuffer.getBuffer(), (int) bytesCopied);
            // Once save returns, the buffer goes back to the pool in finally, so the save callback
            // must not keep a reference to the array.
            mStatisticsBuilder.onBytesSaved(bytesCopied, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            
        } catch (final IOException ioe) {
            // fail always throws, so the return below is reached only on success.
            fail(ioe);
        } finally {
            // Cleanup runs on success and on every failure. closeQuietly accepts the null stream
            // left when a failure happens before the body is opened.
            Closeables.closeQuietly(inputStream);
            if (dataBuffer != null) {
                mBufferPool.releaseResource(dataBuffer);
            }
            
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            
            if (stopwatch.isRunning()) {
                // Still running if a step failed before stopping it
                stopwatch.stop();
            }
        }
        return null;
    }

    /**
     * Reports a failed download. If configured and not cancelled, first executes a HttpGet request against
     * the configured ping URL and logs its response code to help diagnose download timeouts.
     */
    private void fail(final IOException thrown) throws NetworkIOException {
        // A SocketTimeoutException with a null message, for example, yields
        // "SocketTimeoutException", so the wrapped exception carries a non-null message.
        final String causeMessage = thrown.getMessage() != null ? thrown.getMessage() : thrown.getClass().getSimpleName();
        // When the download was cancelled, no ping is made.
        if (!mIsCancelled && mConfig.shouldPingServerAfterDownloadFailure()) {
            final String downloadRequestUrl = mDownloadRequest.getUrl();
            
            final String pingUrl = mConfig.getPingUrl();
            HttpURLConnection pingUrlConnection = null;
            try {
                // Use URL targeted for ping - this is config specified
                pingUrlConnection = mConnectionOpener.openConnection(pingUrl);
                // getResponseCode sends the ping request. Its code is only logged and does not
                // change the outcome.
                int responseCode = pingUrlConnection.getResponseCode();
                DLog.warnf("Download failed for url %s, executing HttpGet request for  %s   responseCode: %d", 
                        downloadRequestUrl, pingUrl, responseCode);
            } catch (final IOException httpio) {
                // Ping errors are swallowed so that the original failure is the one rethrown.
                DLog.warnf("Failed to execute HttpGet request for %s (added to diagnose download timeouts), %s %s : %s", 
                        pingUrl, "",
                        "ErrorMessage", httpio.getMessage());
            } finally {
                if (pingUrlConnection != null) {
                    pingUrlConnection.disconnect();
                }
            }
        }
        
        
        // Reached whether or not the ping ran or succeeded.
        throw new NetworkIOException(causeMessage, thrown);
    }

    
    private long readFully(final InputStream inputStream, 
                           final GrowableBuffer buffer,
                           final Stopwatch stopwatch,
                           final DownloadStatistics.DownloadStatisticsBuilder statisticsBuilder) throws IOException {
        // A local reference to the backing array. It is re-read after each growth because the
        // buffer may replace the array.
        byte[] byteBuffer = buffer.getBuffer();
        int totalBytesRead = 0;
        int lastBytesRead = 0;
        
        stopwatch.reset().start();
        
        // read returns -1 at end of stream. Each pass first adds the previous read's count,
        // starting from 0. For a stream that delivers 3 bytes and then 2, the totals are 0, 3, 5,
        // and 5 is returned when -1 arrives.
        while (lastBytesRead != -1) {
            totalBytesRead += lastBytesRead;
            
            try {
                // Check current buffer to make sure there is enough room
                if (totalBytesRead >= byteBuffer.length) {
                    // Growing the buffer when the array is full keeps the read below from being
                    // asked for zero bytes, which would return 0 and make no progress.
                    buffer.doubleSize();
                    byteBuffer = buffer.getBuffer();
                }
                
                // Read the data
                if (mIsCancelled) {
                    // Raised as an IOException so that cancellation follows the normal fail path
                    // and becomes a NetworkIOException.
                    throw new IOException("Cancelled while reading from stream!");
                }
                lastBytesRead = inputStream.read(byteBuffer, totalBytesRead, byteBuffer.length - totalBytesRead);
            } catch (final Throwable t) {
                // Update stats before propagating the failure
                statisticsBuilder.onBytesDownloaded(totalBytesRead, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
                // Records the partial byte count and the elapsed time before rethrowing, so the
                // statistics still describe an aborted read. Java's precise rethrow keeps the
                // declared exception to IOException.
                throw t;
            }
        }
        
        // The counts are ints, so the cast to int in call does not truncate them.
        statisticsBuilder.onBytesDownloaded(totalBytesRead, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        return totalBytesRead;
    }
    
    
    /**
     * Mockable class to get around final classes...
     */
    @VisibleForTesting
    static class ConnectionOpener {
        private final String mUserAgent;
        private final int mConnectTimeoutMillis;
        private final int mReadTimeoutMillis;
        
        @Nonnull
        public static ConnectionOpener getInstance() {
            // Created lazily on first use through the holder class, which the JVM initializes
            // once, reading DownloadServiceConfig.INSTANCE at that moment.
            return Holder.INSTANCE;
        }

        /**
         * Initialize an object.
         *
         * @param config Service configuration. Cannot be null.
         */
        private ConnectionOpener(@Nonnull final DownloadServiceConfig config) {
            // The settings are copied once, so config changes made later do not affect connections
            // opened by this instance.
            mUserAgent = config.getHttpUserAgent(); 
            mConnectTimeoutMillis = config.getHttpConnectionTimeoutMilliseconds();
            mReadTimeoutMillis = config.getHttpSocketTimeoutMilliseconds();
        }

        @Nonnull
        public HttpURLConnection openConnection(final String urlString) throws IOException {
            // A malformed URL throws MalformedURLException, which is an IOException, so call
            // routes it through fail. A non-HTTP scheme instead fails the cast below with a
            // ClassCastException. openConnection does not contact the server; the request goes out
            // when call asks for the response code.
            final URL downloadRequestURL = new URL(urlString);
            final HttpURLConnection urlConnection = (HttpURLConnection)downloadRequestURL.openConnection();

            urlConnection.setRequestProperty("User-Agent", mUserAgent);
            urlConnection.setConnectTimeout(mConnectTimeoutMillis);
            urlConnection.setReadTimeout(mReadTimeoutMillis);

            return urlConnection;
        }
        
        private static final class Holder {
            private static final ConnectionOpener INSTANCE = new ConnectionOpener(DownloadServiceConfig.INSTANCE);
        }
    }
}
