/*
 * Wraps an optional string-to-string map read from JSON. Parser walks the tokens of one object and
 * fills a Builder, using parseMapOfStringAndString for the nested map. build turns a null map into
 * an absent Optional. Callers must place the JsonParser on the object's START_OBJECT before
 * calling parse, because its first step checks the current token.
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
import javax.annotation.concurrent.NotThreadSafe;

public class Analytics {

    /**
     * Absent when the field is missing or JSON null, but present and empty for {}, so "no map" and
     * "empty map" stay distinguishable.
     */
    public final Optional<Map<String, String>> analyticsMap;

    private Analytics(final Builder builder) {
        analyticsMap = Optional.fromNullable(builder.analyticsMap);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this)
                || (obj instanceof Analytics
                && Objects.equal(analyticsMap, ((Analytics)obj).analyticsMap));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(analyticsMap);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this)
                .add("analyticsMap", analyticsMap);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Analytics> {

        @Nonnull
        @Override
        public Analytics parse(final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            // Field names match case-insensitively, so "AnalyticsMap" also fills the map. If the
            // name repeats, the later value overwrites the builder field.
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String currentFieldName = parser.getCurrentName();
                    boolean isKnownField = false;
                    if ("analyticsMap".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        final Map<String, String> analyticsMap;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            analyticsMap = null;
                        } else {
                            analyticsMap = parseMapOfStringAndString(parser);
                        }
                        builder.analyticsMap = analyticsMap;
                    }
                    // Unknown fields are stepped onto their value, and skipChildren jumps over any
                    // nested object or array. This stops its inner field names from being read as
                    // fields of this object.
                    if (!isKnownField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            return builder.build();
        }

        /**
         * Entries whose parsed value is null are dropped before they reach ImmutableMap.Builder,
         * which rejects nulls. A repeated key makes build throw IllegalArgumentException, since
         * Guava's ImmutableMap forbids duplicate keys; for example, {"a":"x","a":"y"} throws at
         * build.
         */
        @Nonnull
        private Map<String, String> parseMapOfStringAndString(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    final String fieldValue = SimpleParsers.parseString(parser);
                    if (fieldValue != null) {
                        builder.put(fieldName, fieldValue);
                    }
                }
            }
            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        /**
         * Leave this null to produce an absent map. build wraps the reference as given rather than
         * copying it.
         */
        public Map<String, String> analyticsMap;

        public Analytics build() {
            return new Analytics(this);
        }
    }
}
