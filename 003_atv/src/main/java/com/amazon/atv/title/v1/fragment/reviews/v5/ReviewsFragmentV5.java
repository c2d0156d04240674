/*
 * Reads a JSON object with version and validUntil strings into a ReviewsFragmentV5, which carries
 * nothing beyond the ReviewsFragment base. Parser scans the object token by token, storing
 * recognised values in a Builder's inherited fields. build() hands that Builder to the private
 * constructor. equals and hashCode rely on the base class once the V5 type matches.
 */
package com.amazon.atv.title.v1.fragment.reviews.v5;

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

public class ReviewsFragmentV5 extends ReviewsFragment {
    private ReviewsFragmentV5(@Nonnull final Builder builder) {
        super(builder);
    }

    /**
     * Requires other to be a ReviewsFragmentV5, so a ReviewsFragmentV4 holding the same values is
     * never equal, then leaves the comparison to the base class.
     */
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof ReviewsFragmentV5) {
            ReviewsFragmentV5 that = (ReviewsFragmentV5)other;
            return super.equals(other);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Uses only the base hash, in step with equals adding no V5 fields.
        return Objects.hashCode(new Object[]{super.hashCode()});
    }

    @Nonnull
    public String toString() {
        // No fields are appended, so the result is the class name and empty braces, e.g.
        // ReviewsFragmentV5{}.
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ReviewsFragmentV5> {
        public Parser() {
        }

        @Nonnull
        public ReviewsFragmentV5 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Parsing must begin on the object's opening token, or checkEqual rejects the input at
            // once.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            ReviewsFragmentV5.Builder builder = new ReviewsFragmentV5.Builder();

            // Reads one token per pass until isInsideObject reports the object is over, leaving
            // the parser on that token.
            for(JsonToken jsonToken = parser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = parser.nextToken()) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String nextName = parser.getCurrentName();
                    boolean foundMatch = false;
                    // Case-insensitive match; if the key occurs twice, the later value wins.
                    if ("version".equalsIgnoreCase(nextName)) {
                        foundMatch = true;
                        // Moves past the key onto the value that parseString consumes.
                        parser.nextToken();
                        builder.version = SimpleParsers.parseString(parser);
                    } else if ("validUntil".equalsIgnoreCase(nextName)) {
                        foundMatch = true;
                        parser.nextToken();
                        builder.validUntil = SimpleParsers.parseString(parser);
                    }

                    if (!foundMatch) {
                        // For any other key, step onto its value; skipChildren skips an entire
                        // nested object or array and ignores a scalar, so the loop resumes at the
                        // next key.
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Holds parse state without synchronization; create one per parse.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ReviewsFragment.Builder {
        public Builder() {
        }

        @Nonnull
        public ReviewsFragmentV5 build() {
            return new ReviewsFragmentV5(this);
        }
    }
}
