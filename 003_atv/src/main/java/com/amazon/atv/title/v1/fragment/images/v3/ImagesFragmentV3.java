/*
 * Reads a JSON object into an images fragment that keeps only version and validUntil and adds no
 * fields. Parser.parse fills a Builder, and build() passes it through the private constructor to
 * ImagesFragment. Equality and hashing therefore depend on the base class alone.
 */
package com.amazon.atv.title.v1.fragment.images.v3;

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
public class ImagesFragmentV3 extends ImagesFragment {

    /**
     * Parser to parse the image object of the image fragment.
     */
    public static class Parser implements JacksonJsonParser<ImagesFragmentV3> {
        @Override
        @Nonnull
        public ImagesFragmentV3 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The parser must be positioned on the object's opening brace. Fields are read until
            // isInsideObject rejects the current token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            final Builder builder = new Builder();
            JsonToken currentToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(currentToken)) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    boolean matchField = false;
                    // Matching ignores case, and a later duplicate overwrites the earlier value.
                    // Unrecognised names, such as imageUrls, are skipped below.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.version = SimpleParsers.parseString(jsonParser);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jsonParser);
                    }
                    // Move onto the ignored value. skipChildren consumes a whole nested object or
                    // array, so its contents are not mistaken for this object's fields.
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

    private ImagesFragmentV3(@Nonnull final ImagesFragmentV3.Builder builder) {
        super(builder);
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ImagesFragmentV3)) {
            return false;
        }
        // Requiring an ImagesFragmentV3 stops this method from equating it with another subclass,
        // even one with the same base state.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashing a one-element array gives 31 plus the base hash. For example, a base hash of 10
        // gives 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // With nothing added, this prints only ImagesFragmentV3{}.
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
        public ImagesFragmentV3 build() {
            return new ImagesFragmentV3(this);
        }
    }
}
