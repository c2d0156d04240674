/*
 * Holds one section parsed from JSON: optional collections, a cache-control policy, analytics,
 * header text and subtext. Section.Parser reads the tokens of one JSON object into a mutable
 * Builder. It hands the collections, cache and analytics objects to nested parsers that it creates
 * once and reuses, and it reads text and subtext as plain strings. build passes the builder to the
 * private constructor, which turns every null builder field into an absent Optional. equals and
 * hashCode both use all five fields.
 */
package com.amazon.atv.discovery;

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
 * A section is a container for collections, with header text and subtext.
 */
public class Section {

    /**
     * The collections in this section.
     */
    public final Optional<Collections> collections;

    /**
     * Cache control is a policy that tells the client how long an item should remain in the cache.
     */
    public final Optional<CacheControlPolicy> cache;

    /**
     * Header text for the section.
     */
    public final Optional<String> text;

    /**
     * Analytics data for the section.
     */
    public final Optional<Analytics> analytics;

    /**
     * Subtitle text for the section.
     */
    public final Optional<String> subtext;

    /**
     * A field the parser never met, or met as JSON null, is null in the builder and becomes absent
     * here. For example, JSON {"text": "Top picks"} gives a Section with only text present.
     */
    private Section(final Builder builder) {

        this.collections = Optional.fromNullable(builder.collections);
        this.cache = Optional.fromNullable(builder.cache);
        this.text = Optional.fromNullable(builder.text);
        this.analytics = Optional.fromNullable(builder.analytics);
        this.subtext = Optional.fromNullable(builder.subtext);
    }

    /**
     * Compares all five Optionals in turn. Absent matches absent, and a present value matches only
     * an equal present value.
     */
    @Override
    public boolean equals(final Object obj) {

        boolean equal = true;

        if (obj != this) {
            if (!(obj instanceof Section)) {
                equal = false;
            } else {
                final Section rhs = (Section)obj;

                if (!Objects.equal(this.collections, rhs.collections)) {
                    equal = false;
                } else if (!Objects.equal(this.cache, rhs.cache)) {
                    equal = false;
                } else if (!Objects.equal(this.text, rhs.text)) {
                    equal = false;
                } else if (!Objects.equal(this.analytics, rhs.analytics)) {
                    equal = false;
                } else if (!Objects.equal(this.subtext, rhs.subtext)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Uses exactly the fields that equals compares, so equal sections hash alike.
     */
    @Override
    public int hashCode() {

        return Objects.hashCode(
                this.collections,
                this.cache,
                this.text,
                this.analytics,
                this.subtext
                                   );
    }

    @Override
    public String toString() {

        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("collections", this.collections);
        builder.add("cache", this.cache);
        builder.add("text", this.text);
        builder.add("analytics", this.analytics);
        builder.add("subtext", this.subtext);

        return builder.toString();
    }

    /**
     * Builder for <code>Section</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder {

        /**
         * The parser fills these public fields directly; any field left null becomes absent after
         * build.
         */
        public Collections collections;

        public CacheControlPolicy cache;

        public String text;

        public Analytics analytics;

        public String subtext;

        /**
         * Each call makes a new Section from the current field values, so reassigning a field
         * afterwards leaves a built Section unchanged.
         */
        public Section build() {

            return new Section(this);
        }
    }

    /**
     * Parser for <code>Section</code>.
     */
    public static class Parser implements JacksonJsonParser<Section> {

        /**
         * These nested parsers live as long as this Parser and serve every parse call.
         */
        private final Collections.Parser mCollectionsParser = new Collections.Parser();

        private final CacheControlPolicy.Parser mCacheControlPolicyParser =
                new CacheControlPolicy.Parser();

        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

        @Nonnull
        @Override
        public Section parse(JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            // Parsing must start with the parser on the object's opening brace.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser
                                    );

            final Builder builder =
                    new Builder();

            // The loop continues while JsonValidator.isInsideObject accepts the token. Each branch
            // has to end on the last token of its value, so that this nextToken reaches the next
            // field name.
            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {

                    final String field = parser.getCurrentName();

                    boolean foundField = false;

                    // Names match case-insensitively, so "Collections" and "COLLECTIONS" both fill
                    // this field.
                    if ("collections".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Collections collections;

                        // A JSON null skips the nested parser and leaves collections absent. Any
                        // other value goes to Collections.Parser, positioned on the value's first
                        // token.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            collections = null;
                        } else {
                            collections = mCollectionsParser.parse(parser);
                        }

                        builder.collections = collections;
                    } else if ("cache".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final CacheControlPolicy cache;

                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            cache = null;
                        } else {
                            cache = mCacheControlPolicyParser.parse(parser);
                        }

                        builder.cache = cache;
                    } else if ("text".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String text =
                                SimpleParsers.parseString(parser);

                        builder.text = text;
                    } else if ("analytics".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Analytics analytics;

                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            analytics = null;
                        } else {
                            analytics = mAnalyticsParser.parse(parser);
                        }

                        builder.analytics = analytics;
                    } else if ("subtext".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String subtext =
                                SimpleParsers.parseString(parser);

                        builder.subtext = subtext;
                    }

                    // An unknown field is stepped onto and skipped. skipChildren jumps over a
                    // whole object or array and leaves a scalar where it is, so either way the
                    // loop resumes on the next field name.
                    if (!foundField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            // Fields absent from the JSON stay null in the builder. When a field repeats, the last
            // value read wins.
            return builder.build();
        }
    }
}
