package com.amazon.avod.util;

import android.os.Handler;
import android.os.Message;

import com.amazon.avod.http.service.HttpServiceClient;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Runs one service call on its own thread and hands the answer to a handler: the message's
 * {@code what} is the {@link ServiceResponseStatus} code, its {@code obj} the answer on success
 * or the exception on failure.
 *
 * @param <T> the type of the service's answer
 */
public class AVODServiceBackgroundThread<T> extends Thread {
    private final AVODSynchronousServiceRequest<T> mRequest;
    private final Handler mHandler;

    /**
     * @param parameters the call's request parameters
     * @param client the service client to call
     * @param handler receives the answer
     */
    public AVODServiceBackgroundThread(@Nonnull final Map<String, String> parameters,
            @Nonnull final HttpServiceClient<T> client, @Nonnull final Handler handler) {
        super("AVODServiceBackgroundThread");
        mRequest = new AVODSynchronousServiceRequest<T>(Preconditions.checkNotNull(parameters, "parameters"),
                Preconditions.checkNotNull(client, "client"));
        mHandler = Preconditions.checkNotNull(handler, "handler");
    }

    @Override
    public void run() {
        final AVODSynchronousServiceRequest.ServiceResponse<T> response = mRequest.makeRequest();
        final Message message = mHandler.obtainMessage(response.status.getCode());
        message.obj = response.status == ServiceResponseStatus.SUCCESS ? response.data : response.exception;
        mHandler.sendMessage(message);
    }
}
