/*
 * Parses a JSON object into an immutable AmazonRating holding a float rating and a long count.
 * Parser reads the two keys in any order and in any letter case into a Builder. build copies the
 * Builder's fields into the final fields. A key that is absent leaves the Java default, so
 * {"count":12} gives rating 0.0 and count 12. Equality, hashing and toString cover both values.
 */
package com.amazon.atv.title.v1.fragment.details.v0;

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

public class AmazonRating {
    /**
     * Primitive, so it is never null; if the JSON omits the key, it holds 0.0f.
     */
    @Nonnull
    public final float rating;
    /**
     * Also a primitive; if the JSON omits the key, it stays 0.
     */
    @Nonnull
    public final long count;

    private AmazonRating(@Nonnull final Builder builder) {
        this.rating = builder.rating;
        this.count = builder.count;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AmazonRating)) {
            return false;
        }
        final AmazonRating other = (AmazonRating) obj;

        // The floats are boxed, so Float.equals compares bit patterns: NaN equals NaN, but 0.0f
        // and -0.0f are unequal.
        if (!Objects.equal(this.rating, other.rating)) {
            return false;
        }
        if (!Objects.equal(this.count, other.count)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.rating,
            this.count
        );
    }

    @Override
    @Nonnull
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("rating", rating);
        builder.add("count", count);
        return builder.toString();
    }

    public static class Parser
        implements JacksonJsonParser<AmazonRating> {
        @Override
        @Nonnull
        public AmazonRating parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's opening brace. A nested caller advances
            // onto the value first and then hands over.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            JsonToken token = jp.nextToken();
            // Reads key-value pairs until the validator reports the object has ended. jp is left
            // on that token, so the enclosing parser's next nextToken moves past this object.
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matchedName = false;

                    if ("rating".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.rating = SimpleParsers.parsePrimitiveFloat(jp);
                    } else if ("count".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.count = SimpleParsers.parsePrimitiveLong(jp);
                    }

                    if (!matchedName) {
                        // Unknown keys, including ones holding nested objects or arrays, are
                        // stepped over whole so that the loop stays aligned on key tokens.
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                token = jp.nextToken();
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * These public fields are written directly by Parser or tests; build copies them, so later
         * changes to the Builder do not affect an AmazonRating already built.
         */
        public long count;
        public float rating;

        @Nonnull
        public AmazonRating build() {
            return new AmazonRating(this);
        }
    }

}
