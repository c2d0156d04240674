/*
 * Holds a cache policy read from JSON: an optional list of refresh events, a maximum age in
 * seconds and a version number. Parser reads one JSON object field by field into a Builder, and
 * build freezes the values into the immutable policy. Each element of the refreshEvents array is
 * handed to CacheRefreshEvent.Parser. The parser must start on the object's START_OBJECT token;
 * BrowsePage.Parser calls it for a page's cache field.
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

public class CacheControlPolicy {
    /**
     * Absent when refreshEvents was missing or JSON null; present, possibly empty, when it was an
     * array.
     */
    public final Optional<List<CacheRefreshEvent>> refreshEvents;
    /**
     * Both ints default to 0 when the JSON leaves them out, so a missing maxAgeSeconds cannot be
     * told apart from an explicit 0.
     */
    public final int maxAgeSeconds;
    public final int version;

    private CacheControlPolicy(final Builder builder) {
        refreshEvents = Optional.fromNullable(builder.refreshEvents);
        maxAgeSeconds = builder.maxAgeSeconds;
        version = builder.version;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (!(obj instanceof CacheControlPolicy)) {
                equal = false;
            } else {
                final CacheControlPolicy rhs = (CacheControlPolicy)obj;
                // Objects.equal boxes the two ints here, and gives the same result as comparing
                // them with ==.
                equal = Objects.equal(refreshEvents, rhs.refreshEvents) && Objects
                        .equal(maxAgeSeconds, rhs.maxAgeSeconds) && Objects
                        .equal(version, rhs.version);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal policies hash alike.
        return Objects.hashCode(refreshEvents, maxAgeSeconds, version);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("refreshEvents", refreshEvents);
        toStringHelper.add("maxAgeSeconds", maxAgeSeconds);
        toStringHelper.add("version", version);
        return toStringHelper.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public List<CacheRefreshEvent> refreshEvents;

        public int maxAgeSeconds;

        public int version;

        public CacheControlPolicy build() {
            return new CacheControlPolicy(this);
        }
    }

    public static class Parser implements JacksonJsonParser<CacheControlPolicy> {

        /**
         * Created once per Parser and reused for every refresh event element.
         */
        private final CacheRefreshEvent.Parser mCacheRefreshEventParser = new CacheRefreshEvent.Parser();

        @Nonnull
        @Override
        public CacheControlPolicy parse(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final Builder builder = new Builder();
            // Same field loop as the other discovery parsers: names match ignoring case, later
            // duplicates overwrite earlier ones, and unknown fields are skipped.
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == token) {
                    final String fieldName = jp.getCurrentName();
                    boolean fieldParsed = false;



                    if ("refreshEvents".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.refreshEvents = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseListOfCacheRefreshEvent(jp);
                    }

                    if ("maxAgeSeconds".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        // parsePrimitiveInteger reads the current value token into the int field,
                        // and the loop header then advances past it.
                        builder.maxAgeSeconds = SimpleParsers.parsePrimitiveInteger(jp);
                    }

                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parsePrimitiveInteger(jp);
                    }

                    // nextToken moves onto the unknown value and skipChildren passes over a whole
                    // nested object or array, leaving the loop ready for the next field name.
                    if (!fieldParsed) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }
            return builder.build();
        }

        @Nonnull
        private List<CacheRefreshEvent> parseListOfCacheRefreshEvent(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            // Keeps array order and drops null elements, so [e1, null, e2] yields two events and
            // [] yields an empty list.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            final ImmutableList.Builder<CacheRefreshEvent> builder = ImmutableList.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideArray(token);
                 token = jp.nextToken()) {
                if (JsonToken.VALUE_NULL != jp.getCurrentToken()) {
                    builder.add(mCacheRefreshEventParser.parse(jp));
                }
            }
            return builder.build();
        }
    }
}
