/*
 * Reads an IMDb fragment JSON object into an immutable value that holds an optional Rating plus
 * the version and validUntil strings kept by the superclass builder. Parser scans field names and
 * hands a rating object to one reused Rating.Parser. It reads the two strings with SimpleParsers,
 * skips every other field, and then builds from the filled Builder through the private
 * constructor. A rating that is absent or JSON null becomes an absent Optional, and equality and
 * hashing include the rating alongside the superclass state.
 */
package com.amazon.atv.title.v1.fragment.imdb.v0;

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
 * TitleContent ImdbFragment for Imdb v0.
 */
public class ImdbFragmentV0 extends ImdbFragment {
    /**
     * Never null itself. It is absent when the input had no rating field or the rating was null.
     */
    public final Optional<Rating> rating;

    private ImdbFragmentV0(ImdbFragmentV0.Builder builder) {
        super(builder);
        // fromNullable turns a null builder rating into Optional.absent(), so readers never need a
        // null check.
        this.rating = Optional.fromNullable(builder.rating);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ImdbFragmentV0)) {
            return false;
        }

        final ImdbFragmentV0 otherImdb = (ImdbFragmentV0)other;
        // Optional equality compares the wrapped Ratings, so two fragments with absent ratings and
        // equal superclass state are equal.
        return super.equals(other)
            && Objects.equal(this.rating, otherImdb.rating);
    }

    @Override
    public int hashCode() {
        // Works out as 31 * (31 + super.hashCode()) + rating.hashCode(), matching the fields that
        // equals compares.
        return Objects.hashCode(super.hashCode(), this.rating);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        // Only the rating is printed, and the inherited version and validUntil do not appear.
        builder.add("rating", this.rating);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ImdbFragmentV0> {

        /**
         * The one Rating.Parser is created per Parser and reused for every rating, and it keeps no
         * fields between calls.
         */
        private final Rating.Parser mRatingParser = new Rating.Parser();

        @Nonnull
        @Override
        public ImdbFragmentV0 parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            Builder builder = new Builder();

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                boolean fieldMatched = false;

                // The match ignores case. This check stands apart from the version chain below,
                // but a name cannot equal both, so at most one branch sets fieldMatched.
                if ("rating".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    final Rating rating;
                    // A JSON null is caught here because Rating.Parser's first step requires an
                    // opening brace.
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        rating = null;
                    } else {
                        // Rating.Parser ends its loop on the token that closes the rating object,
                        // so the outer loop's next nextToken moves on to the following field.
                        rating = mRatingParser.parse(parser);
                    }

                    builder.rating = rating;
                }

                // Both strings are read after stepping onto the value token, and a repeated name
                // keeps the last value.
                if ("version".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.version = SimpleParsers.parseString(parser);

                } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.validUntil = SimpleParsers.parseString(parser);

                }

                // Unknown fields are stepped into and skipped whole, so a nested object's inner
                // names cannot be matched as this object's fields.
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
         * Create an ImdbFragmentV0 object.
         *
         * @return An ImdbFragmentV0 object.
         */
        @Override
        public ImdbFragmentV0 build() {
            return new ImdbFragmentV0(this);
        }
    }
}
