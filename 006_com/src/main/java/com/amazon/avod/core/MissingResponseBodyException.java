/*
 * Signals through the HttpException hierarchy that a response arrived without the body the caller
 * needed, with no-argument, message and message-with-cause constructors.
 */
package com.amazon.avod.core;

import org.apache.http.HttpException;

/**
 * Exception indicating that the response body is unexpectedly null.
 */
public class MissingResponseBodyException extends HttpException {
    private static final long serialVersionUID = -3654569731785399101L;

    public MissingResponseBodyException() {
        super();
    } 

    public MissingResponseBodyException(final String message) {
        super(message);
    } 

    public MissingResponseBodyException(final String message, final Throwable cause) {
        super(message, cause);
    } 
}
