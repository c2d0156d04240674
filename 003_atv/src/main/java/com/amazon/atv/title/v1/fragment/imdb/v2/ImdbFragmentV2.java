/*
 * Defines a versioned IMDb fragment that adds no fields of its own to ImdbFragment, plus a
 * streaming parser and a builder for it. Parser.parse reads one JSON object token by token, copies
 * the version and validUntil strings into the builder's inherited slots, and skips every other
 * field together with its subtree. It then calls build, which hands the builder to the private
 * constructor; Builder.build is the only caller of that constructor.
 */
package com.amazon.atv.title.v1.fragment.imdb.v2;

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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class ImdbFragmentV2 extends ImdbFragment {
    /**
     * Private constructor
     */
    private ImdbFragmentV2(final ImdbFragmentV2.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The type check runs before delegating, so a sibling version such as ImdbFragmentV3 never
        // equals an ImdbFragmentV2 here, even when the inherited values match.
        if (!(other instanceof ImdbFragmentV2)) {
            return false;
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Guava's varargs hashCode over one element yields 31 plus the inherited hash: a super
        // hash of 7 gives 38. Equal objects therefore still hash equal.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No values are added to the helper, so this prints just the class name with empty braces,
        // ImdbFragmentV2{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Implementation of JacksonJsonParser for ImdbFragmentV2
     */
    public static class Parser implements JacksonJsonParser<ImdbFragmentV2> {
        /**
         * Parses the passed {@link JsonParser} and constructs an
         * ImdbFragmentV2
         */
        @Nonnull
        @Override
        public ImdbFragmentV2 parse(final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // The caller must already have moved the parser onto the object's opening brace; any
            // other current token is rejected before a builder is made.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            final ImdbFragmentV2.Builder builder = new ImdbFragmentV2.Builder();

            // Steps past the opening brace so the loop begins on the first field name, or on the
            // closing token when the object is empty.
            JsonToken jsonToken = jsonParser.nextToken();

            String fieldName = null;
            boolean didFindField;
            while (JsonValidator.isInsideObject(jsonToken)) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    fieldName = jsonParser.getCurrentName();
                    didFindField = false;
                    // Names match case-insensitively, so "VERSION" fills the same slot as
                    // "version". A field that repeats overwrites the earlier value.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        // Moves from the field name onto its value so that parseString reads the
                        // value token.
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.version = value;
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.validUntil = value;
                    }
                    // For an unrecognised field, step onto its value and call skipChildren. That
                    // jumps a nested object or array to its closing token and leaves a scalar
                    // where it is, so the advance below reaches the next field either way.
                    if (!didFindField) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                jsonToken =  jsonParser.nextToken();
            }

            return builder.build();
        }
    }

    /**
     * Builder for ImdbFragmentV2
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ImdbFragment.Builder {
        /**
         * Default Constructor
         */
        public Builder() {
        }

        @Override
        public ImdbFragmentV2 build() {
            // Passes this builder, with whatever version and validUntil it holds, to the private
            // constructor.
            return new ImdbFragmentV2(this);
        }
    }
}
