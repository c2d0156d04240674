/*
 * An HttpException carrying the status code of a failed response, which MetricEventListener
 * reports as HttpStatusCode-<code>.
 */
package com.amazon.avod.http;

import org.apache.http.HttpException;

public class HttpStatusCodeException extends HttpException {
    private static final long serialVersionUID = -5369430141998361185L;

    private final int mStatusCode;

    public HttpStatusCodeException(final String message, final int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
