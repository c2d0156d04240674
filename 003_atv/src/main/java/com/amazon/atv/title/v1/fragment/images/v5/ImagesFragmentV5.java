/*
 * Reads a JSON object into an immutable images fragment that carries only the version and
 * validUntil strings held by its superclass builder. Parser walks the object's tokens, copies
 * those two fields into a Builder, and skips every other field along with its nested content. It
 * then calls build, which is the only way to reach the private constructor. Equality and hashing
 * add nothing to the superclass except the type check.
 */
package com.amazon.atv.title.v1.fragment.images.v5;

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
 * TitleContent ImagesFragment for Images v5.
 */
public class ImagesFragmentV5 extends ImagesFragment {

    /**
     * Private, so instances come only from Builder.build, and the superclass constructor takes all
     * the state.
     */
    private ImagesFragmentV5(ImagesFragmentV5.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ImagesFragmentV5)) {
            return false;
        }

        // The instanceof test above stops objects that are not ImagesFragmentV5 from matching on
        // this side, and all field comparison is left to the superclass.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashing a one-element array gives 31 + super.hashCode(), so a superclass hash of 5
        // becomes 36.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the result is only the class name with empty braces,
        // ImagesFragmentV5{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser implements JacksonJsonParser<ImagesFragmentV5> {

        @Nonnull
        @Override
        public ImagesFragmentV5 parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            // The caller must leave the parser on the object's opening brace, and checkEqual
            // compares that current token with START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            Builder builder = new Builder();

            // Each pass reads one token, and the loop runs while isInsideObject accepts it. A
            // matched branch consumes the value, so only field names reach the matching below.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                boolean fieldMatched = false;

                // Names are matched ignoring case, so "VERSION" also sets the field. A repeated
                // name overwrites the earlier value, and a missing one leaves the builder field
                // untouched.
                if ("version".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.version = SimpleParsers.parseString(parser);

                } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                    fieldMatched = true;

                    parser.nextToken();
                    builder.validUntil = SimpleParsers.parseString(parser);

                }

                // For an unknown name, move onto its value and skip any nested object or array so
                // their inner names are not taken as fields of this object. On a scalar value,
                // skipChildren does nothing.
                if(!fieldMatched) {
                    parser.nextToken();
                    parser.skipChildren();
                }
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends ImagesFragment.Builder {

        /**
         * Create an ImagesFragmentV5 object.
         *
         * @return An ImagesFragmentV5 object.
         */
        @Override
        public ImagesFragmentV5 build() {
            return new ImagesFragmentV5(this);
        }
    }
}
