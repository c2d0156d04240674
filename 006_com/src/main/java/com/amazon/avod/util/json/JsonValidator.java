package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods which assist in validation of JSON token streams.
 */
public class JsonValidator {

    /**
     * Utility method for checking that a token we expected matches the token we were actually given
     *
     * @param expectedJsonToken
     *            the token we expected
     * @param actualJsonToken
     *            the token we actually got
     * @param parser
     *            the parser instance we were asking for events
     * @throws JsonParseException
     *             if the tokens don't match
     */
    public static void checkEqual(@Nonnull final JsonToken expectedJsonToken,
            @Nullable final JsonToken actualJsonToken, @Nonnull final JsonParser parser) throws JsonParseException {

        Preconditions.checkNotNull(expectedJsonToken);
        Preconditions.checkNotNull(parser);

        // Tokens are enum constants, so identity comparison is exact; a null actual token, as at
        // end of input, never matches and throws.
        if (expectedJsonToken != actualJsonToken) {
            final String msg = String.format("JsonTokens do not match: expected=%s, actual=%s", expectedJsonToken,
                    actualJsonToken);
            // The reported location is the parser's current position, which lies at or after the
            // token just read.
            throw new JsonParseException(msg, parser.getCurrentLocation());
        }
    }

    /**
     * If the condition is false, constructs an exception with the message governed by:
     * {@code String.format(errorMessage, errorMessageArgs)}
     *
     * @param condition condition to test
     * @param parser parser whose current location is reported
     * @param errorMessage the message (possibly a format)
     * @param errorMessageArgs the (optional) arguments
     * @throws JsonParseException the relevant exception
     */
    @SuppressWarnings("PMD.UnnecessaryAnnotationValueElement")
    public static void checkState(final boolean condition,
            @Nonnull final JsonParser parser, @Nonnull final String errorMessage,
            final Object... errorMessageArgs) throws JsonParseException {
        if (!condition) {
            // Formatting runs only on failure. A message with a literal % must write it as %%,
            // e.g. "100%" would make String.format throw instead of the intended
            // JsonParseException.
            final String reason = String.format(errorMessage, errorMessageArgs);
            // E.g. reason "missing id" gives "JSON failed validation: reason=missing id".
            final String message = String.format("JSON failed validation: reason=%s", reason); 
            throw new JsonParseException(message, parser.getCurrentLocation());
        }
    }

    /**
     * @return whether or not the token is a value that would indicate we are currently inside a json array
     */
    public static boolean isInsideArray(@Nullable final JsonToken token) {
        // Null, as at end of input, counts as outside, so a loop driven by this stops instead of
        // calling nextToken() forever.
        return token != null && token != JsonToken.END_ARRAY;
    }

    /**
     * @return whether or not the token is a value that would indicate we are currently inside a json object
     */
    public static boolean isInsideObject(@Nullable final JsonToken token) {
        // Same rule as isInsideArray: null or END_OBJECT ends the object.
        return token != null && token != JsonToken.END_OBJECT;
    }
}
