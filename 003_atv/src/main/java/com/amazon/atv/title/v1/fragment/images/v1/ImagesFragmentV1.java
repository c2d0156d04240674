/*
 * Reads a JSON object into an images fragment that carries version and validUntil strings plus an
 * optional map of image URLs. Parser.parse walks the object's fields with a streaming parser and
 * fills a Builder. Builder.build then passes itself to the private constructor, which hands the
 * shared fields to ImagesFragment and wraps the URL map in an Optional. equals and hashCode add
 * the URL map to the base class's comparison.
 */
package com.amazon.atv.title.v1.fragment.images.v1;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Fragment class to contain image information and its metadata.
 * Info can include a map of key-value pairs holding image urls,
 * along with other image information like Version and Valid until.
 */
public class ImagesFragmentV1 extends ImagesFragment {

    /**
     * Parser to parse the image object of the image fragment.
     */
    public static class Parser implements JacksonJsonParser<ImagesFragmentV1> {
        @Override
        @Nonnull
        public ImagesFragmentV1 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's opening brace. The loop then steps
            // through this object's tokens until isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            final Builder builder = new Builder();
            JsonToken currentToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(currentToken)) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    boolean matchField = false;
                    // Field names match case-insensitively, so "IMAGEURLS" also lands here. A
                    // repeated name overwrites the earlier value in the builder, and a JSON null
                    // leaves the map null.
                    if ("imageUrls".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.imageUrls =
                                jsonParser.getCurrentToken() == JsonToken.VALUE_NULL
                                        ? null
                                        : parseMapOfStringAndString(jsonParser);
                    }
                    // This is a separate if, not else-if, so matchField alone records whether any
                    // of the three names matched.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.version = SimpleParsers.parseString(jsonParser);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matchField = true;
                        jsonParser.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jsonParser);
                    }
                    // For an unknown field, move onto its value. skipChildren then jumps past a
                    // nested object or array, so its inner field names are not read as this
                    // object's fields.
                    if (!matchField) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                // Moves past the value just consumed, to the next field name or the token that
                // ends the loop.
                currentToken = jsonParser.nextToken();
            }
            return builder.build();
        }

        /**
         * Parse a json object that contains string key and string value as a map.
         */
        @Nonnull
        private Map<String, String> parseMapOfStringAndString(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The value must be a JSON object. Keys stay case-sensitive and keep input order.
            // A null value is skipped, since ImmutableMap rejects it. build() rejects a repeated
            // key, which fails the parse. An empty object gives an empty map.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            final ImmutableMap.Builder<String, String> map = ImmutableMap.builder();

            JsonToken currentToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(currentToken)) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key;
                    final String value;
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken();
                    key = fieldName;
                    value = SimpleParsers.parseString(jsonParser);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
                currentToken = jsonParser.nextToken();
            }
            return map.build();
        }
    }

    private ImagesFragmentV1(@Nonnull final ImagesFragmentV1.Builder builder) {
        super(builder);
        // Optional.fromNullable turns a missing or JSON-null imageUrls into Optional.absent(), so
        // this field is never null.
        imageUrls = Optional.fromNullable(builder.imageUrls);
    }

    /**
     * Absent when the input had no imageUrls or it was null. An empty JSON object gives a present,
     * empty map.
     */
    @Nonnull
    public final Optional<Map<String, String>> imageUrls;

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ImagesFragmentV1)) {
            return false;
        }
        ImagesFragmentV1 that = (ImagesFragmentV1) obj;
        // Beyond the base check, two fragments are equal only when both URL maps are absent or
        // both hold equal entries.
        return super.equals(obj)
                && Objects.equal(this.imageUrls, that.imageUrls);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with imageUrls, the same two parts that equals compares.
        return Objects.hashCode(super.hashCode(), this.imageUrls);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        // Only imageUrls is listed, so version and validUntil do not appear in the output.
        builder.add("imageUrls", imageUrls);
        return builder.toString();
    }

    /**
     * Image Fragment Builder.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ImagesFragment.Builder {
        
        /**
         * The parser sets this to a parsed map, or to null for a JSON null. Leaving it null yields
         * an absent Optional.
         */
        public Map<String, String> imageUrls;
        
        @Override
        public ImagesFragmentV1 build() {
            return new ImagesFragmentV1(this);
        }
    }
}
