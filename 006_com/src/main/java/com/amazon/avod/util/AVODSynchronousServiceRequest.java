package com.amazon.avod.util;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpServiceClient;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Execute a single synchronous request to the back-end service and provide the the caller with a
 * response wrapper that indicates the status of the call.
 *
 * @param <T> The concrete return type of the server call execution.
 */
public class AVODSynchronousServiceRequest<T> {
    private final Map<String, String>   mParameters;
    private final HttpServiceClient<T> mClient;

    public AVODSynchronousServiceRequest(final Map<String, String> parameters,
                                         final HttpServiceClient<T> client)
    {
        mParameters = parameters;
        mClient = client;
    }

    /**
     * Execute the service call.
     * @return A wrapper that contains the results of the request or wraps information about the error condition.
     */
    @Nonnull
    public ServiceResponse<T> makeRequest()
    {
        // Status starts as SUCCESS and changes only in a catch block. On failure, data stays null.
        final ServiceResponse<T> response = new ServiceResponse<T>();
        response.status = ServiceResponseStatus.SUCCESS;
        try
        {
            DLog.dev("Executing service call");
            response.data = mClient.execute(mParameters);
        }
        catch (AVODRemoteException e)
        {
            response.exception = e;

            // A remote exception without an error code counts as a malformed response, not as an
            // error reported by the service.
            if (e.getErrorCode() == null)
            {
                DLog.warn("Invalid service response");
                response.status = ServiceResponseStatus.INVALID_SERVICE_RESPONSE_ERROR;
            }
            else
            {
                DLog.exception(e, "Service error response ");
                response.status = ServiceResponseStatus.SERVICE_ERROR;
            }
        }
        catch (HttpException e)
        {
            DLog.exception(e, "HTTP error in service call");
            response.exception = e;
            response.status = ServiceResponseStatus.NETWORK_ERROR;
        }
        catch (Exception e)
        {
            DLog.exception(e, "Unknown error in service call");
            response.exception = e;
            response.status = ServiceResponseStatus.UNKNOWN_ERROR;
        }

        return response;
    }

    /**
     * Plain mutable holder. After makeRequest, exception is null on success and data is null on
     * failure.
     */
    public static class ServiceResponse<S>
    {
        public S data;
        public ServiceResponseStatus status;
        public Throwable exception;
    }
}
