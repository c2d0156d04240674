/*
 * Turns a JSON object into a catalog fragment that keeps only the version and validUntil strings,
 * passed to CatalogFragment through the Builder. Parser.parse fills a mutable Builder with those
 * two fields, skips all others and calls build, which gives the Builder to the private
 * constructor. With no state of its own, the class leaves equality and hashing to the parent.
 */
package com.amazon.atv.title.v1.fragment.catalog.v3;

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

/**
 * A fragment that describes all the simple, unchanging attributes of a Title.
 */
public class CatalogFragmentV3 extends CatalogFragment {

    private CatalogFragmentV3(@Nonnull final CatalogFragmentV3.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CatalogFragmentV3)) return false;
        // Because of the instanceof test, a CatalogFragment of any other subtype is never equal to
        // this one, even if the parent's comparison would succeed.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The parent hash is wrapped in a one-element array: a parent hash of 3 yields 31 + 3 =
        // 34.
        return Objects.hashCode( super.hashCode());
    }

    @Override
    public String toString() {
        // Produces only "CatalogFragmentV3{}", without the version fields.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser implements JacksonJsonParser<CatalogFragmentV3> {

        /**
         * Parses JSON into a {@link CatalogFragmentV3} object
         *
         * @param jp {@link com.amazon.org.codehaus.jackson.JsonParser} positioned at the start of the object
         * @return the parsed {@link CatalogFragmentV3} object
         */
        @Override
        @Nonnull
        public CatalogFragmentV3 parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new CatalogFragmentV3.Builder();

            // Non-FIELD_NAME tokens are ignored; the loop ends as soon as
            // JsonValidator.isInsideObject turns a token down.
            for (JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == t) {
                    final String currentName = jp.getCurrentName();
                    boolean parsed = false;
                    // Names compare case-insensitively, so "Version" also matches; when a name
                    // repeats, the later value wins.
                    if ("version".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        // Advances from the name token to the value token that parseString
                        // consumes.
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    if ( !parsed ) {
                        // An unknown field's value is stepped onto and skipped whole with
                        // skipChildren, so nested objects or arrays never reach the loop.
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }
    /**
     * A mutable builder for a {@link CatalogFragmentV3}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder  extends CatalogFragment.Builder {

        @Override
        public CatalogFragmentV3 build() {
            return new CatalogFragmentV3( this );
        }
    }
}
