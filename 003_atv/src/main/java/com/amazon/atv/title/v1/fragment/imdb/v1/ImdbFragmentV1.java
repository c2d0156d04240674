/*
 * Reads an IMDb v1 fragment JSON object into an immutable value that holds an optional Rating from
 * this package, with a float value and long count, plus the superclass's version and validUntil
 * strings. Parser scans field names, sends a non-null rating object to one reused Rating.Parser,
 * reads the two strings with SimpleParsers, and skips every other field. The filled Builder then
 * builds through the private constructor. A missing or null rating becomes an absent Optional, and
 * equality and hashing include it alongside the superclass state.
 */
package com.amazon.atv.title.v1.fragment.imdb.v1;

import com.amazon.atv.title.v1.ImdbFragment;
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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * TitleContent ImdbFragment for Imdb v1.
 */
public class ImdbFragmentV1 extends ImdbFragment {
    /**
     * Never null itself. It is absent when the input omitted rating or gave it as null.
     */
    public final Optional<Rating> rating;

    private ImdbFragmentV1(ImdbFragmentV1.Builder builder) {
        super(builder);
        // fromNullable maps a null builder rating to Optional.absent().
        this.rating = Optional.fromNullable(builder.rating);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ImdbFragmentV1)) {
            return false;
        }

        final ImdbFragmentV1 otherImdb = (ImdbFragmentV1)other;
        // Both sides must match the superclass state and the rating, and two absent ratings count
        // as equal.
        return super.equals(other)
            && Objects.equal(this.rating, otherImdb.rating);
    }

    @Override
    public int hashCode() {
        // Evaluates to 31 * (31 + super.hashCode()) + rating.hashCode(), covering the same fields
        // as equals.
        return Objects.hashCode(super.hashCode(), this.rating);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        // Only the rating appears, and the inherited version and validUntil are not printed.
        builder.add("rating", this.rating);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ImdbFragmentV1> {

        /**
         * Created once per Parser and reused for each rating. It keeps no state between parses.
         */
        private final Rating.Parser mRatingParser = new Rating.Parser();

        @Nonnull
        @Override
        public ImdbFragmentV1 parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            Builder builder = new Builder();

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                boolean fieldMatched = false;

                // The match ignores case. This check is separate from the chain below, but no name
                // equals both rating and version, so fieldMatched is set at most once.
                if ("rating".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    final Rating rating;
                    // JSON null is intercepted because Rating.Parser starts by requiring an
                    // opening brace.
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        rating = null;
                    } else {
                        // Rating.Parser returns on the rating object's closing token, and the
                        // outer loop's nextToken then moves to the next field.
                        rating = mRatingParser.parse(parser);
                    }

                    builder.rating = rating;
                }

                // Each string is read after stepping onto its value token, and a duplicate name
                // overwrites the earlier value.
                if ("version".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.version = SimpleParsers.parseString(parser);

                } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.validUntil = SimpleParsers.parseString(parser);

                }

                // Unknown fields are skipped with all their nested content, so inner names are
                // never matched here.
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
    public static class Builder extends ImdbFragment.Builder {
        public Rating rating;

        public Builder() {
        }

        /**
         * Create an ImdbFragmentV1 object.
         *
         * @return An ImdbFragmentV1 object.
         */
        @Override
        public ImdbFragmentV1 build() {
            return new ImdbFragmentV1(this);
        }
    }
}
