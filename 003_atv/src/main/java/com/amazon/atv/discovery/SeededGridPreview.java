/*
 * Builds a grid-preview collection leaf from a JSON object; the leaf carries an optional seed
 * beside the fields it inherits from Collection. Parser moves token by token through the object,
 * hands each known field name to a nested parser or a SimpleParsers call, and stores the value in
 * a mutable Builder. That Builder's public fields, its own and Collection.Builder's, are what the
 * parser and build() share. build() runs once the object is fully read and wraps the seed in
 * Optional. equals and hashCode join the parent's result with the seed.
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

/**
 * Seeded Grid Preview Leaf.
 */
public class SeededGridPreview extends Collection {

    /**
     * Mutable field holder that Parser writes to directly. A null seed is allowed and becomes
     * Optional.absent() in build(); base fields come from Collection.Builder.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {

        public Seed seed;

        /**
         * Creates a fresh preview from whatever the fields hold at the time of the call, so later
         * edits to the builder leave earlier results unchanged.
         */
        @Override
        public SeededGridPreview build() {
            return new SeededGridPreview(this);
        }
    }

    /**
     * Optional.fromNullable never returns null, so this is absent rather than null when the seed
     * was missing or JSON null.
     */
    public final Optional<Seed> seed;

    private SeededGridPreview(final Builder builder) {
        // The base constructor reads the inherited fields from this builder first; only the seed
        // is handled here.
        super(builder);
        seed = Optional.fromNullable(builder.seed);
    }

    @Override
    public boolean equals(final Object obj) {
        // Returns true only if the parent's equals agrees and the two seed Optionals are equal, so
        // absent matches absent. null and objects of other types fail instanceof and return false.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SeededGridPreview)) {
            return false;
        }
        final SeededGridPreview other = (SeededGridPreview)obj;
        return super.equals(obj)
            && Objects.equal(seed, other.seed);

    }

    @Override
    public int hashCode() {
        // Joins the parent hash with the seed, so objects that equals() accepts give the same
        // hash.
        return Objects.hashCode(super.hashCode(), seed);
    }

    @Override
    public String toString() {
        // Output holds just the seed, e.g. SeededGridPreview{seed=Optional.absent()}; no inherited
        // field is printed.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("seed", seed);
        return builder.toString();
    }

    /**
     * Reads one JSON object into a SeededGridPreview. Each nested parser is built once per Parser
     * instance and reused for all nested values.
     */
    public static class Parser implements JacksonJsonParser<SeededGridPreview> {
        private final Seed.Parser mSeedParser = new Seed.Parser();
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Action.Parser mActionParser = new Action.Parser();
        private final Items.Parser mItemsParser = new Items.Parser();

        @Nonnull
        @Override
        public SeededGridPreview parse(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The cursor must already be on the object's opening token, or this check fails before
            // any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Builder builder = new Builder();

            // Tokens other than field names are stepped over. Every branch reads its own value and
            // stops on that value's last token, so the next advance reaches the next name.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Matching ignores case, so "SEED" fills seed just as "seed" does. A field given
                // twice keeps its last value.
                final String currentName = parser.getCurrentName();
                // Marks that some branch took the name. The seed test is a separate if before the
                // base-field chain, but no base name equals "seed", so at most one branch runs per
                // field.
                boolean hasMatched = false;
                // instance fields
                if ("seed".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    // Step onto the value. A JSON null is stored as null rather than given to the
                    // seed parser, so build() leaves the seed absent.
                    parser.nextToken();
                    final Seed value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = mSeedParser.parse(parser);
                    }

                    builder.seed = value;
                }
                // fields from base object
                if ("version".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Integer value;
                    // version, like subtext and text, has no null branch; the value goes straight
                    // to its SimpleParsers reader.
                    value = SimpleParsers.parsePrimitiveInteger(parser);

                    builder.version = value;
                }
                else if ("analytics".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Analytics value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = mAnalyticsParser.parse(parser);
                    }

                    builder.analytics = value;
                }
                else if ("subtext".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final String value;
                    value = SimpleParsers.parseString(parser);

                    builder.subtext = value;
                }
                else if ("collectionActionList".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final List<Action> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        // Arrays pass through parseListOfAction, which leaves out null elements; a
                        // JSON null keeps the list null.
                        value = parseListOfAction(parser);
                    }

                    builder.collectionActionList = value;
                }
                else if ("debugAttributes".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final String value;
                    value = SimpleParsers.parseString(parser);

                    builder.debugAttributes = value;
                }
                else if ("items".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Items value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = mItemsParser.parse(parser);
                    }

                    builder.items = value;
                }
                else if ("itemTypeToActionMap".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Map<String, List<Action>> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseMapOfStringAndListOfAction(parser);
                    }

                    builder.itemTypeToActionMap = value;
                }
                else if ("type".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final CollectionType value;
                    // The string read here is converted with CollectionType.forValue.
                    value = CollectionType.forValue(SimpleParsers.parseString(parser));

                    builder.type = value;
                }
                else if ("text".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final String value;
                    value = SimpleParsers.parseString(parser);

                    builder.text = value;
                }
                // No branch took the name, so the value is skipped. nextToken lands on it and
                // skipChildren jumps to the end of a nested object or array, doing nothing for a
                // scalar. With {"x": [1, 2], "text": "t"}, the x array is passed over and text is
                // still read.
                if (!hasMatched) {
                    parser.nextToken();
                    parser.skipChildren();
                }
            }

            // Missing fields keep the builder's defaults, so {} gives a preview with an absent
            // seed.
            return builder.build();
        }

        /**
         * Collects an array of actions into an immutable list in order. The parser stops on the
         * token that ended the loop, so the caller's next advance moves past the array.
         */
        @Nonnull
        private List<Action> parseListOfAction(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Action value;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mActionParser.parse(parser);
                }
                // Null elements are left out because ImmutableList.Builder does not accept nulls;
                // [null, a] gives a one-element list.
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            return listBuilder.build();
        }

        /**
         * Reads an object whose values are action arrays, keeping the JSON key order. For example,
         * {"a": [x], "b": null} produces only a to [x]. Key comparison here is exact and
         * case-sensitive.
         */
        @Nonnull
        private Map<String, List<Action>> parseMapOfStringAndListOfAction(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final ImmutableMap.Builder<String, List<Action>> mapBuilder = ImmutableMap.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a field name begins an entry; the cursor then moves from the key onto its
                // value.
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();

                    parser.nextToken();

                    final List<Action> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfAction(parser);
                    }
                    // A null array means no entry, since ImmutableMap.Builder refuses null values.
                    // A repeated key makes build() throw IllegalArgumentException.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }

            return mapBuilder.build();
        }
    }

}
