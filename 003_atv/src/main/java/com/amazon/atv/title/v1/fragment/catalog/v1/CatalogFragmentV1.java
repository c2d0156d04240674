/*
 * Turns a JSON object into a catalog fragment holding a title's type, id and title, plus version
 * and validUntil passed to the parent through the Builder. Parser.parse reads the tokens into a
 * mutable Builder, and build passes that Builder to the private constructor, which refuses to
 * finish if type, id or title is still null. A missing field, or a type string that
 * TitleType.forValue does not know, therefore surfaces as a NullPointerException at build time
 * rather than while tokens are read. Equality and hashing cover the three fields alongside the
 * parent's result.
 */
package com.amazon.atv.title.v1.fragment.catalog.v1;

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
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A fragment that describes all the simple, unchanging attributes of a Title.
 */
public class CatalogFragmentV1 extends CatalogFragment {

    /**
     * The type of Title: movie, show, episode, season, etc.
     */
    @Nonnull
    public final TitleType type;

    /**
     * The id of the Title.
     */
    @Nonnull
    public final String id;

    /**
     * The Title of the title.
     */
    @Nonnull
    public final String title;

    private CatalogFragmentV1(@Nonnull final CatalogFragmentV1.Builder builder) {
        super(builder);

        // Preconditions.checkNotNull throws NullPointerException with the given message, so JSON
        // lacking "id" fails here with "Unexpected null field: id".
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CatalogFragmentV1)) return false;
        CatalogFragmentV1 other = (CatalogFragmentV1)obj;
        // Two fragments are equal only when the parent's equals agrees and all of type, id and
        // title match; the instanceof test rejects other fragment subtypes.
        return super.equals(obj)
            && Objects.equal(type, other.type)
            && Objects.equal(id, other.id)
            && Objects.equal(title, other.title);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal fragments hash alike.
        return Objects.hashCode( super.hashCode(), type, id, title);
    }

    @Override
    public String toString() {
        // Only the three fields are printed: type MOVIE, id "a1" and title "Up" give
        // CatalogFragmentV1{type=MOVIE, id=a1, title=Up}.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("type", type);
        builder.add("id", id);
        builder.add("title", title);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<CatalogFragmentV1> {

        /**
         * Parses JSON into a {@link CatalogFragmentV1} object
         *
         * @param jp {@link com.amazon.org.codehaus.jackson.JsonParser} positioned at the start of the object
         * @return the parsed {@link CatalogFragmentV1} object
         */
        @Override
        @Nonnull
        public CatalogFragmentV1 parse(final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new CatalogFragmentV1.Builder();

            for (JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == t) {
                    final String currentName = jp.getCurrentName();
                    boolean parsed = false;
                    // Field names match ignoring case, but forValue compares the value exactly, so
                    // "Type": "MOVIE" gives MOVIE while "type": "movie" leaves null and build then
                    // fails.
                    if ("type".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.type = TitleType.forValue( SimpleParsers.parseString(jp) );
                    } else if ("id".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.id = SimpleParsers.parseString(jp);
                    } else if ("title".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.title = SimpleParsers.parseString(jp);
                    }
                    // A separate if rather than else-if; no name can match both chains, so each
                    // field is consumed once and parsed stays false only for names in neither
                    // chain.
                    if ("version".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(currentName)) {
                        parsed = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }
                    // For an unknown field, moving onto its value and calling skipChildren steps
                    // over any nested object or array, so the loop resumes at the next field name.
                    if ( !parsed ) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }
    /**
     * A mutable builder for a {@link CatalogFragmentV1}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder  extends CatalogFragment.Builder {

        /**
         * These stay null until parse sets them; the fragment constructor rejects a Builder with
         * any of the three unset.
         */
        public TitleType type;

        public String id;

        public String title;

        @Override
        public CatalogFragmentV1 build() {
            return new CatalogFragmentV1( this );
        }
    }
}
