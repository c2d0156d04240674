/*
 * Downloads the text at a URL over HTTP and parses it into an IMDbItem with IMDbItemImpl.fromJson.
 * It returns null when the URL is null or empty, or when opening or reading the connection throws
 * an IOException. Timing is recorded by an outer INFO trace and three DEBUG sub-traces for
 * connecting, streaming and parsing. The parse duration is also logged. The connection and reader
 * are released in a finally block whether or not the download succeeds.
 */
package com.amazon.avod.imdb;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The client is responsible for fetching IMDb from the service, and converting it into
 * our internal model representation.
 */
public class IMDbClient {

    /**
     * Converted with TimeUnit before use, so 10 seconds becomes 10000 milliseconds; only the
     * connect timeout uses it.
     */
    private static final int IMDB_REQUEST_TIMEOUT_SECONDS = 10;

    /**
     * fetches an IMDb json response from the imdbDataUrl and converts it to an {@link IMDbItem}.
     * @param imdbDataUrl the URL to the IMDb JSON.
     * @return an {@link IMDbItem} built from JSON downloaded from the imdbDataUrl.
     */
    @Nullable
    public static IMDbItem fetchIMDbItem(final String imdbDataUrl) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "IMDbClient:fetchItem");
        // Stays null unless fromJson completes, so every caught failure and the skipped-URL branch
        // return null.
        IMDbItem result = null;
        BufferedReader reader = null;
        HttpURLConnection conn = null;

        // A null or empty URL skips all network work, logs once and falls through to return null.
        if (!Strings.isNullOrEmpty(imdbDataUrl)) {
            try {
                DLog.logf("Got IMDb from service: %s", imdbDataUrl);
                TraceKey subTraceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "IMDbClient:fetchItem:establishConnection");
                final URL imdbUrl = new URL(imdbDataUrl);
                conn = (HttpURLConnection) imdbUrl.openConnection();
                Profiler.endTrace(subTraceKey);
                subTraceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "IMDbClient:fetchItem:streamData");
                // Set after openConnection but before getInputStream, because getInputStream is
                // the call that actually connects.
                conn.setConnectTimeout(
                        (int) TimeUnit.MILLISECONDS.convert(
                                IMDB_REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS));
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                final StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so the lines are joined directly with nothing
                // between them before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                Profiler.endTrace(subTraceKey);
                subTraceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "IMDbClient:fetchItem:parseResult");
                final long startMillis = System.currentTimeMillis();
                result = IMDbItemImpl.fromJson(sb.toString());
                DLog.devf("Finished IMDb JSON parsing in %d milliseconds", System.currentTimeMillis() - startMillis);
                Profiler.endTrace(subTraceKey);
            } catch (final MalformedURLException exception) {
                DLog.exceptionf(exception, "IMDb url %s was found to be malformed", imdbDataUrl);
            } catch (final IOException exception) {
                DLog.error("Error while trying to download IMDb information", exception);
            } finally {
                // Runs on success and failure alike; a failure to close the reader is only logged,
                // so it cannot replace the result or throw.
                if (conn != null) {
                    conn.disconnect();
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException ioe) {
                        DLog.exception(ioe, "Could not close BufferedReader while finishing IMDb JSON parsing");
                    }
                }
            }
        } else {
            DLog.log("No IMDb URL currently available for this ASIN.");
        }

        // Ends the outer trace on both the fetched and the skipped-URL paths before the result is
        // returned.
        Profiler.endTrace(traceKey);
        return result;
    }
}
