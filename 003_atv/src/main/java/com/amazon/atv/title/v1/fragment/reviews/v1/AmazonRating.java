/*
 * Holds a rating as an immutable pair of a float value and a long count, and reads one from a
 * streaming JSON parser. Parser.parse fills a mutable Builder while walking the tokens of one JSON
 * object, then Builder.build copies both fields into a new AmazonRating. A field absent from the
 * JSON keeps the Builder default of zero.
 */
package com.amazon.atv.title.v1.fragment.reviews.v1;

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
 * Amazon rating model
 */
public class AmazonRating {

    /**
     * A rating whose JSON lacks a field holds 0 or 0L here, with no separate marker for absence.
     */
    public final float value;
    public final long count;

    private AmazonRating(@Nonnull final Builder builder) {
        this.value = builder.value;
        this.count = builder.count;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AmazonRating)) {
            return false;
        }

        final AmazonRating that = (AmazonRating)obj;

        // The float is boxed, and Float.equals compares bit patterns, so two NaN values count as
        // equal while 0.0f and -0.0f do not; hashCode boxes the same way, keeping the two
        // consistent.
        return Objects.equal(this.value, that.value) &&
               Objects.equal(this.count, that.count);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value,
                                this.count);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("value", this.value);
        builder.add("count", this.count);
        return builder.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * Parser writes these public fields directly; unset fields stay 0, and build may be called
         * again to make a separate instance.
         */
        public float value;
        public long  count;

        public Builder() {}
        public AmazonRating build() {
            return new AmazonRating(this);
        }
    }


    /**
     * {@link JacksonJsonParser} for {@link AmazonRating}.
     */
    public static class Parser implements JacksonJsonParser<AmazonRating> {
        /**
         * Parses {@link JsonParser} to build an instance of {@link AmazonRating}.
         *
         * @param jp
         *         The parser that will provide values.
         * @return {@link AmazonRating} built from the provided values.
         * @throws IOException
         *         thrown if there is any underlying read {@link IOException}
         * @throws JsonParseException
         *         thrown if {@link JsonParser} is no longer valid.
         * @throws JsonContractException
         *         thrown if {@link JsonParser} is not comprised of valid {@link JsonToken}
         *         of the expected format.
         */
        @Override
        @Nonnull
        public AmazonRating parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            // The caller must leave jp on the rating object's opening brace; any other current
            // token is rejected before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            // Only FIELD_NAME tokens are acted on; the loop stops once isInsideObject rejects a
            // token, leaving jp on that token for the caller.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matched = false;
                    // Names match case-insensitively, so "Value" or "COUNT" are accepted; a
                    // repeated name overwrites the earlier value.
                    if ("value".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        builder.value = SimpleParsers.parsePrimitiveFloat(jp);
                    }
                    if ("count".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        builder.count = SimpleParsers.parsePrimitiveLong(jp);
                    }
                    // An unknown name's value is stepped onto and skipChildren passes any nested
                    // object or array, so {"extra":{"a":1},"count":5} still yields count 5.
                    if (!matched){
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    };

}
