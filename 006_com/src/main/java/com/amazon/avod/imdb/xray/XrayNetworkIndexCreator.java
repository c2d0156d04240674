package com.amazon.avod.imdb.xray;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.io.Closer;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.download.XrayIndexLoadStatus;
import com.amazon.avod.xray.download.XrayPluginResponseHolder;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Responsible for downloading the Xray document from the network and putting the data in the passed response holder.
 */
class XrayNetworkIndexCreator {
    private final XrayConfig mXrayConfig;
    private final XrayIndexParser mParser;

    public XrayNetworkIndexCreator(@Nonnull final XrayConfig xrayConfig,
            @Nonnull final XrayIndexParser parser) {

        mXrayConfig = Preconditions.checkNotNull(xrayConfig);
        mParser = Preconditions.checkNotNull(parser);
    }

    /**
     * Loads the Xray index from the document at the given URL into the response holder.
     * @param url The URL of the Xray document.
     * @param responseHolder Response holder to hold the data.
     * @return The finished load status.
     */
    public XrayIndexLoadStatus loadXray(@Nullable final String url,
            @Nonnull final XrayPluginResponseHolder responseHolder) {
        XrayIndexLoadStatus toReturn;

        try {
            // A malformed url is reported as RUNTIME without any download attempt.
            final URL xrayUrl = new URL(url);
            toReturn = createFromUrl(xrayUrl, responseHolder);
        } catch (final MalformedURLException e) {
            DLog.errorf("Could not download IMDb Xray data since URL is malformed: %s", url);
            responseHolder.transitionToError(PluginErrorType.RUNTIME);
            toReturn = responseHolder.getFinishedResult();
        }

        return toReturn;
    }

    /**
     * Downloads the Xray document at the specified URL and synthesizes that document into an Xray Index.
     * Will retry the download up to the retry count specified in {@link XrayConfig}.
     * @param xrayUrl The URL to download the Xray document from.
     * @param responseHolder Response holder to hold the data.
     * @return The finished load status.
     */
    @VisibleForTesting
    XrayIndexLoadStatus createFromUrl(@Nonnull final URL xrayUrl, @Nonnull final XrayPluginResponseHolder responseHolder) {
        // Every IOException is retried; parse errors are not.
        XrayIndexLoadStatus toReturn = null;
        Throwable lastException = null;
        // A retry count of 2 gives 3 calls, and 0 gives one call. A negative count makes no call
        // and ends in a DOWNLOAD error.
        final int maxRetries = mXrayConfig.getXrayDocumentRetryCount();
        final int maxCalls = maxRetries + 1;
        for (int tryNum = 1; tryNum <= maxCalls; tryNum++) {
            DLog.logf("Making call %d to fetch Xray", tryNum);
            try {
                // Retries follow at once, with no delay between calls.
                final XrayIndex result = mParser.tryToCreateIndex(xrayUrl);
                responseHolder.setIndex(result);
                responseHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
                toReturn = responseHolder.getFinishedResult();
                break;
            } catch (final JsonParseException e) {
                // JSON parse exceptions should not be retried.
                DLog.exceptionf(e, "Could not parse Xray document.");
                // Parse errors end the loop, since fetching the same document again would not
                // change the result.
                responseHolder.transitionToError(PluginErrorType.PARSE);
                toReturn = responseHolder.getFinishedResult();
                break;
            } catch (final IOException e) {
                DLog.warnf("Failed to download Xray document on try %d", tryNum);
                // Only the last IOException is kept, and it is logged once every call has failed.
                lastException = e;
            }
        }

        // toReturn is still null only when every call threw IOException or no call ran.
        if (toReturn == null) {
            // The logged count is the retry count, not the number of calls; with 2 retries there
            // were 3 calls.
            DLog.exceptionf(lastException, "Failed to download Xray document after %d retries", maxRetries);
            responseHolder.transitionToError(PluginErrorType.DOWNLOAD);
            toReturn = responseHolder.getFinishedResult();
        }

        return toReturn;
    }

    /**
     * Helper class that wraps responsibility of parsing index from network
     */
    @VisibleForTesting
    static class XrayIndexFromNetworkParser extends XrayIndexParser {

        private final XrayConfig mXrayConfig;

        /**
         * Uses the shared XrayConfig singleton.
         */
        XrayIndexFromNetworkParser() {
            this(XrayConfig.getInstance());
        }

        @VisibleForTesting
        XrayIndexFromNetworkParser(@Nonnull final XrayConfig xrayConfig) {
            mXrayConfig = Preconditions.checkNotNull(xrayConfig, "XrayConfig");
        }

        /**
         * Attempt to create an index from an Xray Document specified by the provided URL.
         * @param xrayUrl The URL to download the Xray file from.
         * @return The Xray index that was generated from data retrieved from the network.
         * @throws IOException If there is a problem reading from the network.
         * @throws JsonParseException If there is a problem parsing the document.
         */
        @Override
        public XrayIndex tryToCreateIndex(@Nonnull final URL xrayUrl) throws IOException, JsonParseException {
            HttpURLConnection conn = null;
            final int xrayTimeoutRequest = mXrayConfig.getXrayTimeoutTimeInMillis();
            final Closer closer = new Closer();
            try {
                // The cast holds only for http or https URLs.
                conn = (HttpURLConnection) xrayUrl.openConnection();
                // Connect and read timeouts both get this value. The read timeout applies to each
                // read, not to the whole download.
                conn.setConnectTimeout(xrayTimeoutRequest);
                conn.setReadTimeout(xrayTimeoutRequest);
                // Registering the stream with the Closer means finally closes it before
                // disconnecting, also when parse throws.
                final InputStream inputStream = closer.add(conn.getInputStream());
                return parse(inputStream);
            } finally {
                closer.close();
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
