/*
 * Turns network and response-parsing events from the bolthttp client into Profiler metrics named
 * after the called API. Each event first derives a short API name from the request URL, and if
 * none is found it logs the URL and reports nothing. Timer metrics record each duration tagged
 * Success or Failure, and network timers also carry the attempt number. Counter metrics record the
 * exception type of each failed attempt or parse. Memory and disk cache events are ignored.
 */
package com.amazon.avod.http;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.google.common.collect.ImmutableList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Event listener to report NetworkCall metrics.
 */
public final class MetricEventListener extends EventListener {

    // Identifier used in metric names
    private static final String NETWORK_CALL_SUFFIX = "-NetworkCall";
    private static final String NETWORK_EXCEPTIONS_SUFFIX = "-NetworkExceptions";
    private static final String RESPONSE_HANDLER_SUFFIX = "-Parser";
    private static final String RESPONSE_EXCEPTIONS_SUFFIX = "-ParserExceptions";

    private static final Pattern sApiNamePattern = Pattern.compile("//(.*/)?([^/]+/[^/]+)/?\\?");

    private static final String SUCCESS_TYPE = "Success";
    private static final String FAILURE_TYPE = "Failure";
    private static final String SUCCESS_ATTEMPT_TYPE_PREFIX = "SuccessAttempt-";
    private static final String FAILURE_ATTEMPT_TYPE_PREFIX = "FailureAttempt-";


    /**
     * Cache events produce no metrics, so only network and parser timings are reported.
     */
    @Override
    public void onMemoryCacheEvent(final MemoryCacheEvent event, final Request<?> request) { }

    @Override
    public void onDiskCacheEvent(final DiskCacheEvent event, final Request<?> request) { }

    @Override
    public void onNetworkEvent(final NetworkEvent event, final Request<?> request) {
        String apiName = getApiShortName(request);

        // Only report when an api name could be parsed from the URL
        if (!((apiName == null) || apiName.isEmpty())) {
            reportNetworkCallDuration(apiName, event);
            reportNetworkExceptions(apiName, event);
        } else {
            DLog.errorf("Unable to parse api name for: %s", request.getUrl().toString());
        }
    }

    @Override
    public void onResponseHandlerEvent(final ResponseHandlerEvent event, final Request<?> request) {
        String apiName = getApiShortName(request);

        // Only report when an api name could be parsed from the URL
        if (!((apiName == null) || apiName.isEmpty())) {
            reportResponseDuration(apiName, event);
            reportResponseExceptions(apiName, event);
        } else {
            DLog.errorf("Unable to parse api name for: %s",
                    request.getUrl().toString());
        }
    }

    /**
     * Returns null on no match, which both event handlers treat as a reason to log instead of
     * reporting.
     */
    private static String getApiShortName(final Request<?> request) {
        Matcher shortName = sApiNamePattern.matcher(request.getUrl().toString());
        boolean found = shortName.find();

        return found ? shortName.group(2) : null;
    }

    private static void reportNetworkCallDuration(final String apiName, final NetworkEvent event) {
        String name = apiName + NETWORK_CALL_SUFFIX;
        // Any state other than SUCCESS counts as failure. A failed second attempt is tagged
        // ["Failure", "FailureAttempt-2"], so metrics can be split by outcome and by retry count.
        String status = event.getState() == NetworkEvent.State.SUCCESS ? SUCCESS_TYPE : FAILURE_TYPE;
        String statusPrefix = event.getState() == NetworkEvent.State.SUCCESS
                ? SUCCESS_ATTEMPT_TYPE_PREFIX
                : FAILURE_ATTEMPT_TYPE_PREFIX;
        String attempt = statusPrefix + event.getAttemptCount();
        ImmutableList<String> typeList = ImmutableList.of(status, attempt);
        long duration = event.getAttemptDurationMillis();
        long size = -1;

        Profiler.reportTimerMetric(new SimpleTimerMetric(name, typeList, size, duration));
    }

    // Report the exception type on a failure.
    private static void reportNetworkExceptions(final String apiName, final NetworkEvent event) {
        if (event.getState() != NetworkEvent.State.SUCCESS) {
            String name = apiName + NETWORK_EXCEPTIONS_SUFFIX;
            // One counter per failed attempt, typed by the unwrapped exception, e.g. name
            // "cd/getItems-NetworkExceptions" with type "HttpStatusCode-503".
            ImmutableList<String> typeList = ImmutableList.of(extractExceptionClassName(event.getException()));

            Profiler.reportCounterMetric(new SimpleCounterMetric(name, typeList));
        }
    }

    private static void reportResponseDuration(final String apiName,
            final ResponseHandlerEvent event) {
        String name = apiName + RESPONSE_HANDLER_SUFFIX;
        // Parser timers carry only the outcome type and have no attempt number.
        String[] status = {(event.getState() == ResponseHandlerEvent.State.SUCCESS
                ? SUCCESS_TYPE
                : FAILURE_TYPE
        )};
        ImmutableList<String> typeList = ImmutableList.copyOf(status);
        long duration = event.getDurationMillis();
        long size = -1;

        Profiler.reportTimerMetric(new SimpleTimerMetric(name, typeList, size, duration));
    }

    // Report the exception type on a failure.
    private static void reportResponseExceptions(final String apiName,
            final ResponseHandlerEvent event) {
        if (event.getState() != ResponseHandlerEvent.State.SUCCESS) {
            String name = apiName + RESPONSE_EXCEPTIONS_SUFFIX;
            ImmutableList<String> typeList =
                ImmutableList.of(extractExceptionClassName(event.getException()));

            Profiler.reportCounterMetric(new SimpleCounterMetric(name, typeList));
        }
    }

    // Unwrap RetryLimitExceptions and report HttpStatusCodeExceptions by status code.
    private static String extractExceptionClassName(final Exception inputException) {
        Throwable exception = inputException;

        // A RetryLimitException is reported by its cause's simple class name, or by its own name
        // if it has no cause. A cause that is an HttpStatusCodeException is named by class, not by
        // status code, since the status check is only an else branch.
        if (exception instanceof RetryLimitException) {
            RetryLimitException retryException = (RetryLimitException) exception;

            if (retryException.getCause() != null) {
                exception = retryException.getCause();
            }
        } else if (exception instanceof HttpStatusCodeException) {
            HttpStatusCodeException httpException = (HttpStatusCodeException) exception;

            return (HTTP_STATUS_CODE_PREFIX + httpException.getStatusCode());
        }

        // Only the simple class name is kept, e.g. SocketTimeoutException, which keeps the metric
        // type short.
        return exception.getClass().getSimpleName();
    }

    /**
     * Although it is declared below its use, this static constant is set when the class loads,
     * before any listener method can run.
     */
    private static final String HTTP_STATUS_CODE_PREFIX = "HttpStatusCode-";
}
