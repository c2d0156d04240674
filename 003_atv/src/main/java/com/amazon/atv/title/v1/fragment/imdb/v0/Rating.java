/*
 * Holds an IMDb v0 rating as an int count and a float score, read from a JSON object. Parser
 * copies the count and score fields into a Builder whose defaults are 0 and 0.0f, skips any other
 * field, and builds an immutable Rating. ImdbFragmentV0.Parser calls it only when its rating value
 * is not JSON null. Equality and hashing use both numbers.
 */
package com.amazon.atv.title.v1.fragment.imdb.v0;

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
 * TitleContent Rating shape for Imdb v0.
 */
public class Rating {

    public final int count;

    public final float score;

    /**
     * Copies the builder's primitives, so later changes to the builder do not alter a Rating
     * already built.
     */
    private Rating(Builder builder) {
        this.count = builder.count;
        this.score = builder.score;
    }

    @Override
    public boolean equals(final Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof Rating)) {
            return false;
        }

        final Rating otherRating = (Rating)other;
        // Objects.equal boxes the primitives, so scores compare by Float.equals. NaN equals NaN,
        // but 0.0f and -0.0f differ.
        return Objects.equal(this.count, otherRating.count)
            && Objects.equal(this.score, otherRating.score);
    }

    @Override
    public int hashCode() {
        // Hashes the same boxed count and score that equals compares, which keeps equal ratings at
        // equal hashes.
        return Objects.hashCode(this.count, this.score);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        // Prints in the form Rating{count=12, score=7.5}.
        builder.add("count", this.count);
        builder.add("score", this.score);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Rating> {
        @Nonnull
        @Override
        public Rating parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            // The caller must leave the parser on the rating's opening brace. A null value has to
            // be handled before this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            Builder builder = new Builder();

            // The loop stops once isInsideObject rejects a token, which leaves the parser on the
            // rating's closing token for the enclosing parser to step past.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                boolean fieldMatched = false;

                // Names are matched ignoring case, and a missing field keeps its default, so {}
                // yields count 0 and score 0.0. A repeated field keeps the last value.
                if ("count".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    final int count = SimpleParsers.parsePrimitiveInteger(parser);
                    builder.count = count;

                } else if ("score".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    final float score = SimpleParsers.parsePrimitiveFloat(parser);
                    builder.score = score;

                }

                // An unknown field's value is skipped together with any nested object or array it
                // contains.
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
         * Public mutable fields, one builder per thread. Each build call snapshots the current
         * values into a new Rating.
         */
        public int count;
        public float score;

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
