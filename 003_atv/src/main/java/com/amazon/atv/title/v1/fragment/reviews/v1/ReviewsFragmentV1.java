/*
 * Models a reviews fragment that adds an optional AmazonRating to the shared ReviewsFragment, and
 * parses it from streaming JSON. Parser.parse walks one JSON object, filling the inherited version
 * and validUntil fields and the rating, then Builder.build turns a null rating into an absent
 * Optional. The nested rating is read by an AmazonRating.Parser that shares the same JsonParser
 * and its position.
 */
package com.amazon.atv.title.v1.fragment.reviews.v1;

import com.amazon.atv.title.v1.ReviewsFragment;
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
 * Model representing the reviews fragment with an optional rating
 *
 */
public class ReviewsFragmentV1 extends ReviewsFragment {

    public final Optional<AmazonRating> rating;

    private ReviewsFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        // A missing "rating" field and an explicit JSON null both leave builder.rating null, so
        // both become the same absent Optional and cannot be told apart afterwards.
        this.rating = builder.rating != null ? Optional.of(builder.rating)
                                             : Optional.<AmazonRating>absent();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ReviewsFragmentV1)) {
            return false;
        }

        final ReviewsFragmentV1 that = (ReviewsFragmentV1)obj;

        // Optional equality compares the wrapped AmazonRating values, so two fragments whose
        // ratings have equal value and count match here.
        return super.equals(obj) &&
               Objects.equal(this.rating, that.rating);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                                this.rating);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        // Only the rating is listed; the inherited version and validUntil fields do not appear in
        // this output.
        builder.add("rating", this.rating);
        return builder.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends ReviewsFragment.Builder {
        public AmazonRating rating;

        public Builder() {}

        @Override
        public ReviewsFragmentV1 build() {
            return new ReviewsFragmentV1(this);
        }
    }

    /**
     * {@link JacksonJsonParser} for {@link ReviewsFragmentV1}.
     */
    public static class Parser implements JacksonJsonParser<ReviewsFragmentV1> {
        /**
         * AmazonRating.Parser holds no fields, so this one instance serves every parse call.
         */
        private final AmazonRating.Parser mAmazonRatingParser = new AmazonRating.Parser();

        /**
         * Parses {@link JsonParser} to build an instance of {@link ReviewsFragmentV1}.
         *
         * @param jp
         *         The parser that will provide values.
         * @return {@link ReviewsFragmentV1} built from the provided values.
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
        public ReviewsFragmentV1 parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matched = false;
                    if ("rating".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        // Null is checked first because AmazonRating.Parser requires START_OBJECT
                        // as the current token. On return jp sits on the token that ended the
                        // nested loop, so this loop's nextToken resumes at the fragment's next
                        // field.
                        builder.rating = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : mAmazonRatingParser.parse(jp);
                    }
                    // This check stands apart from the rating check; since the names differ, at
                    // most one branch matches per field.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    // Unknown fields, including nested objects or arrays, are passed over so the
                    // loop resumes at the next field name.
                    if (!matched){
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }

            // Fields never seen keep their Builder defaults, such as a null rating that build
            // turns into Optional.absent().
            return builder.build();
        }
    };

}
