/*
 * Moves request building off the dispatching thread. execute hands a runnable to the executor that
 * the async builder supplies; that runnable calls buildAsync, times and logs the build, then
 * dispatches CheckDuplicateRequests with the built request and the original response handler. The
 * executor is fetched once in the constructor, so a builder returning no executor fails when the
 * command is created rather than when it runs.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;
import com.amazon.bolthttp.internal.util.TimeUtils;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

/**
 * This class contains commands for those requests initially specified with
 * {@link com.amazon.bolthttp.Request.AsyncBuilder}. It asynchronously
 * builds them and dispatches new commands with the built Request.
 */
public final class ExecuteAsyncRequestBuilder<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    private final Request.AsyncBuilder<T> mRequestBuilder;
    private final ResponseHandler<T> mResponseHandler;
    private final Executor mExecutor;

    public ExecuteAsyncRequestBuilder(@Nonnull Request.AsyncBuilder<T> requestBuilder,
            @Nonnull ResponseHandler<T> responseHandler) {
        super(Affinity.OverlordAffinity.class);
        if (requestBuilder == null) throw new NullPointerException("requestBuilder == null");
        if (responseHandler == null) throw new NullPointerException("responseHandler == null");
        mRequestBuilder = requestBuilder;
        mResponseHandler = responseHandler;
        // getExecutor is called only here, so the executor in use is whatever the builder returned
        // at construction.
        mExecutor = mRequestBuilder.getExecutor();
        if (mExecutor == null) {
            throw new NullPointerException(mRequestBuilder.getClass().getSimpleName() +
                    ".getExecutor() == null");
        }
    }

    @Override
    protected void execute() {
        // Returns at once; the next command is dispatched later from the executor's thread.
        mExecutor.execute(new AsyncRequestBuilderRunnable());
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, requestBuilder=%s]",
                getClass().getSimpleName(),
                mRequestBuilder);
    }

    /**
     * An inner (non-static) class, so it reads the outer command's builder and handler and uses
     * its logger and dispatch.
     */
    private class AsyncRequestBuilderRunnable implements Runnable {

        @Override
        public void run() {
            // Build asynchronously
            long beforeBuild = TimeUtils.getTimeMillis();
            Request<T> request = mRequestBuilder.buildAsync();
            // A null build throws on the executor thread, so nothing is dispatched and the
            // response handler is never called from here.
            if (request == null) throw new NullPointerException(mRequestBuilder.getClass().getSimpleName() + ".buildAsync() == null");
            // Elapsed build time in milliseconds; 250 ms or more logs at INFO (say 300 ms),
            // anything less at DEBUG (say 100 ms).
            long elapsedBuild = TimeUtils.getTimeMillis() - beforeBuild;

            // Log build time
            Logger.Type logType = (elapsedBuild >= 250 ? Logger.Type.INFO : Logger.Type.DEBUG);
            getLogger().log(logType,
                    "ExecuteAsyncRequestBuilder: (%sms) Asynchronously built %s",
                    elapsedBuild, request);

            // Dispatch next command
            dispatch(new CheckDuplicateRequests<>(request, mResponseHandler));
        }
    }
}
