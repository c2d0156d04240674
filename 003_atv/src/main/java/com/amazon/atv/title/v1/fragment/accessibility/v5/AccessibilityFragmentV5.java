/*
 * Turns a JSON object into an accessibility fragment whose only parsed values are the version and
 * validUntil strings, which reach the parent class through the Builder. Parser.parse walks the
 * object's tokens, copies those two fields into a mutable Builder, skips every other field and
 * calls build, which hands the Builder to the private constructor. The class adds no state of its
 * own, so equality and hashing defer to the parent.
 */
package com.amazon.atv.title.v1.fragment.accessibility.v5;

import com.amazon.atv.title.v1.AccessibilityFragment;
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
 * A fragment that describes all the Accessibility-related fields
 */
public class AccessibilityFragmentV5 extends AccessibilityFragment {

    private AccessibilityFragmentV5(@Nonnull final AccessibilityFragmentV5.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AccessibilityFragmentV5)) return false;
        // The instanceof test makes a plain AccessibilityFragment or another fragment subtype
        // unequal to this one even when the parent's equals would accept it.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode wraps the parent hash in a one-element array, so a parent hash of 5
        // gives 31 + 5 = 36.
        return Objects.hashCode( super.hashCode());
    }

    @Override
    public String toString() {
        // Prints only the simple class name with empty braces, "AccessibilityFragmentV5{}";
        // version and validUntil do not appear.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser implements JacksonJsonParser<AccessibilityFragmentV5> {

        /**
         * Parses JSON into a {@link AccessibilityFragmentV5} object
         *
         * @param jp {@link com.amazon.org.codehaus.jackson.JsonParser} positioned at the start of the object
         * @return the parsed {@link AccessibilityFragmentV5} object
         */
        @Override
        @Nonnull
        public AccessibilityFragmentV5 parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new AccessibilityFragmentV5.Builder();

            // Tokens other than FIELD_NAME are passed over; the loop stops once
            // JsonValidator.isInsideObject rejects a token.
            for (JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == t) {
                    final String currentName = jp.getCurrentName();
                    boolean parsed = false;
                    // Names are matched ignoring case, so "VERSION" is read as version; a repeated
                    // field overwrites the earlier value.
                    if ("version".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        // Steps from the field name onto its value so parseString reads the value
                        // rather than the name.
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    if ( !parsed ) {
                        // For an unknown field, skipChildren jumps past a nested object or array
                        // in one step, so the next nextToken lands on the following field name
                        // instead of inside the nested value.
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }
    /**
     * A mutable builder for a {@link AccessibilityFragmentV5}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder  extends AccessibilityFragment.Builder {

        @Override
        public AccessibilityFragmentV5 build() {
            return new AccessibilityFragmentV5( this );
        }
    }
}
