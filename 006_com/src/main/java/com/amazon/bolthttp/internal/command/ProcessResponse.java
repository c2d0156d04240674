/*
 * Runs a request's response handler on the HTTP response and decides what happens next on the CPU
 * affinity. On success it may dispatch an UpdateMemoryCache command, reports a SUCCESS event, then
 * dispatches the success callback. On a checked exception it records the failure on the
 * RequestContext taken from the StrategyHelper and reports a FAILURE event. It then asks the
 * strategy's retry policy whether to dispatch a FetchFromServer retry or a failure callback. A
 * RuntimeException from the handler escapes execute without any of that handling.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.CPUSharedState;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.util.StrategyHelper;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.amazon.bolthttp.policy.RequestContext;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class ProcessResponse<T> extends Command<Affinity.CPUAffinity, CPUSharedState> {

    private final Request<T> mRequest;
    private final RequestStrategy mRequestStrategy;
    /**
     * Kept so a retry can pass the same helper to FetchFromServer, which keeps the retry working
     * with the same request context.
     */
    private final StrategyHelper<T> mStrategyHelper;
    private final HttpResponse mHttpResponse;
    private final RequestContext mRequestContext;

    ProcessResponse(@Nonnull final Request<T> request, @Nonnull final StrategyHelper<T> strategyHelper,
                    @Nonnull final HttpResponse httpResponse) {
        super(Affinity.CPUAffinity.class);
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        if (strategyHelper == null) {
            throw new NullPointerException("strategyHelper == null");
        }
        if (httpResponse == null) {
            throw new NullPointerException("httpResponse == null");
        }
        mRequest = request;
        mStrategyHelper = strategyHelper;
        // The request context is read once here; the exception recorded on it later is what the
        // retry policy inspects in shouldRetry and getReturnedException.
        mRequestContext = mStrategyHelper.getRequestContext();
        mRequestStrategy = mStrategyHelper.getRequestStrategy();
        mHttpResponse = httpResponse;
    }

    @Override
    protected void execute() {
        // Hand off the HTTP response to the response handler, then complete the request if successful. If the
        // response handler throws an exception, dispatch a retry command or indicate failure via the callback
        // based on the retry policy. Emit an event regardless of the outcome of the callback processor.
        final HttpResponse.Handler<T> responseHandler = mRequest.getResponseHandler();
        // Start of the timing window reported in both the SUCCESS and FAILURE events; on success
        // it also covers the cache-update dispatch.
        final long start = TimeUtils.getTimeMillis();
        try {
            final T response = responseHandler.process(mHttpResponse);
            // A null response skips the cache update, because UpdateMemoryCache throws on a null
            // value; the success callback still receives the null response.
            if (mRequest.hasMemoryCache() && response != null) {
                dispatch(new UpdateMemoryCache<>(mRequest, response));
            }
            reportEvent(EventListener.ResponseHandlerEvent.State.SUCCESS, TimeUtils.getTimeMillis() - start, null);
            dispatch(InvokeCallback.onSuccess(mRequest, response));
        } catch (Exception e) {
            // A RuntimeException leaves execute before onAttemptFailure, logging, event reporting
            // or any callback dispatch.
            if (e instanceof RuntimeException) {
                // Don't retry if responseHandler throws a RuntimeException.
                throw (RuntimeException) e;
            }
            // The exception must be stored before shouldRetry is asked, so the policy can read it
            // through getLastException.
            mRequestContext.onAttemptFailure(e);
            getLogger().log(Logger.Type.WARN,
                            "ProcessResponse: (%sms, #%s) Caught exception %s for %s",
                            mRequestContext.getTotalElapsedTime(), mRequestContext.getAttemptCount(),
                            e, mRequest.toSimpleString());
            reportEvent(EventListener.ResponseHandlerEvent.State.FAILURE, TimeUtils.getTimeMillis() - start, e);
            // The retry decision is made only by the strategy's retry policy, which sees the
            // shared request context, including its attempt count and elapsed time.
            if (mRequestStrategy.getRetryPolicy().shouldRetry(mRequestContext)) {
                getLogger().log(Logger.Type.INFO,
                                "ProcessResponse: Retrying request %s",
                                mRequest.toSimpleString());
                dispatch(new FetchFromServer<T>(mRequest, mStrategyHelper));
            } else {
                // The interface marks this result as non-null, and the check below turns a null
                // into a NullPointerException instead of a failure callback with no cause.
                final Exception ex = mRequestStrategy.getRetryPolicy().getReturnedException(mRequestContext);
                if (ex == null) {
                    throw new NullPointerException("RetryPolicy.getReturnedException() == null");
                }
                getLogger().log(Logger.Type.WARN,
                                "ProcessResponse: (%sms, #%s) Aborting request due to %s for %s",
                                mRequestContext.getTotalElapsedTime(), mRequestContext.getAttemptCount(),
                                ex, mRequest);
                // The failure is attributed to the response handler component, and the callback
                // receives the policy's exception rather than the handler's original one.
                dispatch(InvokeCallback.onFailure(mRequest, BoltException.Component.RESPONSE_HANDLER, ex));
            }
        }
    }

    /**
     * One event object is built and passed to every listener in turn; with no listeners, no event
     * is created.
     */
    private void reportEvent(@Nonnull final EventListener.ResponseHandlerEvent.State state, final long durationMillis,
            @Nullable final Exception exception) {
        final List<EventListener> eventListeners = mRequest.getEventListeners();
        if (eventListeners.size() != 0) {
            final EventListener.ResponseHandlerEvent responseHandlerEvent =
                    new EventListener.ResponseHandlerEvent(state, durationMillis, exception);
            for (EventListener listener : mRequest.getEventListeners()) {
                listener.onResponseHandlerEvent(responseHandlerEvent, mRequest);
            }
        }
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", this.getClass().getSimpleName(), mRequest.toSimpleString());
    }
}
