/*
 * Represents a version 1 title as eight optional typed fragments on top of the base Title data,
 * built from JSON in one streaming pass. Parser walks the fields of one JSON object, sends each
 * known field name to the matching fragment parser, and collects the results in a mutable Builder.
 * build then hands the builder to the private constructor, which turns every null fragment into an
 * absent Optional. equals, hashCode and toString all cover the same eight fragments.
 */
package com.amazon.atv.title.v1;

import com.amazon.atv.title.Title;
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
 * This is the concrete type of the V1 title.
 */
public class TitleV1 extends Title {

    /// Typed Fragments

	public final Optional<CatalogFragment> catalog;

	public final Optional<AccessibilityFragment> accessibility;

    public final Optional<ListsFragment> lists;

	public final Optional<ImagesFragment> images;

	public final Optional<FamilyFragment> family;

	public final Optional<DetailsFragment> details;

    public final Optional<ImdbFragment> imdb;

    public final Optional<ReviewsFragment> reviews;

	/**
	 *  a {@code Parser} for {@code TitleV1} objects.
	 */
    public static class Parser implements JacksonJsonParser<TitleV1> {
        /// Instantiate a parser for each field
        private final CatalogFragment.Parser mCatalogFragmentParser = new CatalogFragment.Parser();
        /**
         * The fragment parsers are created once per TitleV1.Parser and reused for every parse call
         * on it.
         */
        private final AccessibilityFragment.Parser mAccessibilityFragmentParser = new AccessibilityFragment.Parser();
        private final ListsFragment.Parser mListsFragmentParser = new ListsFragment.Parser();
        private final ImagesFragment.Parser mImagesFragmentParser = new ImagesFragment.Parser();
        private final FamilyFragment.Parser mFamilyFragmentParser = new FamilyFragment.Parser();
        private final DetailsFragment.Parser mDetailsFragmentParser = new DetailsFragment.Parser();
        private final ImdbFragment.Parser mImdbFragmentParser = new ImdbFragment.Parser();
        private final ReviewsFragment.Parser mReviewsFragmentParser = new ReviewsFragment.Parser();

        @Nonnull
        @Override
        public TitleV1 parse(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must have advanced the stream to the object's opening brace; any other
            // current token fails this check before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Builder builder = new Builder();
            // Each pass handles one field: nextToken moves from the previous value's last token to
            // the next field name, and the loop ends once JsonValidator.isInsideObject rejects the
            // token. This relies on every fragment parser leaving the cursor on its value's final
            // token.
            for (JsonToken t = parser.nextToken(); JsonValidator.isInsideObject(t); t = parser.nextToken()) {
                if (t == JsonToken.FIELD_NAME) {
                    boolean found = false;

                    final String currentFieldName = parser.getCurrentName();
                    // Names are matched ignoring case, so "Catalog" and "CATALOG" both fill the
                    // catalog slot; if a name occurs twice, the later value overwrites the earlier
                    // one.
                    if ("catalog".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        // Moves from the field name to its value so that the fragment parser
                        // starts on the value's first token.
                        parser.nextToken();
                        // An explicit JSON null leaves the slot null, which the constructor later
                        // turns into Optional.absent, the same result as an omitted field.
                        builder.catalog = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mCatalogFragmentParser.parse(parser);
                    } else if ("accessibility".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.accessibility = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mAccessibilityFragmentParser.parse(parser);
                    } else if ("lists".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.lists = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mListsFragmentParser.parse(parser);
                    } else if ("images".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.images = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mImagesFragmentParser.parse(parser);
                    } else if ("family".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.family = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mFamilyFragmentParser.parse(parser);
                    } else if ("details".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.details = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mDetailsFragmentParser.parse(parser);
                    } else if ("imdb".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.imdb = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mImdbFragmentParser.parse(parser);
                    } else if ("reviews".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.reviews = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : mReviewsFragmentParser.parse(parser);
                    }

                    // This check stands outside the else-if chain, but no fragment name equals
                    // "version", so a field still sets at most one builder slot.
                    if ("version".equalsIgnoreCase(currentFieldName)) {
                        found = true;
                        parser.nextToken();
                        builder.version = SimpleParsers.parseString(parser);
                    }


                    // Unknown fields are skipped. After the cursor moves to the value,
                    // skipChildren jumps over a whole object or array to its closing token, while
                    // a scalar value is already its own last token, so the next nextToken lands on
                    // the following field name.
                    if (!found) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            return builder.build();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TitleV1)) {
            return false;
        }

        final TitleV1 other = (TitleV1) obj;
        // Objects.equal treats two absent Optionals as equal, so titles missing the same fragments
        // compare equal when the base Title state matches.
        return super.equals(obj) &&
            Objects.equal(this.catalog, other.catalog) &&
            Objects.equal(this.accessibility, other.accessibility) &&
            Objects.equal(this.lists, other.lists) &&
            Objects.equal(this.images, other.images) &&
            Objects.equal(this.family, other.family) &&
            Objects.equal(this.details, other.details) &&
            Objects.equal(this.imdb, other.imdb) &&
            Objects.equal(this.reviews, other.reviews);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal titles yield equal hashes.
        return Objects.hashCode(
            super.hashCode(),
            this.catalog,
            this.accessibility,
            this.lists,
            this.images,
            this.family,
            this.details,
            this.imdb,
            this.reviews);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                      .add("catalog", catalog)
                      .add("accessibility", accessibility)
                      .add("lists", lists)
                      .add("images", images)
                      .add("family", family)
                      .add("details", details)
                      .add("imdb", imdb)
                      .add("reviews", reviews)
                      .toString();
    }

    /**
     * Fields left unset stay null and become absent Optionals in the built title; the builder is
     * marked not thread-safe and is meant to be filled by one thread.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Title.Builder {

        /// Typed Fragment Builders

        public CatalogFragment catalog;
        public AccessibilityFragment accessibility;
        public ListsFragment lists;
        public ImagesFragment images;
        public FamilyFragment family;
        public DetailsFragment details;
        public ImdbFragment imdb;
        public ReviewsFragment reviews;

        @Override
        public TitleV1 build() {
            return new TitleV1(this);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.build, including the one
     * that Parser.parse returns.
     */
    private TitleV1(final Builder builder) {
        super(builder);
        // fromNullable maps a null builder slot to Optional.absent, so callers test isPresent
        // instead of checking for null.
        this.catalog = Optional.fromNullable(builder.catalog);
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.lists = Optional.fromNullable(builder.lists);
        this.images = Optional.fromNullable(builder.images);
        this.family = Optional.fromNullable(builder.family);
        this.details = Optional.fromNullable(builder.details);
        this.imdb = Optional.fromNullable(builder.imdb);
        this.reviews = Optional.fromNullable(builder.reviews);
    }
}
