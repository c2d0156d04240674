package com.amazon.avod.provider.module.impl;

import android.os.Message;

import com.amazon.avod.core.AVODRemoteRuntimeException;
import com.amazon.avod.util.ServiceResponseStatus;

import javax.annotation.Nonnull;

/**
 * Holds shared utility methods for dealing with {@link com.amazon.avod.provider.module.impl.CacheException}s.
 */
public class CacheExceptionUtils {
    /**
     * Only static helpers here, so the class is never instantiated.
     */
    private CacheExceptionUtils() {
    }

    /**
     * Converts a {@link com.amazon.avod.provider.module.impl.CacheException} to an Android {@link android.os.Message}
     * so that it can be passed to the UI thread.
     * @param ex The exception to convert.
     * @return A message carrying the error code and the inner exception.
     */
    @Nonnull
    public static Message toMessage(@Nonnull final CacheException ex) {
        final Throwable innerException = ex.getCause();
        // Message.obtain takes a message from the Android pool instead of allocating one.
        final Message errorMessage = Message.obtain();
        // Remote errors keep their own status code and unwrap their inner exception. Any other
        // cause, including null, is reported as UNKNOWN_ERROR with the cause as obj.
        if (innerException instanceof AVODRemoteRuntimeException) {
            final AVODRemoteRuntimeException remoteException = (AVODRemoteRuntimeException) innerException;
            errorMessage.what = remoteException.getServiceResponseStatus().getCode();
            errorMessage.obj = remoteException.getInnerException();
        } else {
            errorMessage.what = ServiceResponseStatus.UNKNOWN_ERROR.getCode();
            errorMessage.obj = innerException;
        }
        return errorMessage;
    }
}
