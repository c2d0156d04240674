/*
 * Reads one value of each supported type from either a streaming JsonParser or a JsonNode tree,
 * with an overload for each source. The streaming overloads read the token the parser is already
 * on and do not advance it, so the caller positions the parser first and moves it on afterwards.
 * Boxed variants return null for a JSON null; primitive variants have no null branch. The expected
 * forms match SimpleGenerators: characters as one-character strings, dates as seconds in a double,
 * and ByteBuffers as binary.
 */
package com.amazon.avod.util.json;

import static com.amazon.org.codehaus.jackson.JsonToken.VALUE_NULL;
import static com.amazon.org.codehaus.jackson.JsonToken.VALUE_STRING;

import com.amazon.org.codehaus.jackson.JsonNode;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A very simple set of functions to make it even easier to write {@link JacksonJsonParser}s and
 * {@link JacksonJsonGenerator}s.  These are intended to capture the most basic boiler plate necessary
 * to write the complex generators used in {@link JacksonJsonParser}s and {@link JacksonJsonGenerator}s.
 */
@SuppressWarnings("PMD.AvoidUsingShortType")
public class SimpleParsers {
    
    @Nullable
    public static final ByteBuffer parseByteBuffer(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        // getBinaryValue decodes the current token's text as Base64. The returned array is
        // wrapped, so the buffer starts at position 0 with its limit at the decoded length.
        return (tok == VALUE_NULL) ? null : ByteBuffer.wrap(parser.getBinaryValue());
    }

    @Nullable
    public static final ByteBuffer parseByteBuffer(@Nonnull final JsonNode jsonNode) throws IOException {
        // The tree overload takes the same route through the node's own getBinaryValue, and
        // returns null only for a JSON null node.
        return jsonNode.isNull() ? null : ByteBuffer.wrap(jsonNode.getBinaryValue());
    }

    @Nullable
    public static final String parseString(@Nonnull final JsonParser parser) throws IOException, JsonContractException {
        JsonToken tok = parser.getCurrentToken();
        // Exactly two token types are accepted: a JSON null gives null and a string gives its
        // text. A number, boolean, object or array token is rejected rather than turned into text.
        String result = null;

        if (tok == VALUE_NULL) {
            result = null;
        } else if (tok == VALUE_STRING) {
            result = parser.getText();
        } else {
            // The parser's current location goes into the exception, so the error points at the
            // offending value.
            throw new JsonContractException("Expected string value", parser.getCurrentLocation());
        }
        return result;
    }

    @Nullable
    public static final String parseString(@Nonnull final JsonNode jsonNode) throws JsonContractException {
        // A JSON null node is not textual, so unlike the streaming overload this one throws for
        // null instead of returning it.
        if (!jsonNode.isTextual()) {
            throw new JsonContractException("Expected string value");
        }
        return jsonNode.getTextValue();
    }
    
    @Nullable
    public static final Short parseShort(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Short.valueOf(parser.getShortValue());
    }
    
    @Nullable
    public static final Short parseShort(@Nonnull final JsonNode jsonNode) {
        // The node's int is cast to short, so a value outside the short range wraps instead of
        // failing: 40000 becomes -25536.
        return (jsonNode.isNull()) ? null : Short.valueOf((short)jsonNode.getIntValue());
    }
    
    @Nullable
    public static final Integer parseInteger(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Integer.valueOf(parser.getIntValue());
    }
    
    @Nullable
    public static final Integer parseInteger(@Nonnull final JsonNode jsonNode) {
        return (jsonNode.isNull()) ? null : jsonNode.getIntValue();
    }
    
    @Nullable
    public static final Long parseLong(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Long.valueOf(parser.getLongValue());
    }

    @Nullable
    public static final Long parseLong(@Nonnull final JsonNode jsonNode) {
        return (jsonNode.isNull()) ? null : jsonNode.getLongValue();
    }

    @Nullable
    public static final Float parseFloat(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Float.valueOf(parser.getFloatValue());
    }
    
    @Nullable
    public static final Float parseFloat(@Nonnull final JsonNode jsonNode) {
        // The node's double is narrowed to float, which keeps only about seven significant digits.
        return (jsonNode.isNull()) ? null : Float.valueOf((float)jsonNode.getDoubleValue());
    }

    @Nullable
    public static final Double parseDouble(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Double.valueOf(parser.getDoubleValue());
    }

    @Nullable
    public static final Double parseDouble(@Nonnull final JsonNode jsonNode) {
        return (jsonNode.isNull()) ? null : Double.valueOf(jsonNode.getDoubleValue());
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_BOOLEAN_RETURN_NULL",
            justification = "Return value is expected to be nullable.")
    @Nullable
    public static final Boolean parseBoolean(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : parser.getBooleanValue();
    }
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_BOOLEAN_RETURN_NULL",
            justification = "Return value is expected to be nullable.")
    @Nullable
    public static final Boolean parseBoolean(@Nonnull final JsonNode jsonNode) {
        return (jsonNode.isNull()) ? null : jsonNode.getBooleanValue();
    }

    /**
     * Primitive variants have no null branch, so call them only where the JSON value is known to
     * be present and not null.
     */
    public static final short parsePrimitiveShort(@Nonnull final JsonParser parser) throws IOException {
        return parser.getShortValue();
    }

    public static final int parsePrimitiveInteger(@Nonnull final JsonParser parser) throws IOException {
        return parser.getIntValue();
    }

    public static final long parsePrimitiveLong(@Nonnull final JsonParser parser) throws IOException {
        return parser.getLongValue();
    }

    public static final float parsePrimitiveFloat(@Nonnull final JsonParser parser) throws IOException {
        return parser.getFloatValue();
    }

    public static final double parsePrimitiveDouble(@Nonnull final JsonParser parser) throws IOException {
        return parser.getDoubleValue();
    }

    public static final boolean parsePrimitiveBoolean(@Nonnull final JsonParser parser) throws IOException {
        return parser.getBooleanValue();
    }
    
    public static final byte parsePrimitiveByte(@Nonnull final JsonParser parser) throws IOException {
        return parser.getByteValue();
    }
    
    public static final short parsePrimitiveShort(@Nonnull final JsonNode jsonNode) {
        // As in parseShort, the int is cast, so values outside the short range wrap rather than
        // fail.
        return (short)jsonNode.getIntValue();
    }

    public static final int parsePrimitiveInteger(@Nonnull final JsonNode jsonNode) {
        return jsonNode.getIntValue();
    }

    public static final long parsePrimitiveLong(@Nonnull final JsonNode jsonNode) {
        return jsonNode.getLongValue();
    }

    public static final float parsePrimitiveFloat(@Nonnull final JsonNode jsonNode) {
        return (float)jsonNode.getDoubleValue();
    }

    public static final double parsePrimitiveDouble(@Nonnull final JsonNode jsonNode) {
        return jsonNode.getDoubleValue();
    }

    public static final boolean parsePrimitiveBoolean(@Nonnull final JsonNode jsonNode) {
        return jsonNode.getBooleanValue();
    }

    public static final byte parsePrimitiveByte(@Nonnull final JsonNode jsonNode) throws IOException {
        // The int is cast to byte, so 200 becomes -56 with no error.
        return (byte)jsonNode.getIntValue();
    }
    
    @Nullable
    public static final Byte parseByte(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        return (tok == VALUE_NULL) ? null : Byte.valueOf(parser.getByteValue());
    }
    
    @Nullable
    public static final Byte parseByte(@Nonnull final JsonNode jsonNode) throws IOException {
        // This uses the same wrapping cast as parsePrimitiveByte once a null node has been ruled
        // out.
        return (jsonNode.isNull()) ? null : Byte.valueOf((byte)jsonNode.getIntValue());
    }
    
    public static final char parsePrimitiveCharacter(@Nonnull final JsonParser parser) throws IOException {
        // Any text that is not exactly one character long is rejected, so both an empty string and
        // "ab" fail.
        if (parser.getTextLength() != 1) {
            throw new JsonParseException("Expected char, got string", parser.getTokenLocation());
        }
        // getTextCharacters exposes the parser's buffer, where the token's text begins at
        // getTextOffset rather than at index 0, so the offset must be used as the index.
        return parser.getTextCharacters()[parser.getTextOffset()];
    }

    public static final char parsePrimitiveCharacter(@Nonnull final JsonNode jsonNode) throws JsonParseException {
        if (jsonNode.getTextValue().length() != 1) {
            // A tree node carries no source location, so null is passed for it.
            throw new JsonParseException("Expected char, got string", null);
        }
        return jsonNode.getTextValue().charAt(0);
    }

    
    @Nullable
    public static final Character parseCharacter(@Nonnull final JsonParser parser) throws IOException {
        JsonToken tok = parser.getCurrentToken();
        Character result = null;
        // The null token is handled first, so only other tokens reach the one-character check.
        if (tok == VALUE_NULL) {
            result = null;
        } else {
            if (parser.getTextLength() != 1) {
                throw new JsonParseException("Expected char, got string", parser.getTokenLocation());
            }
            // This is the same buffer-and-offset read as parsePrimitiveCharacter; the char is
            // boxed on assignment.
            result = parser.getTextCharacters()[parser.getTextOffset()];
        }
        return result;
    }

    public static final Character parseCharacter(@Nonnull final JsonNode jsonNode) throws JsonParseException {
        Character result = null;
        // Only a non-null node is checked; a JSON null node falls through with result still null.
        if (!jsonNode.isNull()) {
            if (jsonNode.getTextValue().length() != 1) {
                throw new JsonParseException("Expected char, got string", null);
            }
            result = jsonNode.getTextValue().charAt(0);
        }
        return result;
    }

    /**
     * Parse an expected Javatime double value in seconds.
     */
    @Nullable
    public static final Date parseDate(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        // Seconds are scaled to milliseconds and the cast truncates toward zero, so 1.5 gives 1500
        // ms and 1.0005 gives 1000 ms. Any fraction below a millisecond is dropped. This reverses
        // generateDate.
        return (tok == VALUE_NULL) ? null : new Date((long)(parser.getDoubleValue() * 1000));
    }

    /**
     * Parse an expected Javatime double value in seconds.
     */
    @Nullable
    public static final Date parseDate(@Nonnull final JsonNode jsonNode)  {
        // This is the same seconds-to-milliseconds conversion as the streaming overload, with the
        // same truncation.
        return (jsonNode.isNull()) ? null : new Date((long)(jsonNode.getDoubleValue() * 1000));
    }
    
    @Nullable
    public static final BigInteger parseBigInteger(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        // getBigIntegerValue returns the whole integer with no range limit, unlike the int and
        // long readers.
        return (tok == VALUE_NULL) ? null : parser.getBigIntegerValue();
    }
    
    @Nullable
    public static final BigInteger parseBigInteger(@Nonnull final JsonNode jsonNode)  {
        return (jsonNode.isNull()) ? null : jsonNode.getBigIntegerValue();
    }
    
    @Nullable
    public static final BigDecimal parseBigDecimal(@Nonnull final JsonParser parser) throws IOException  {
        JsonToken tok = parser.getCurrentToken();
        // getDecimalValue returns the number as a BigDecimal, so the parsed value is not limited
        // to double precision.
        return (tok == VALUE_NULL) ? null : parser.getDecimalValue();
    }
    
    @Nullable
    public static final BigDecimal parseBigDecimal(@Nonnull final JsonNode jsonNode)  {
        return (jsonNode.isNull()) ? null : jsonNode.getDecimalValue();
    }
}
