/*
 * Holds a filter made of other filters, built from JSON through a mutable Builder into an
 * immutable value whose fields are wrapped in Optional. Parser.parse walks the tokens of one JSON
 * object and fills the Builder field by field. It hands the filters array to parseListOfFilter,
 * the parameters object to parseMapOfStringAndString and analytics to a reused Analytics.Parser,
 * then calls build. Fields it does not recognise are skipped, and equality and hashing combine the
 * base Filter result with the filters list.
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
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A type of filter that contains a list of filters.
 */
public class MultiFilter extends Filter {

    /**
     * The filters associated with this control.
     */
    public final Optional<List<Filter>> filters;

    private MultiFilter(@Nonnull final MultiFilter.Builder builder) {
        super(builder);
        // A null list from the builder, as when the JSON value was null or the field never
        // appeared, becomes Optional.absent(); an empty JSON array gives a present, empty list.
        this.filters = Optional.fromNullable(builder.filters);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
                return true;
            } else {
                if (obj instanceof MultiFilter) {
                    final MultiFilter that = (MultiFilter)obj;
                    // Compares the inherited Filter state first, then the filters; two absent
                    // Optionals count as equal.
                    return super.equals(that)
                                    && Objects.equal(this.filters, that.filters);
                } else {
                    return false;
                }
            }
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with filters, so objects that are equal under equals also get
        // the same hash.
        return Objects.hashCode(super.hashCode(),
        filters);
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // Only filters is added here; the inherited fields do not appear in this string.
        MoreObjects.ToStringHelper result = MoreObjects.toStringHelper(this);
        result.add("filters", filters);
        return result.toString();
    }

    /**
     * JSON parser for {@link MultiFilter}.
     */
    public static class Parser implements JacksonJsonParser<MultiFilter> {

            /**
             * Created once per Parser and reused for every nested filter and analytics object that
             * this Parser reads.
             */
            private final Filter.Parser mFilterParser = new Filter.Parser();
            private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

            /**
             * Parses a JSON object into a {@code MultiFilter}.
             * Advances past the component, stopping on the last token of the component.
             */
            @Override
            @Nonnull
            public MultiFilter parse(@Nonnull final JsonParser parser)
                    throws IOException, JsonParseException, JsonContractException {

                // The parser must already sit on the object's opening brace; any other token is
                // rejected by the validator before anything is consumed.
                JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

                MultiFilter.Builder multiFilterBuilder;

                multiFilterBuilder = new MultiFilter.Builder();

                // Each pass reads one token, and the loop ends once isInsideObject reports that
                // the token is no longer inside this object. This leaves the parser on the
                // object's last token, as the method contract states.
                for (JsonToken token = parser.nextToken();
                        JsonValidator.isInsideObject(token); token = parser.nextToken()) {

                    // Only field names start work. Each branch below steps onto the value, and its
                    // parser stops on the value's last token, so the loop's nextToken lands on the
                    // next field name.
                    if (token == JsonToken.FIELD_NAME) {
                        final String fieldName = parser.getCurrentName();
                        boolean fieldMatched = false;

                            // Field names match regardless of case, so "Filters" is read too; if a
                            // name repeats, the later value replaces the earlier one in the
                            // builder.
                            if ("filters".equalsIgnoreCase(fieldName)) {
                                fieldMatched = true;
                                parser.nextToken();

                                    final List<Filter> filters;

                                    // An explicit JSON null leaves the builder's list null, which
                                    // the constructor turns into an absent Optional.
                                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                        filters = null;
                                    } else {

                                        filters = parseListOfFilter(parser);
                                    }

                                multiFilterBuilder.filters = filters;
                            }
                        // This chain is tested separately from the filters check above; because
                        // the names differ, at most one branch matches a given field.
                        if ("text".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final String text;

                                text = SimpleParsers.parseString(parser);

                            // text, parameters and analytics are fields inherited from
                            // Filter.Builder.
                            multiFilterBuilder.text = text;
                        } else if ("parameters".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final Map<String, String> parameters;

                                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                    parameters = null;
                                } else {

                                    parameters = parseMapOfStringAndString(parser);
                                }

                            multiFilterBuilder.parameters = parameters;
                        } else if ("analytics".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final Analytics analytics;

                                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                    analytics = null;
                                } else {

                                    analytics = mAnalyticsParser.parse(parser);
                                }

                            multiFilterBuilder.analytics = analytics;
                        }

                        // For an unknown field, step onto its value and skip it whole.
                        // skipChildren jumps to the matching close of an object or array and does
                        // nothing for a scalar, so "extra":{"a":[1,2]} is passed over in one step.
                        if (!fieldMatched) {
                            parser.nextToken();
                            parser.skipChildren();
                        }
                    }
                }

                return multiFilterBuilder.build();
            }

    @Nonnull
    private List<Filter> parseListOfFilter(final JsonParser parser)
                    throws IOException, JsonParseException, JsonContractException {

        // The caller has already stepped onto the value, which must be the array's opening
        // bracket.
        JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

        final ImmutableList.Builder<Filter> resultBuilder = ImmutableList.builder();

        for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {

            final Filter item;

            // Null elements are dropped, so [null, {...}] yields a list of one filter; each other
            // element goes to the shared Filter.Parser, which expects to start on an opening
            // brace.
            if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                item = null;
            } else {

                item = mFilterParser.parse(parser);
            }

            if (item != null) {
                resultBuilder.add(item);
            }
        }

        // The result is an ImmutableList, so the built MultiFilter's list cannot be changed
        // through it.
        return resultBuilder.build();
    }

    @Nonnull
                private Map<String, String> parseMapOfStringAndString(final JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

        final ImmutableMap.Builder<String, String> resultBuilder = ImmutableMap.builder();

        for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token);
                                    token = parser.nextToken()) {

            if (token == JsonToken.FIELD_NAME) {

                final String key = parser.getCurrentName();
                // Moves from the key to its value before that value is read as a string.
                parser.nextToken();

                final String value;

                value = SimpleParsers.parseString(parser);

                // Entries whose parsed value is null are left out. ImmutableMap.Builder rejects
                // repeated keys when build runs, and unlike field names the keys here are
                // case-sensitive.
                if (value != null) {
                    resultBuilder.put(key, value);
                }
            }
        }

        return resultBuilder.build();
    }

    }

    /**
     * Builder class for {@code MultiFilter}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Filter.Builder {
        /**
         * The constructor wraps this reference in an Optional without copying, so a list assigned
         * here directly stays shared with the built object.
         */
        public List<Filter> filters;

        @Override
        public MultiFilter build() {
            return new MultiFilter(this);
        }
    }
}
