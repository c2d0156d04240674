/*
 * Builds an immutable CatalogFragmentV5 from a JSON object, keeping only the version and
 * validUntil strings stored by CatalogFragment. Parser consumes the object's tokens into a
 * Builder. build passes that Builder to the private constructor, which forwards it to the
 * superclass. Because nothing else is declared here, equality and hashing come from the parent's
 * fields and toString shows only the class name.
 */
package com.amazon.atv.title.v1.fragment.catalog.v5;

import com.amazon.atv.title.v1.CatalogFragment;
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

public class CatalogFragmentV5
    extends CatalogFragment {
    private CatalogFragmentV5(@Nonnull final CatalogFragmentV5.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CatalogFragmentV5)) {
            return false;
        }

        // Past the instanceof check, equality is decided entirely by CatalogFragment's fields.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A one-element Guava hash equals 31 plus the superclass hash.
        return Objects.hashCode(
            super.hashCode()
        );
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser
        implements JacksonJsonParser<CatalogFragmentV5> {
        @Override
        @Nonnull
        public CatalogFragmentV5 parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            // Parsing must begin on START_OBJECT; otherwise a JsonContractException is raised
            // before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final CatalogFragmentV5.Builder builder = new CatalogFragmentV5.Builder();

            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matchedName = false;

                    // Keys match regardless of case, so "VERSION" also fills version; when a key
                    // repeats, the last value wins.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }

                    if (!matchedName) {
                        // Unrecognised keys have their value skipped whole, including any nested
                        // object or array, so unknown additions to the payload are ignored.
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                token = jp.nextToken();
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder
        extends CatalogFragment.Builder {
        @Override
        @Nonnull
        public CatalogFragmentV5 build() {
            return new CatalogFragmentV5(this);
        }
    }

}
