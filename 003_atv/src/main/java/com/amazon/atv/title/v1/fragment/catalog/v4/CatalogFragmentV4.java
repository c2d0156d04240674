/*
 * Turns one JSON object into an immutable CatalogFragmentV4 carrying only the version and
 * validUntil strings that CatalogFragment holds. Parser walks the object token by token and writes
 * matching values into a Builder's public fields. build then hands that Builder through the
 * private constructor to the superclass. The type declares no fields of its own, so equality and
 * hashing rest on the superclass.
 */
package com.amazon.atv.title.v1.fragment.catalog.v4;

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

public class CatalogFragmentV4
    extends CatalogFragment {
    private CatalogFragmentV4(@Nonnull final CatalogFragmentV4.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CatalogFragmentV4)) {
            return false;
        }
        final CatalogFragmentV4 other = (CatalogFragmentV4) obj;

        // Once the type check has passed, the result depends only on the fields CatalogFragment
        // compares.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Guava hashes the one element as 31 + super.hashCode(), so objects that are equal still
        // share a hash.
        return Objects.hashCode(
            super.hashCode()
        );
    }

    @Override
    @Nonnull
    public String toString() {
        // With no fields of its own, this prints just the simple class name and empty braces:
        // CatalogFragmentV4{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser
        implements JacksonJsonParser<CatalogFragmentV4> {
        @Override
        @Nonnull
        public CatalogFragmentV4 parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            // The caller must leave jp on the object's opening brace; any other token fails here
            // with a contract error.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final CatalogFragmentV4.Builder builder = new CatalogFragmentV4.Builder();

            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matchedName = false;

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
                        // Steps onto the unknown key's value. skipChildren jumps past a whole
                        // nested object or array and does nothing on a scalar, so the nextToken
                        // below lands on the following key.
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
        public CatalogFragmentV4 build() {
            return new CatalogFragmentV4(this);
        }
    }

}
