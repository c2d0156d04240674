/*
 * Represents the version-0 images fragment of a title, adding an optional list of Image values to
 * the version and validUntil strings kept by ImagesFragment. Its Parser reads a JSON object into a
 * Builder and delegates each array element to one reused Image.Parser. It then calls build, which
 * wraps the list in an Optional. The constructor is private, so instances come only from
 * Builder.build.
 */
package com.amazon.atv.title.v1.fragment.images.v0;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class ImagesFragmentV0 extends ImagesFragment {
    /**
     * Absent when the JSON had no images key or gave it as null; an empty array yields a present,
     * empty list.
     */
    public final Optional<List<Image>> images;

    private ImagesFragmentV0(@Nonnull final Builder builder) {
        super(builder);
        this.images = Optional.fromNullable(builder.images);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ImagesFragmentV0)) {
            return false;
        }

        final ImagesFragmentV0 other = (ImagesFragmentV0) o;

        // Also requires the superclass comparison to hold; hashCode includes super.hashCode to
        // match.
        return super.equals(o)
                && Objects.equal(this.images, other.images);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                images);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("images", images);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ImagesFragmentV0> {

        /**
         * One Image.Parser per Parser, shared by every element of every parse call.
         */
        private final Image.Parser mImageParser = new Image.Parser();

        @Nonnull
        @Override
        public ImagesFragmentV0 parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // jp must already sit on the object's opening brace, or the contract check fails.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                boolean foundField = false;

                // Keys match ignoring case. A null value leaves the builder list null, which the
                // constructor turns into Optional.absent.
                if ("images".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final List<Image> value;
                    if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfImage(jp);
                    }
                    builder.images = value;
                }

                // version and validUntil are checked in a separate chain after images. A key can
                // equal only one of these names, so at most one branch sets foundField.
                if ("version".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final String value = SimpleParsers.parseString(jp);
                    builder.version = value;
                } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final String value = SimpleParsers.parseString(jp);
                    builder.validUntil = value;
                }

                // An unknown key: move onto its value and skip it, including any nested structure,
                // so the loop resumes at the next field name.
                if (!foundField) {
                    jp.nextToken();
                    jp.skipChildren();
                }
            }

            return builder.build();
        }

        @Nonnull
        private List<Image> parseListOfImage(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The images value must be an array; a string or object here fails the contract check.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);

            final ImmutableList.Builder<Image> listBuilder = ImmutableList.builder();

            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideArray(token); token = jp.nextToken()) {
                final Image value;
                // Null entries are skipped by continue, and the loop header still advances the
                // token. So [null, {...}] yields a one-element list.
                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                    continue;
                } else {
                    value = mImageParser.parse(jp);
                }
                listBuilder.add(value);
            }

            return listBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends ImagesFragment.Builder {
        public List<Image> images;

        @Override
        @Nonnull
        public ImagesFragmentV0 build() {
            return new ImagesFragmentV0(this);
        }
    }
}
