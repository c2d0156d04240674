/*
 * Represents one cache refresh event as an optional event type plus an optional list of qualifier
 * strings, parsed from a JSON object. Parser maps the type string through
 * CacheRefreshEventType.forValue and reads qualifiers as a string array. Both values pass through
 * a Builder into the immutable event. CacheControlPolicy.Parser invokes it once per non-null
 * element of a refreshEvents array, with the parser on that element's START_OBJECT.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class CacheRefreshEvent {
    /**
     * type is absent when the field is missing or when forValue finds no exactly matching
     * constant; qualifiers is absent when missing or JSON null.
     */
    public final Optional<CacheRefreshEventType> type;
    public final Optional<List<String>> qualifiers;

    private CacheRefreshEvent(final Builder builder) {
        type = Optional.fromNullable(builder.type);
        qualifiers = Optional.fromNullable(builder.qualifiers);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (!(obj instanceof CacheRefreshEvent)) {
                equal = false;
            } else {
                final CacheRefreshEvent rhs = (CacheRefreshEvent)obj;
                // Two events are equal only when both Optionals match, so an absent type equals
                // only another absent type.
                equal = Objects.equal(type, rhs.type) && Objects
                        .equal(qualifiers, rhs.qualifiers);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, qualifiers);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("type", type);
        toStringHelper.add("qualifiers", qualifiers);
        return toStringHelper.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public CacheRefreshEventType type;

        public List<String> qualifiers;

        public CacheRefreshEvent build() {
            return new CacheRefreshEvent(this);
        }
    }

    public static class Parser implements JacksonJsonParser<CacheRefreshEvent> {

        @Nonnull
        @Override
        public CacheRefreshEvent parse(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final Builder builder = new Builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == token) {
                    final String fieldName = jp.getCurrentName();
                    boolean fieldParsed = false;



                    // Field names match ignoring case, but the type value must match an enum
                    // string exactly: "download" gives DOWNLOAD, while "Download" gives null and
                    // so an absent type.
                    if ("type".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.type = CacheRefreshEventType.forValue(
                                SimpleParsers.parseString(jp));
                    }

                    if ("qualifiers".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.qualifiers = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseListOfString(jp);
                    }

                    // Unknown fields are passed over by moving onto the value and skipping any
                    // nested object or array, so the loop continues at the next field.
                    if (!fieldParsed) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }
            return builder.build();
        }

        /**
         * Reads each array element with parseString and keeps only non-null results, in order; []
         * yields an empty list.
         */
        @Nonnull
        private List<String> parseListOfString(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            final ImmutableList.Builder<String> builder = ImmutableList.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideArray(token);
                 token = jp.nextToken()) {
                final String value = SimpleParsers.parseString(jp);
                if (value != null) {
                    builder.add(value);
                }
            }
            return builder.build();
        }
    }
}
