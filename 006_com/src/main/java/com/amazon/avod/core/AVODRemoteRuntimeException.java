/*
 * Carries an AVODRemoteException and its service response status inside an unchecked exception;
 * the constructor stores both as given, and the two getters return them.
 */
package com.amazon.avod.core;

import com.amazon.avod.util.ServiceResponseStatus;

/**
 * Unchecked wrapper around an {@link AVODRemoteException} together with the service response status.
 */
public class AVODRemoteRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ServiceResponseStatus mStatus;
    private final AVODRemoteException mException;

    /**
     * No message or cause reaches RuntimeException, so getCause stays null and callers read the
     * wrapped exception through getInnerException.
     */
    public AVODRemoteRuntimeException(final ServiceResponseStatus status, final AVODRemoteException ex) {
        mStatus = status;
        mException = ex;
    }

    public AVODRemoteException getInnerException() {
        return mException;
    }

    public ServiceResponseStatus getServiceResponseStatus() {
        return mStatus;
    }
}
