/*
 * Models an accessibility fragment that carries an optional title on top of the version and
 * validUntil values held by the base fragment. Parser walks one JSON object token by token, fills
 * a mutable Builder and then calls build(), which uses the private constructor, so the Builder is
 * the only way to get an instance. equals and hashCode cover the base state plus the title, while
 * toString shows only the title.
 */
package com.amazon.atv.title.v1.fragment.accessibility.v1;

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
import com.google.common.base.Optional;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Accessibility v1 response only includes title, rest of the elements are identical to v2 of
 * Accessibility schema
 */
public class AccessibilityFragmentV1 extends AccessibilityFragment {
    public final Optional<String> title;
    private AccessibilityFragmentV1(final Builder builder) {
        super(builder);
        // A null builder title, as when no title field was read, becomes absent.
        this.title = Optional.fromNullable(builder.title);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AccessibilityFragmentV1)) {
            return false;
        } else {
            final AccessibilityFragmentV1 other = (AccessibilityFragmentV1)obj;
            return super.equals(obj)
                    && Objects.equal(title, other.title)
                    ;
        }
    }

    @Override
    public int hashCode() {
        // Guava hashes both values as an array, so a base hash b and title hash t give 31 * (31 +
        // b) + t.
        return Objects.hashCode(super.hashCode(), title);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("title", title);
        return builder.toString();
    }

    /**
     * Responsible for converting a JSON object to an AccessibilityFragmentV1 object.
     */
    public static class Parser implements JacksonJsonParser<AccessibilityFragmentV1> {
        @Nonnull
        @Override
        public AccessibilityFragmentV1 parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's opening brace; any other current token
            // fails before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final Builder builder = new Builder();
            JsonToken nextToken = jp.nextToken();
            while (JsonValidator.isInsideObject(nextToken)) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean parsed = false;
                    // Names match ignoring case, so "Title" also fills the title; a repeated field
                    // overwrites the earlier value.
                    if ("title".equalsIgnoreCase(fieldName)) {
                        parsed = true;
                        // Steps from the field name onto its value so the string parser reads the
                        // value and not the name.
                        jp.nextToken();
                        builder.title = SimpleParsers.parseString(jp);
                    }
                    if ("version".equalsIgnoreCase(fieldName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    // Unknown field: move onto its value and skip it whole, so an object or array
                    // is passed over to its closing token. For {"x":{"a":1},"version":"2"} the x
                    // object is skipped and version reads "2".
                    if (!parsed) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                // Moves past the value just consumed to the next field name or to the token that
                // ends the loop.
                nextToken = jp.nextToken();
            }
            // Fields never seen keep the builder's defaults, so {} gives an absent title.
            return builder.build();
        }
    }

    /**
     * Builder for AccessibilityFragmentV1
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends AccessibilityFragment.Builder  {
        public String title;

        @Override
        public AccessibilityFragmentV1 build() {
            return new AccessibilityFragmentV1(this);
        }
    }
}
