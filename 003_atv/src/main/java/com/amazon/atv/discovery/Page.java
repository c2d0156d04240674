/*
 * Defines the base page value, whose six fields are wrapped in Optional and set once from a
 * mutable Builder. Equality, hashing and toString all use the same six fields. Its Parser checks
 * that the JSON starts with an object and then hands the whole object to a BrowsePage.Parser. That
 * parser is created lazily once and shared, so this Parser always produces whatever
 * BrowsePage.Parser returns.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base page class.
 */
public class Page {

    /**
     * This is the Cache Control policy for the page.
     */
    public final Optional<CacheControlPolicy> cache;
    /**
     * The page title.
     */
    public final Optional<String> text;
    /**
     * Analytics for the page.
     */
    public final Optional<Analytics> analytics;
    /**
     * The page subtitle.
     */
    public final Optional<String> subtext;
    /**
     * Set of typed sections of the page.
     */
    public final Optional<Map<SectionType, Section>> sections;
    /**
     * Id of the page.
     */
    public final Optional<String> id;

    /**
     * Protected so that subclass constructors can pass their builders through; each null builder
     * field becomes an absent Optional.
     */
    protected Page(@Nonnull final Page.Builder builder) {
        this.cache = Optional.fromNullable(builder.cache);
        this.text = Optional.fromNullable(builder.text);
        this.analytics = Optional.fromNullable(builder.analytics);
        this.subtext = Optional.fromNullable(builder.subtext);
        this.sections = Optional.fromNullable(builder.sections);
        this.id = Optional.fromNullable(builder.id);
    }

    /**
     * Determines if this object is equal to another.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        boolean result;
        if (obj == this) {
            result = true;
        } else if (obj instanceof Page) {
            final Page other = (Page) obj;

            // Every one of the six fields must match, and two absent values count as equal.
            result = Objects.equal(this.cache, other.cache)
                    && Objects.equal(this.text, other.text)
                    && Objects.equal(this.analytics, other.analytics)
                    && Objects.equal(this.subtext, other.subtext)
                    && Objects.equal(this.sections, other.sections)
                    && Objects.equal(this.id, other.id);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns a hash value for this object.
     */
    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal pages get equal hashes.
        final int result = Objects.hashCode(
                cache,
                text,
                analytics,
                subtext,
                sections,
                id);

        return result;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper result = MoreObjects.toStringHelper(this);

        // The Optional wrappers are printed as they are, so absent fields show up as absent, not
        // as null.
        result.add("cache", cache);
        result.add("text", text);
        result.add("analytics", analytics);
        result.add("subtext", subtext);
        result.add("sections", sections);
        result.add("id", id);

        return result.toString();
    }

    /**
     * JSON parser for {@link Page}.
     */
    @ThreadSafe
    public static class Parser implements JacksonJsonParser<Page> {

        /**
         * Suppliers.memoize creates the BrowsePage.Parser on the first parse call and returns that
         * same instance on every later call; Guava's memoizing supplier does this safely across
         * threads.
         */
        private final Supplier<BrowsePage.Parser> mBrowsePageParser =
                Suppliers.memoize(new Supplier<BrowsePage.Parser>() {
                    @Override
                    public BrowsePage.Parser get() {
                        return new BrowsePage.Parser();
                    }
                });

        /**
         * Parses a JSON object into a {@code Page}.
         * Advances past the component, stopping on the last token of the component.
         */
        @Override
        @Nonnull
        public Page parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            // Checks the opening brace here, before delegating, so that a wrong starting token is
            // rejected at this level.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // No field is read here, and the result comes entirely from BrowsePage.Parser.
            return this.mBrowsePageParser.get().parse(parser);
        }

    }

    /**
     * Builder class for {@code Page}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * Public mutable fields are set directly by callers; any left null end up as absent
         * Optionals on the page.
         */
        public CacheControlPolicy cache;
        public String text;
        public Analytics analytics;
        public String subtext;
        public Map<SectionType, Section> sections;
        public String id;

        /**
         * Always builds a plain Page, with no subclass involved.
         */
        public Page build() {
            return new Page(this);
        }

    }
}
