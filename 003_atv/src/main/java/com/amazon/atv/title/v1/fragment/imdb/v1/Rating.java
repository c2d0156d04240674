/*
 * Holds an IMDb v1 rating as a float value and a long count, read from a JSON object. Parser
 * copies the value and count fields into a Builder whose defaults are 0.0f and 0L, skips any other
 * field, and builds an immutable Rating. ImdbFragmentV1.Parser calls it only when the rating is
 * not JSON null. Equality and hashing use both numbers.
 */
package com.amazon.atv.title.v1.fragment.imdb.v1;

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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * TitleContent Rating shape for Imdb v1.
 */
public class Rating {

    public final float value;

    public final long count;

    /**
     * Copies primitives out of the builder, so reusing or changing the builder leaves built
     * ratings untouched.
     */
    private Rating(Builder builder) {
        this.value = builder.value;
        this.count = builder.count;
    }

    @Override
    public boolean equals(final Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof Rating)) {
            return false;
        }

        final Rating otherRating = (Rating)other;
        // The primitives are boxed for comparison, so values compare by Float.equals. NaN equals
        // NaN, while 0.0f and -0.0f are unequal.
        return Objects.equal(this.value, otherRating.value)
            && Objects.equal(this.count, otherRating.count);
    }

    @Override
    public int hashCode() {
        // Hashes the same boxed pair that equals compares, so equal ratings always share a hash.
        return Objects.hashCode(this.value, this.count);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        // Output looks like Rating{value=7.5, count=12}.
        builder.add("value", this.value);
        builder.add("count", this.count);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Rating> {
        @Nonnull
        @Override
        public Rating parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            // The caller must leave the parser on the rating's opening brace, and a null value has
            // to be handled before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            Builder builder = new Builder();

            // Ends once isInsideObject rejects a token, leaving the parser on the rating's closing
            // token for the caller's next step.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                boolean fieldMatched = false;

                // Names are matched ignoring case. Missing fields keep their defaults, so {} gives
                // value 0.0 and count 0, and a repeated field keeps the last value.
                if ("value".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    final float value = SimpleParsers.parsePrimitiveFloat(parser);
                    builder.value = value;

                } else if ("count".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    // Read as a long, which matches the long field here.
                    final long count = SimpleParsers.parsePrimitiveLong(parser);
                    builder.count = count;

                }

                // An unrecognised field's value is skipped along with any nested object or array.
                if(!fieldMatched) {
                    parser.nextToken();
                    parser.skipChildren();
                }
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * Public mutable fields for single-threaded use. Each build call copies the current values
         * into a new Rating.
         */
        public float value;
        public long count;

        public Builder() {
        }

        /**
         * Create a Rating object.
         *
         * @return A Rating object.
         */
        public Rating build() {
            return new Rating(this);
        }
    }
}
