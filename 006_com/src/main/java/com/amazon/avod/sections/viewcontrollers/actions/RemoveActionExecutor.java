/*
 * Sends a removal request for one title to a service endpoint, off the calling thread. Callers
 * hand a view model and a removal action to the async method, which queues a task on a private
 * executor. The task builds an HTTP caller from the action's API, merges the action's parameters
 * with the title's ASIN, and sends the request. Failures are only logged, and shutdown stops the
 * executor from accepting further removals.
 */
package com.amazon.avod.sections.viewcontrollers.actions;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.sections.collections.RemoveAction;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.ExecutorService;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates all logic needed to call a service endpoint to remove a title from a collection.
 */
public class RemoveActionExecutor
{
    /**
     * Created with a thread count of 1, so queued removal calls do not run in parallel with each
     * other.
     */
    private final ExecutorService mRemovalCallExecutor =
        NamedExecutors.newExpiringFixedThreadPool(1, "RemoveActionExecutor", false);

    /**
     * The response body is never used; this parser returns null for any JSON, so only a failed
     * call is noticed.
     */
    private final ATVJsonServiceResponseParser<Void> mNoOpParser = new ATVJsonServiceResponseParser<Void>()
    {
        @Override
        protected Void parseJsonBody(final JSONObject jsonBody) throws JSONException
        {
            return null;
        }
    };

    /**
     * Should be called when no more removal actions are expected to run
     */
    public void shutdown()
    {
        // Under the ExecutorService contract, tasks already submitted still run, but submitting
        // after this is rejected.
        mRemovalCallExecutor.shutdown();
    }

    /**
     * Posts request to remove the given {@link CoverArtViewModel}'s title from its collection, asynchronously.
     *
     * @param viewModel of the title being removed
     */
    public void postRemovalCallAsync(final CoverArtViewModel viewModel,
                                     final RemoveAction removeAction)
    {
        Runnable postRemovalCall = new Runnable()
        {
            @Override
            public void run()
            {
                postRemovalCallSync(viewModel, removeAction);
            }
        };
        // Wrapping the task lets the profiler trace each removal call under one name.
        mRemovalCallExecutor.submit(new ProfiledRunnable(postRemovalCall, Profiler.TraceLevel.VERBOSE, "RemoveActionCaller"));
    }

    private void postRemovalCallSync(final CoverArtViewModel viewModel,
                                     final RemoveAction removeAction)
    {
        String removalKeyValue = viewModel.getTitleModel().getAsin();
        HttpCallerBuilder<Void> httpCallerBuilder = ServiceClientSharedComponents.getInstance().newHttpCallerBuilder();
        // The no-retry client means a failed removal is sent once and not repeated.
        HttpCaller<Void> caller = httpCallerBuilder
            .withName("RemoveAction:" + removeAction.getDescriptiveText())
            .withResponseParser(mNoOpParser)
            .withAggressivePolicy()
            .withNoRetryClient()
            .withRequestBuilder(removeAction.getApi(), HttpCallerBuilder.HttpRequestType.GET)
            .build();

        // Guava's builder fails at build() if the removal key name also appears among the action's
        // own parameters.
        ImmutableMap.Builder<String, String> paramsBuilder = ImmutableMap.<String, String>builder()
            .putAll(removeAction.getParameters())
            .put(removeAction.getRemovalKeyName(), removalKeyValue);
        HttpServiceClientRequest request = HttpServiceClientRequestBuilder.newBuilder()
            .withRequestParameters(paramsBuilder.build())
            .build();

        // Errors are logged and swallowed, so the async caller gets no signal that removal failed.
        try
        {
            caller.execute(request);
        }
        catch (AVODRemoteException e)
        {
            DLog.exception(e, "Call to remove title from collection failed; title probably not removed");
        }
        catch (HttpException e)
        {
            DLog.exception(e, "Call to remove title from collection failed; title probably not removed");
        }
    }
}
