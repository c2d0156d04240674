package com.amazon.avod.http;

import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;

import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Calculates the back off time between successive HTTP requests. A Retry-After header in the
 * previous response takes precedence; otherwise the delay grows geometrically with the number
 * of attempts.
 */
public final class GeometricBackoffCalculator {

    private final double mBackoffFactor;
    private final int mInitialFactor;

    /**
     * @param backoffFactor Backoff will be initialFactor * backoffFactor^(n-1) for the nth attempt
     * @param initialFactor An additional global factor to back off by
     */
    public GeometricBackoffCalculator(final double backoffFactor, final int initialFactor) {
        super();
        mBackoffFactor = backoffFactor;
        mInitialFactor = initialFactor;
    }

    /**
     * @param lastException The exception caused by the previous request (if any)
     * @param lastResponse The response from the previous request
     * @param numberOfAttempts The number of attempts made so far
     * @return The amount of milliseconds to delay the next request by
     */
    public long getDelay(final Exception lastException, final HttpResponse lastResponse,
                         final int numberOfAttempts) {

        Calendar retryAfterDate = null;
        if (lastResponse != null) {
            // Handle an HTTP specified Retry-After response header; only the first one is used
            Header[] headers = lastResponse.getHeaders("retry-after");
            if (headers.length > 1) {
                DLog.error("Multiple retry after headers in an http response");
            }
            // The loop exits after the first header. With no headers, retryAfterDate stays null
            // and the geometric delay is used.
            for (Header header : headers) {
                retryAfterDate = HeaderDateUtils.parseHeaderDate(header);
                break;
            }
        }

        long sleepMillis;
        if (retryAfterDate != null) {
            // Retry-after header present (either as a delta seconds or http date)
            sleepMillis = Math.max(0, retryAfterDate.getTimeInMillis() - System.currentTimeMillis());
        } else {
            // Geometric delay: initialFactor * backoffFactor^(attempts - 1)
            sleepMillis = (long) (mInitialFactor * Math.pow(mBackoffFactor, numberOfAttempts - 1));
            DLog.dev("Sleep calculated at: ", sleepMillis);
        }
        return sleepMillis;
    }

    /**
     * Sums the delays still to come for attempts numberOfAttempts through maxAttempts - 1, each
     * being initialFactor * backoffFactor^(n-1), and truncates only the total. Example: factor 2,
     * initial 1000, attempt 1, max 4 gives 1000 * (1 + 2 + 4) = 7000 ms. It returns 0 when
     * numberOfAttempts >= maxAttempts.
     */
    private long getTotalRemainingDelay(final int numberOfAttempts, final int maxAttempts) {
        double factor = Math.pow(mBackoffFactor, numberOfAttempts - 1);
        double runningTotal = 0L;
        for (int n = numberOfAttempts; n < maxAttempts; n++) {
            runningTotal += factor;
            factor *= mBackoffFactor;
        }

        return (long) (mInitialFactor * runningTotal);
    }

    /**
     * @param attempt       the attempt number
     * @param maxAttempts   the max number of attempts
     * @param endOfBlackout the end of the backoff blackout period
     * @return true if we should back off to accommodate a call after current blackout
     */
    public boolean allowBackoffDuringBlackout(final int attempt, final int maxAttempts, final long endOfBlackout) {
        long maxWait = getTotalRemainingDelay(attempt, maxAttempts);
        // True only when attempts remain and now plus all remaining backoff goes past the end of
        // the blackout, so backing off can outlast it.
        return attempt < maxAttempts
                && System.currentTimeMillis() + maxWait > endOfBlackout;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final GeometricBackoffCalculator that = (GeometricBackoffCalculator) o;

        // The double is boxed, so Double.equals applies: NaN equals NaN, but 0.0 and -0.0 differ.
        // This keeps equals consistent with hashCode.
        return Objects.equal(mBackoffFactor, that.mBackoffFactor)
                && Objects.equal(mInitialFactor, that.mInitialFactor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mBackoffFactor, mInitialFactor);
    }
}
