package com.amazon.avod.http;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Repeats a request after any I/O failure, whether or not the request had already been sent,
 * until the retry count is used up. Failures that a repeat cannot cure (an unknown host, an SSL
 * error) are not repeated.
 */
public class AggressiveHttpRetryHandler implements HttpRequestRetryHandler {

    private final int mRetryCount;

    /**
     * @param retryCount retries allowed after the first execution; 0 for none.
     */
    public AggressiveHttpRetryHandler(final int retryCount) {
        Preconditions.checkArgument(retryCount >= 0, "retryCount must be >= 0");
        mRetryCount = retryCount;
    }

    @Override
    public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
        if (executionCount > mRetryCount) {
            return false;
        }
        if (exception instanceof UnknownHostException || exception instanceof SSLException) {
            return false;
        }
        DLog.warnf("Retrying HTTP request (execution %s of %s) after %s", executionCount, mRetryCount + 1, exception);
        return true;
    }
}
