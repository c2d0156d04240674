package com.amazon.atv.title.v1.fragment.reviews.v3;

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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Model representing the reviews fragment
 *
 */
public class ReviewsFragmentV3 extends ReviewsFragment {

    /**
     * Adds no fields of its own. All state comes from the version and validUntil set on the
     * inherited builder.
     */
    private ReviewsFragmentV3(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ReviewsFragmentV3)) {
            return false;
        }

        final ReviewsFragmentV3 that = (ReviewsFragmentV3)obj;

        // The instanceof check above keeps a V3 from ever equaling a V1 or V2 with the same
        // version and validUntil.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes a one-element array, giving 31 + super.hashCode(). For example, a superclass hash
        // of 5 gives 36, and equal objects still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        // Prints only the class name, as "ReviewsFragmentV3{}", with no field values.
        return builder.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends ReviewsFragment.Builder {

        public Builder() {}

        @Override
        public ReviewsFragmentV3 build() {
            return new ReviewsFragmentV3(this);
        }
    }

    /**
     * {@link JacksonJsonParser} for {@link ReviewsFragmentV3}.
     */
    public static class Parser implements JacksonJsonParser<ReviewsFragmentV3> {

        /**
         * Parses {@link JsonParser} to build an instance of {@link ReviewsFragmentV3}.
         *
         * @param jp
         *         The parser that will provide values.
         * @return {@link ReviewsFragmentV3} built from the provided values.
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
        public ReviewsFragmentV3 parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            // The caller must leave the parser on the fragment's START_OBJECT, or the contract
            // check fails.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // A fresh builder per call keeps the parser stateless and reusable.
            final Builder builder = new Builder();

            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matched = false;
                    // Keys match ignoring case. A repeated key overwrites the earlier value, and a
                    // missing one keeps the builder's value.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        // Move from the field name onto its value before parseString reads it.
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matched = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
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
