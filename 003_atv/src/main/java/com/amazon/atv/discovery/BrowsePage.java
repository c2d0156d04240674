/*
 * Models a browse page response and turns its JSON into an immutable BrowsePage. Parser walks the
 * tokens of one JSON object and stores each field it knows on a Builder. The text, subtext and id
 * fields are read as strings, and the other known fields are handed to nested parsers for sorts,
 * filters, refinements, cache policy, analytics or sections. The Builder then feeds the private
 * constructor, which wraps the three browse-specific lists in Optional while super(builder) sets
 * the inherited page fields. The JsonParser must be on the object's START_OBJECT token when parse
 * is called.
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class BrowsePage extends Page {
    /**
     * Each list is absent when its JSON field was missing or null, and present but possibly empty
     * when it was an array, so [] and null stay distinguishable.
     */
    public final Optional<List<Sort>> sorts;
    public final Optional<List<Filter>> filters;
    public final Optional<List<BrowseNode>> refinements;

    /**
     * super(builder) runs first so the inherited fields come from the same builder as the three
     * browse lists.
     */
    private BrowsePage(final Builder builder) {
        super(builder);
        sorts = Optional.fromNullable(builder.sorts);
        filters = Optional.fromNullable(builder.filters);
        refinements = Optional.fromNullable(builder.refinements);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (!(obj instanceof BrowsePage)) {
                equal = false;
            } else {
                final BrowsePage rhs = (BrowsePage)obj;
                // Equality needs both the inherited part and all three Optional lists to match;
                // the lists compare element by element, so two pages built from identical JSON
                // compare equal.
                equal = super.equals(obj) && Objects.equal(sorts, rhs.sorts) && Objects
                        .equal(filters, rhs.filters) && Objects
                        .equal(refinements, rhs.refinements);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the same three fields that equals compares, so equal
        // pages get equal hashes.
        return Objects.hashCode(super.hashCode(), sorts, filters, refinements);
    }

    @Override
    public String toString() {
        // Only the three browse lists are printed; values held through the superclass do not
        // appear in this string.
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add("sorts", sorts);
        toStringHelper.add("filters", filters);
        toStringHelper.add("refinements", refinements);
        return toStringHelper.toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Page.Builder {
        /**
         * Left null unless the parser meets the field with an array value; null becomes
         * Optional.absent in the built page.
         */
        public List<Sort> sorts;

        public List<Filter> filters;

        public List<BrowseNode> refinements;

        /**
         * Each call makes a new BrowsePage from the current field values; the builder is marked
         * not thread-safe, so it should stay on one thread.
         */
        @Override
        public BrowsePage build() {
            return new BrowsePage(this);
        }
    }

    public static class Parser implements JacksonJsonParser<BrowsePage> {

        /**
         * Child parsers are created once per Parser and reused for every nested value, so one
         * Parser instance can parse many pages in turn.
         */
        private final Sort.Parser mSortParser = new Sort.Parser();

        private final Filter.Parser mFilterParser = new Filter.Parser();

        private final BrowseNode.Parser mBrowseNodeParser = new BrowseNode.Parser();

        private final CacheControlPolicy.Parser mCacheControlPolicyParser = new CacheControlPolicy.Parser();
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Section.Parser mSectionParser = new Section.Parser();

        @Nonnull
        @Override
        public BrowsePage parse(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            // Rejects the input unless the parser already sits on the object's opening token, so
            // callers must advance to it before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final Builder builder = new Builder();
            // Loops until isInsideObject reports the end of this object; nested values are
            // consumed by their own parsers, so each iteration resumes at this object's next
            // token.
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == token) {
                    final String fieldName = jp.getCurrentName();
                    boolean fieldParsed = false;



                    // Names match ignoring case, so "Sorts" and "SORTS" both land here, and a
                    // repeated field overwrites the earlier value. Each branch first advances from
                    // the name to the value token.
                    if ("sorts".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        // A JSON null leaves the list null, which becomes absent on the page; any
                        // other value must be an array.
                        builder.sorts = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseListOfSort(jp);
                    }

                    if ("filters".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.filters = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseListOfFilter(jp);
                    }

                    if ("refinements".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.refinements = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseListOfBrowseNode(jp);
                    }

                    if ("cache".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.cache = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : mCacheControlPolicyParser.parse(jp);
                    }

                    if ("text".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        // Unlike the list and object fields, string fields go straight to
                        // SimpleParsers.parseString with no null check in this method.
                        builder.text = SimpleParsers.parseString(jp);
                    }

                    if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.analytics = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : mAnalyticsParser.parse(jp);
                    }

                    if ("subtext".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.subtext = SimpleParsers.parseString(jp);
                    }

                    if ("sections".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        // Sections arrive as a JSON object whose keys name section types, and are
                        // read into an immutable map.
                        builder.sections = (JsonToken.VALUE_NULL == jp.getCurrentToken()) ? null : parseMapOfSectionTypeAndSection(jp);
                    }

                    if ("id".equalsIgnoreCase(fieldName)) {
                        fieldParsed = true;
                        jp.nextToken();
                        builder.id = SimpleParsers.parseString(jp);
                    }

                    // Unknown fields are stepped over so they do not fail the parse. nextToken
                    // moves to the value, and skipChildren jumps past a whole object or array; a
                    // scalar value needs no further skipping.
                    if (!fieldParsed) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
            }
            return builder.build();
        }

        /**
         * Reads an array of sorts in order and drops null elements: [a, null, b] gives a
         * two-element list and [] gives an empty one. Each non-null element reaches the Sort
         * parser positioned on its first token.
         */
        @Nonnull
        private List<Sort> parseListOfSort(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            final ImmutableList.Builder<Sort> builder = ImmutableList.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideArray(token);
                 token = jp.nextToken()) {
                if (JsonToken.VALUE_NULL != jp.getCurrentToken()) {
                    builder.add(mSortParser.parse(jp));
                }
            }
            return builder.build();
        }

        /**
         * Same array walk as the sort list, applied to filters.
         */
        @Nonnull
        private List<Filter> parseListOfFilter(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            final ImmutableList.Builder<Filter> builder = ImmutableList.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideArray(token);
                 token = jp.nextToken()) {
                if (JsonToken.VALUE_NULL != jp.getCurrentToken()) {
                    builder.add(mFilterParser.parse(jp));
                }
            }
            return builder.build();
        }

        /**
         * Same array walk again, producing the refinement nodes.
         */
        @Nonnull
        private List<BrowseNode> parseListOfBrowseNode(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);
            final ImmutableList.Builder<BrowseNode> builder = ImmutableList.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideArray(token);
                 token = jp.nextToken()) {
                if (JsonToken.VALUE_NULL != jp.getCurrentToken()) {
                    builder.add(mBrowseNodeParser.parse(jp));
                }
            }
            return builder.build();
        }

        /**
         * Builds an immutable map from an object whose keys go through SectionType.forValue,
         * leaving out entries whose value is JSON null. ImmutableMap.Builder rejects duplicate
         * keys at build time, so two keys resolving to the same SectionType make build throw.
         */
        @Nonnull
        private Map<SectionType, Section> parseMapOfSectionTypeAndSection(final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            final ImmutableMap.Builder<SectionType, Section> builder = ImmutableMap.builder();
            for (JsonToken token = jp.nextToken();
                 JsonValidator.isInsideObject(token);
                 token = jp.nextToken()) {
                if (JsonToken.FIELD_NAME == token) {
                    final String key = jp.getCurrentName();
                    // Moves from the key to its value so the null check and the Section parser
                    // both see the value's first token.
                    jp.nextToken();
                    if (JsonToken.VALUE_NULL != jp.getCurrentToken()) {
                        builder.put(SectionType.forValue(
                                key),
                                mSectionParser.parse(jp));
                    }
                }
            }
            return builder.build();
        }
    }
}
