/*
 * Models a sort setting read from JSON: an optional order, an optional display text and an
 * optional string-to-string parameter map, each held as a Guava Optional that is absent when the
 * source value was missing or null. Parser walks the tokens of one JSON object and fills a mutable
 * Builder field by field, then calls build once at the end. The private constructor wraps each
 * Builder field with Optional.fromNullable, and within this class it is reached only through
 * Builder.build. The order text is mapped to an enum through SortOrder.forValue.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Sort settings: an order, a display text and optional parameters.
 */
public class Sort {

    /**
     * Absent when the JSON had no order field, and also when its string matched neither SortOrder
     * value, because forValue returns null for unknown text and compares case-sensitively:
     * "ascending" gives ASCENDING, but "Ascending" gives absent.
     */
    public final Optional<SortOrder> order;
    public final Optional<String> text;
    /**
     * Absent when the field was missing or JSON null; an empty JSON object gives a present but
     * empty map.
     */
    public final Optional<Map<String, String>> parameters;

    /**
     * Each Builder field is read once here, so reassigning a Builder field after build does not
     * change this Sort.
     */
    private Sort(@Nonnull final Builder builder) {
        order = Optional.fromNullable(builder.order);
        text = Optional.fromNullable(builder.text);
        parameters = Optional.fromNullable(builder.parameters);
    }


    @Override
    public boolean equals(@Nullable final Object other) {
        final boolean returnValue;

        if (other == this) {
            returnValue = true;
        } else if (!(other instanceof Sort)) {
            returnValue = false;
        } else {
            final Sort rhs = (Sort) other;
            // Compares the Optional wrappers, so two absent fields are equal, while a present
            // empty map differs from an absent one.
            returnValue = Objects.equal(order, rhs.order)
                    && Objects.equal(text, rhs.text)
                    && Objects.equal(parameters, rhs.parameters);
        }

        return returnValue;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal Sorts get equal hashes.
        return Objects.hashCode(order,
                text,
                parameters);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("order", order);
        helper.add("text", text);
        helper.add("parameters", parameters);
        return helper.toString();
    }

    /**
     * Jackson parser for a {@link Sort}.
     */
    public static class Parser implements JacksonJsonParser<Sort> {

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public Sort parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            // The caller must already have moved the parser onto the object's opening brace; the
            // field handlers below do the same with nextToken before they call a nested parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            // Each pass handles one field name, and the value handlers are expected to leave the
            // parser on the value's last token, so the next nextToken lands on the following field
            // name or on the closing brace.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldFound = false;
                    // Field names match case-insensitively, so "ORDER" also fills order. When a
                    // field repeats, the later value overwrites the earlier one in the Builder.
                    if ("order".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final SortOrder value = SortOrder.forValue(SimpleParsers.parseString(parser));
                        builder.order = value;
                    } else if ("text".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final String value = SimpleParsers.parseString(parser);
                        builder.text = value;
                    } else if ("parameters".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Map<String, String> value;
                        // JSON null is caught here because the map helper insists on a
                        // START_OBJECT token.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseMapOfStringAndString(parser);
                        }
                        builder.parameters = value;
                    }
                    // For an unknown name, the parser steps onto the value, and skipChildren jumps
                    // to the matching end of an object or array, or stays put on a scalar. This
                    // keeps the loop aligned on field names.
                    if (!fieldFound) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }

        /**
         * Reads a flat object of string values into an ImmutableMap that keeps source order; for
         * example {"a":"1","b":"2"} gives {a=1, b=2}. Entries whose value parses to null are
         * dropped, and a key repeated in the JSON makes build throw IllegalArgumentException.
         */
        @Nonnull
        private Map<String, String> parseMapOfStringAndString(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();
                    final String value = SimpleParsers.parseString(parser);
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }
            return mapBuilder.build();
        }
    }

    /**
     * Intended for unit testing.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        public SortOrder order;

        public String text;

        public Map<String, String> parameters;

        /**
         * Can be called more than once; each call makes a new Sort from the Builder's current
         * field values.
         */
        public Sort build() {
            return new Sort(this);
        }
    }
}
