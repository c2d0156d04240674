/*
 * Immutable holder for an interaction response's message, type and encoded JSON body. They are set
 * once in the constructor and exposed through getters, and the body stays encoded because nothing
 * here parses it.
 */
package com.amazon.avod.core;

/**
 * Represents an interaction response.
 *
 */
public class InteractionResponse {

    private final String mMessage;
    private final String mType;
    private final String mEncodedJsonBody;

    public InteractionResponse(final String message, final String type, final String encodedJsonBody) {
        super();
        this.mMessage = message;
        this.mType = type;
        this.mEncodedJsonBody = encodedJsonBody;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getType() {
        return mType;
    }

    public String getEncodedJsonBody() {
        return mEncodedJsonBody;
    }

}
