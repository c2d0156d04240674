package com.amazon.avod.core;

/**
 * A model object that captures the response returned when content is added to or removed from a smartlist.
 */
public class SmartlistContentActionResponse {
    private final String mMessage;

    /**
     * The message is stored as given, and null is not rejected.
     */
    public SmartlistContentActionResponse(final String message) {
        mMessage = message;
    }

    /**
     * @return the message returned by the service.
     */
    public String getMessage() {
        return mMessage;
    }
}
