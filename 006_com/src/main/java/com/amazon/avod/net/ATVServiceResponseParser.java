package com.amazon.avod.net;

import com.amazon.avod.core.AVODRemoteException;

/**
 * Parses responses from the middleware services.
 * <p/>
 * Responses are of the following format:
 * {@code {"statusCode":"SUCCESS", "metadata": {}, "body":{} } }
 *
 * @param <T> the type to parse the response to
 */
public interface ATVServiceResponseParser<T> {

    /**
     * Parses the server response and checks it for errors.
     *
     * @param serverResponse The server response string.
     * @return T this particular implementation's response class
     * @throws AVODRemoteException if there is subclass specific error in the response
     */
    T parseResponse(String serverResponse) throws AVODRemoteException;

    /**
     * Contains the field IDs for the top-level message fields from the Middleware service.
     */
    public static final class MESSAGE_FIELD {
        /** String -> JSONObject with Key/Value metadata about the response. */
        public static final String METADATA = "metadata";

        /** String -> JSONObject of the message content of the response. */
        public static final String BODY = "body";

        /** String id for status field. */
        public static final String STATUS = "statusCode";
    }

    /** Unique Status Code strings. */
    public static final class STATUS_CODE {
        /** Indicates a general error was passed back. */
        public static final String ERROR = "ERROR";
    }
}
