/*
 * Reads a JSON object holding version and validUntil strings into a ReviewsFragmentV4, which adds
 * no state of its own to the ReviewsFragment base. Parser walks the object one token at a time and
 * fills a Builder's inherited fields. build() then passes that Builder to the private constructor.
 * Equality and hashing defer to the base class, gated on the V4 type.
 */
package com.amazon.atv.title.v1.fragment.reviews.v4;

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

public class ReviewsFragmentV4 extends ReviewsFragment {
    private ReviewsFragmentV4(@Nonnull final Builder builder) {
        super(builder);
    }

    /**
     * True only when other is a ReviewsFragmentV4 and the base class finds it equal, so a
     * ReviewsFragmentV5 with identical values never equals a V4 one.
     */
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof ReviewsFragmentV4) {
            ReviewsFragmentV4 that = (ReviewsFragmentV4)other;
            return super.equals(other);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes just the base hash, matching equals, which compares no V4-specific fields.
        return Objects.hashCode(new Object[]{super.hashCode()});
    }

    @Nonnull
    public String toString() {
        // Nothing is added to the helper, so the text is only the simple class name with empty
        // braces, e.g. ReviewsFragmentV4{}.
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ReviewsFragmentV4> {
        public Parser() {
        }

        @Nonnull
        public ReviewsFragmentV4 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on the object's opening token; anything else fails
            // here before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            ReviewsFragmentV4.Builder builder = new ReviewsFragmentV4.Builder();

            // One token per pass; when isInsideObject turns false the loop ends with the parser
            // resting on that token.
            for(JsonToken jsonToken = parser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = parser.nextToken()) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String nextName = parser.getCurrentName();
                    boolean foundMatch = false;
                    // Keys match ignoring case, so "VERSION" also fills version; a key repeated in
                    // the object overwrites the earlier value.
                    if ("version".equalsIgnoreCase(nextName)) {
                        foundMatch = true;
                        // Steps from the field name onto its value so parseString reads the value
                        // rather than the key.
                        parser.nextToken();
                        builder.version = SimpleParsers.parseString(parser);
                    } else if ("validUntil".equalsIgnoreCase(nextName)) {
                        foundMatch = true;
                        parser.nextToken();
                        builder.validUntil = SimpleParsers.parseString(parser);
                    }

                    if (!foundMatch) {
                        // Unknown key: move onto its value, and skipChildren passes a whole nested
                        // object or array but leaves a scalar as is, so the next loop step reaches
                        // the following key.
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Mutable and unsynchronized, so each parse uses its own instance.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ReviewsFragment.Builder {
        public Builder() {
        }

        @Nonnull
        public ReviewsFragmentV4 build() {
            return new ReviewsFragmentV4(this);
        }
    }
}
