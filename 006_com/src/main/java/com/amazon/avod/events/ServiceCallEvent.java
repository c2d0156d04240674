package com.amazon.avod.events;

import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A basic {@link Event} that makes a service call to an endpoint.
 *
 * @param <T> The strongly-typed response for the {@link AbstractServiceClient}
 */
public abstract class ServiceCallEvent<T> extends AbstractEvent {
    protected final DataConnection mDataConnection;

    public ServiceCallEvent(
            final EventData eventData,
            final EventPolicy eventPolicy,
            final DataConnection dataConnection
    ) {
        super(eventData, eventPolicy);
        mDataConnection = dataConnection;
    }

    @Override
    public Event.ProcessResponse process(final EventPersistance persistence) {
        // Null means continue. Any other response is returned as is, and no request is built.
        Event.ProcessResponse response = preprocessLocally(persistence);
        if (response == null) {
            // Only the service call itself is inside the try. Exceptions from createRequest
            // propagate out of process.
            final HttpServiceClientRequest request = createRequest(persistence);

            response = makeServiceCall(request);
        }

        return response;
    }

    /**
     * Can be overridden to provide functionality that should be executed when {@link ServiceCallEvent#process}
     * is called.  The default implementation simply checks whether a data connection is available,
     * if so, will give all the rest of the functionality in {@link ServiceCallEvent} a pass.
     *
     * @param persistence The {@link EventPersistance} layer with which to persist any data.
     * @return null if the processing should continue, or a {@link com.amazon.avod.events.Event.ProcessResponse}
     *         if no further processing should be done.
     */
    @Nullable
    protected Event.ProcessResponse preprocessLocally(@Nonnull final EventPersistance persistence) {
        // With no data connection the result is SKIPPED. EventManager then calls no policy
        // callback, and the row stays for a later run.
        return !mDataConnection.hasDataConnection() ? Event.ProcessResponse.SKIPPED : null;
    }

    private Event.ProcessResponse makeServiceCall(@Nonnull final HttpServiceClientRequest request) {
        Event.ProcessResponse response;
        try {
            // Any exception, runtime ones included, becomes FAILED, so it cannot escape to the
            // manager thread. The response body is not used.
            getClient().execute(request);
            response = Event.ProcessResponse.SUCCESS;
        } catch (final Exception ex) {
            DLog.exceptionf(ex, "Absorbing an exception occurred while reporting an event");
            response = Event.ProcessResponse.FAILED;
        }

        return response;
    }

    /**
     * The underlying service client.
     * @return the client that executes the request against the endpoint
     */
    @Nonnull
    protected abstract AbstractServiceClient<T> getClient();

    /**
     * Specifies how the request should be created.
     *
     * @param persistence The {@link EventPersistance} from which any persisted data can be obtained.
     * @return The {@link HttpServiceClientRequest} that should be sent to the endpoint.
     */
    @Nonnull
    protected abstract HttpServiceClientRequest createRequest(@Nonnull EventPersistance persistence);
}
