/*
 * Holds an accessibility fragment that adds nothing to the base fragment's version and validUntil
 * values. Parser takes one JSON object, stores those two strings in a mutable Builder and skips
 * the rest. It then calls build(), whose private constructor call is the only way to create an
 * instance. equals and hashCode use only the base state, and toString shows just the class name.
 */
package com.amazon.atv.title.v1.fragment.accessibility.v4;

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
 * The AccessibilityFragmentV4 contains Accessibility information about the title.
 *
 * This doesn't include a title field.
 */
public class AccessibilityFragmentV4 extends AccessibilityFragment {
    private AccessibilityFragmentV4(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AccessibilityFragmentV4)) {
            return false;
        } else {
            // Once obj is known to be this type, equality is the base fragment's equality.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // A one-element Guava hash turns a base hash b into 31 + b, so b = 10 gives 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Responsible for converting a JSON object to an AccessibilityFragmentV4 object.
     */
    public static class Parser implements JacksonJsonParser<AccessibilityFragmentV4> {
        @Nonnull
        @Override
        public AccessibilityFragmentV4 parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The parser must be positioned on the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final Builder builder = new Builder();
            JsonToken nextToken = jp.nextToken();
            while (JsonValidator.isInsideObject(nextToken)) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean parsed = false;
                    // Matching ignores case, so "VALIDUNTIL" also matches. nextToken moves from
                    // the name to the value so parseString reads the value, and repeated fields
                    // overwrite.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    // For {"title":"t","extra":[1,2]} both fields land here: each value is stepped
                    // onto and skipped, and the array is skipped through its closing bracket.
                    if (!parsed) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                // Steps past the consumed value to the next field name or to the end of the loop.
                nextToken = jp.nextToken();
            }
            // An empty object leaves the builder untouched, so the fragment gets the builder's
            // defaults.
            return builder.build();
        }
    }

    /**
     * Builder for AccessibilityFragmentV4
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends AccessibilityFragment.Builder  {
        @Override
        public AccessibilityFragmentV4 build() {
            return new AccessibilityFragmentV4(this);
        }
    }
}
