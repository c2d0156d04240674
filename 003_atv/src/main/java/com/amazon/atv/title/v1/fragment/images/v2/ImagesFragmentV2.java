/*
 * Reads a JSON object into an images fragment that keeps only version and validUntil and has no
 * fields of its own. Parser.parse fills a Builder, and build() passes it through the private
 * constructor to ImagesFragment. Equality and hashing therefore rest on the base class.
 */
package com.amazon.atv.title.v1.fragment.images.v2;

import com.amazon.atv.title.v1.ImagesFragment;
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
 * Fragment class to contain image metadata like Version and Valid until.
 */
public class ImagesFragmentV2 extends ImagesFragment {

    /**
     * Parser to parse the image object of the image fragment.
     */
    public static class Parser implements JacksonJsonParser<ImagesFragmentV2> {
        @Override
        @Nonnull
        public ImagesFragmentV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The parser must start on the object's opening brace. The loop reads fields until
            // isInsideObject rejects the token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            final Builder builder = new Builder();
            JsonToken currentToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(currentToken)) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    boolean matchField = false;
                    // Names match case-insensitively, and a repeated name overwrites the earlier
                    // value. Any other field, imageUrls included, falls to the skip below.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.version = SimpleParsers.parseString(jsonParser);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jsonParser);
                    }
                    // Step onto the unknown value. skipChildren passes over a nested object or
                    // array whole, so the nextToken at the loop's end reaches the next field.
                    if (!matchField) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                currentToken = jsonParser.nextToken();
            }
            return builder.build();
        }

    }

    private ImagesFragmentV2(@Nonnull final ImagesFragmentV2.Builder builder) {
        super(builder);
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ImagesFragmentV2)) {
            return false;
        }
        // The instanceof test keeps this method from treating a fragment of another ImagesFragment
        // subclass as equal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode hashes a one-element array, giving 31 plus the base hash. For example,
        // a base hash of 5 gives 36.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the output is just ImagesFragmentV2{}.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        return builder.toString();
    }

    /**
     * Image Fragment Builder.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ImagesFragment.Builder {
        @Override
        public ImagesFragmentV2 build() {
            return new ImagesFragmentV2(this);
        }
    }
}
