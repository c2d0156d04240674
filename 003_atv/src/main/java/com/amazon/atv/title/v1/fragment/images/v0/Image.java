/*
 * Holds one title image, its type, URL and pixel width and height, as an immutable value filled
 * from a mutable Builder. Image.Parser reads a JSON object field by field into the Builder,
 * converting the type string through ImageType.forValue, and then calls build. Equality, hashing
 * and toString all cover the same four fields.
 */
package com.amazon.atv.title.v1.fragment.images.v0;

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

public class Image {
    /**
     * Absent when the JSON had no type key or its string matched no ImageType constant, because
     * forValue returns null for unknown strings.
     */
    public final Optional<ImageType> type;
    public final Optional<String> url;
    /**
     * Width and height default to 0 when their key is missing, since the builder fields are
     * primitive ints.
     */
    public final int width;
    public final int height;

    private Image(@Nonnull final Builder builder) {
        this.width = builder.width;
        this.type = Optional.fromNullable(builder.type);
        this.height = builder.height;
        this.url = Optional.fromNullable(builder.url);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Image)) {
            return false;
        }

        final Image other = (Image) o;

        return Objects.equal(this.width, other.width)
                && Objects.equal(this.type, other.type)
                && Objects.equal(this.height, other.height)
                && Objects.equal(this.url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(width,
                type,
                height,
                url);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("width", width);
        builder.add("type", type);
        builder.add("height", height);
        builder.add("url", url);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Image> {
        @Nonnull
        @Override
        public Image parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // jp must be positioned on the object's opening brace when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            // Values are consumed in the body, so each loop step moves to the next field name or
            // the closing brace.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                boolean foundField = false;

                // Keys match ignoring case, so "WIDTH" sets width too.
                if ("width".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final Integer value = SimpleParsers.parsePrimitiveInteger(jp);
                    builder.width = value;
                } else if ("type".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    // The key matches ignoring case, but forValue compares the string exactly. So
                    // "coverArtMovie" gives COVER_ART_MOVIE while "CoverArtMovie" leaves type
                    // absent.
                    final ImageType value = ImageType.forValue(SimpleParsers.parseString(jp));
                    builder.type = value;
                } else if ("height".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final Integer value = SimpleParsers.parsePrimitiveInteger(jp);
                    builder.height = value;
                } else if ("url".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    builder.url = SimpleParsers.parseString(jp);
                }

                // Unknown keys have their value skipped whole, including any nested object or
                // array, so later known keys are still read.
                if (!foundField) {
                    jp.nextToken();
                    jp.skipChildren();
                }
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * Public fields that the parser assigns directly; build reads them once into the immutable
         * Image.
         */
        public int width;
        public ImageType type;
        public int height;
        public String url;

        @Nonnull
        public Image build() {
            return new Image(this);
        }
    }
}
