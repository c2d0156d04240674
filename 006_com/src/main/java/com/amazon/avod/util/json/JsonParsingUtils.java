package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonLocation;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for doing JSON stream-parsing (using Jackson streaming parser or simple Jackson-to-POJO
 * parsing)
 */
public class JsonParsingUtils {

    /**
     * Throws if the value is absent indicating that something wasn't found in the json and we can't
     * recover from it
     *
     * @param expectedJsonFieldName the json field (or negated field) that we expected to
     *            read/find/extract but we couldn't
     * @param jsonLocation the location that we want to point people to look for
     * @throws JsonContractException an exception explaining that the content wasn't found
     */
    public static void throwIfAbsent(@Nullable final Object value,
                                     @Nonnull final String expectedJsonFieldName,
                                     @Nonnull final JsonLocation jsonLocation) throws JsonContractException {

        // The arguments are checked before the value, so a misuse throws NullPointerException even
        // when the value is present.
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");
        Preconditions.checkNotNull(jsonLocation, "jsonLocation");

        // Only null counts as absent. An empty string or empty collection passes here; use
        // throwIfEmpty for collections.
        if (value == null) {
            throw new JsonContractException(expectedJsonFieldName + " wasn't found (or failed parsing) in the json",
                    jsonLocation);
        }
    }

    /**
     * Throws if the value is absent indicating that something wasn't found in the json and we can't
     * recover from it
     *
     * @param parser the parse that represents the class the couldn't do its job because something didn't
     *            appear in the json
     * @param expectedJsonFieldName the json field (or negated field) that we expected to
     *            read/find/extract but we couldn't
     * @param jsonLocation the location that we want to point people to look for
     * @throws JsonContractException an exception explaining that the content wasn't found
     */
    public static void throwIfAbsent(@Nullable final Object value,
                                     @Nonnull final JacksonJsonParser<?> parser,
                                     @Nonnull final String expectedJsonFieldName,
                                     @Nonnull final JsonLocation jsonLocation) throws JsonContractException {

        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");
        Preconditions.checkNotNull(jsonLocation, "jsonLocation");

        if (value == null) {
            // The message names the parser's class, e.g. "FooParser expected title and it wasn't
            // found ..."; getCanonicalName() returns null for anonymous classes, which then prints
            // as "null".
            throw new JsonContractException(parser.getClass().getCanonicalName()
                    + " expected " + expectedJsonFieldName + " and it wasn't found (or failed to parse) in the json",
                    jsonLocation);
        }
    }

    /**
     * Throws if the value is absent indicating that something wasn't found in the json and we can't
     * recover from it. This method doesn't nicely point to a location in the json file that needs to be
     * fixed so it's highly encouraged that you use the one that does:
     * {@link #throwIfAbsent(Object, JacksonJsonParser, String, JsonLocation)}
     *
     * @param parser the parse that represents the class the couldn't do its job because something didn't
     *            appear in the json
     * @param expectedJsonFieldName the json field (or negated field) that we expected to
     *            read/find/extract but we couldn't
     * @throws JsonContractException an exception explaining that the content wasn't found
     */
    public static void throwIfAbsent(@Nullable final Object value,
                                     @Nonnull final JacksonJsonParser<?> parser,
                                     @Nonnull final String expectedJsonFieldName) throws JsonContractException {

        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(expectedJsonFieldName, "expectedJsonFieldName");

        if (value == null) {
            // No location is attached, so the exception's toString() shows only the message.
            throw new JsonContractException(parser.getClass().getCanonicalName()
                    + " expected " + expectedJsonFieldName + " and it wasn't found (or failed to parse) in the json");
        }
    }

    /**
     * Throws if the collection is empty (implying no items found in the json structure) indicating that
     * something wasn't found in the json and we can't recover from it
     *
     * @param collection the collection that should have at least one element
     * @param collectionName a human-readable name of the thing being checked for emptiness
     * @param jsonLocation the location that we want to point people to look for
     * @throws JsonContractException an exception explaining that the content wasn't found
     */
    public static void throwIfEmpty(final @Nonnull Collection<?> collection,
                                    final @Nonnull String collectionName,
                                    final @Nonnull JsonLocation jsonLocation)
            throws JsonContractException {

        Preconditions.checkNotNull(collection, "collection");
        Preconditions.checkNotNull(collectionName, "collectionName");
        Preconditions.checkNotNull(jsonLocation, "jsonLocation");

        // Only emptiness is checked; null elements inside the collection pass.
        if (collection.isEmpty()) {
            throw new JsonContractException(collectionName + " parsed as empty in the json",
                    jsonLocation);
        }
    }

    /**
     * Validates that the token is the expected type for calling parser.get*() on the current value
     *
     * @param parser the parser that will be used to extract information from the current token
     * @return the int value
     * @throws JsonParseException if the token wasn't expected
     * @throws IOException if the underlying stream has issues
     */
    public static int checkAndGetInt(final JsonParser parser) throws JsonParseException, IOException {
        // The token must already be current, since nothing is advanced here. A float such as 1.5
        // is VALUE_NUMBER_FLOAT and fails this check.
        JsonValidator.checkEqual(JsonToken.VALUE_NUMBER_INT, parser.getCurrentToken(), parser);
        return parser.getIntValue();
    }

    /**
     * Validates that the token is the expected type for calling parser.get*() on the current value
     *
     * @param parser the parser that will be used to extract information from the current token
     * @return the text value
     * @throws JsonParseException if the token wasn't expected
     * @throws IOException if the underlying stream has issues
     */
    @SuppressWarnings("PMD.UnnecessaryAnnotationValueElement")
    public static @Nonnull String checkAndGetText(@Nonnull final JsonParser parser) throws JsonParseException, IOException {
        // A JSON null is VALUE_NULL and fails this check, so the returned text is never null.
        JsonValidator.checkEqual(JsonToken.VALUE_STRING, parser.getCurrentToken(), parser);
        return parser.getText();
    }

    /**
     * If the provided token starts a nested object, skip the children of the token.
     *
     * @param token the current json token
     * @param parser the parser currently in use
     * @throws JsonParseException if parsing fails
     * @throws IOException if underlying stream fails
     */
    public static void skipIfNestedObject(@Nullable final JsonToken token, @Nonnull final JsonParser parser)
            throws JsonParseException, IOException {
        // Scalars are left alone. After skipChildren() the parser sits on the matching END token,
        // so the caller's next nextToken() moves past the whole nested value.
        if (JsonToken.START_ARRAY == token || JsonToken.START_OBJECT == token) {
            parser.skipChildren();
        }
    }

    /**
     * Performs the caller's logic on each entry in a JSON array.  Passes the
     * {@link JsonParser} into the logic so it can parse the current value.  Assumes the
     * {@link JsonParser} is currently at {@link JsonToken#START_ARRAY} token.  The array
     * must be non-nested.
     * @param parser the parser
     * @param parseAction the action to act on elements within the array
     * @throws IOException if underlying stream fails
     * @throws JsonParseException if parsing fails
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    public static void forEachInArray(@Nonnull final JsonParser parser,
            @Nonnull final ParseAction parseAction) throws JsonParseException, IOException {
        Preconditions.checkNotNull(parser);
        Preconditions.checkNotNull(parseAction);

        // The caller must already have read START_ARRAY; nothing is advanced before this check.
        JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

        // Each pass reads an element's first token and hands it over. The action must leave the
        // parser on that element's last token, e.g. its END_OBJECT or the scalar itself, or the
        // next read lands inside the element. An empty array calls the action zero times and
        // leaves the parser on END_ARRAY.
        while (JsonValidator.isInsideArray(parser.nextToken())) {
            parseAction.perform(parser);
        }
    }

    /**
     * Performs the caller's logic on each value in a JSON map.  Passes the
     * {@link JsonParser} into the logic so it can parse the current value.  Assumes the
     * {@link JsonParser} is currently at {@link JsonToken#START_OBJECT} token.  The map must
     * have values which are non-nested objects.
     * @param parser the parser
     * @param parseAction the action to act on values within the map
     * @throws IOException if underlying stream fails
     * @throws JsonParseException if parsing fails
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    public static void forEachValueInMap(@Nonnull final JsonParser parser,
            @Nonnull final ParseAction parseAction) throws JsonParseException, IOException {
        Preconditions.checkNotNull(parser);
        Preconditions.checkNotNull(parseAction);

        // The caller must already have read START_OBJECT; an empty object {} calls the action zero
        // times.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

        while (JsonValidator.isInsideObject(parser.nextToken())) {
            JsonValidator.checkEqual(JsonToken.FIELD_NAME, parser.getCurrentToken(), parser);

            // get the START_OBJECT or throw
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.nextToken(), parser);
            // The action starts on the value's START_OBJECT and must end on its END_OBJECT. The
            // key is read but not passed on, and a scalar value such as {"a": 1} fails the check
            // above.
            parseAction.perform(parser);
        }
    }
}
