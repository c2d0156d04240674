/*
 * Models a tile that adds nothing to Collection: all its data lives in the inherited fields, and
 * its equals, hashCode and toString differ from Collection's mainly by checking or naming the
 * type. Parser reads one JSON object into a Builder through a single if/else chain over nine field
 * names. It hands nested analytics, items and action objects to sub-parsers held by the Parser
 * instance. Two helpers build immutable structures: a list of Actions from a JSON array, and a map
 * from string keys to such lists, which calls the list helper for each value. JSON nulls inside
 * either structure are dropped rather than stored.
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A tile: a {@link Collection} with no fields of its own.
 */
public class Tile extends Collection {

    /**
     * All state is set by the Collection constructor from the shared Builder.
     */
    private Tile(@Nonnull final Builder builder) {
        super(builder);
    }


    @Override
    public boolean equals(@Nullable final Object other) {
        final boolean returnValue;

        if (other == this) {
            returnValue = true;
        } else if (!(other instanceof Tile)) {
            returnValue = false;
        } else {
            // The instanceof Tile test comes first, so a Collection that is not a Tile never
            // equals a Tile, even when its fields match.
            returnValue = super.equals(other);
        }

        return returnValue;
    }

    @Override
    public int hashCode() {
        // Wrapping the super hash in Objects.hashCode gives 31 + h for a super hash h, so equal
        // Tiles still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the result is just the class name with empty braces, Tile{}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        return helper.toString();
    }

    /**
     * Jackson parser for a {@link Tile}.
     */
    public static class Parser implements JacksonJsonParser<Tile> {

        /**
         * Created once per Parser and reused across parse calls and for every nested element; only
         * the Builder is made fresh on each call.
         */
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Action.Parser mActionParser = new Action.Parser();
        private final Items.Parser mItemsParser = new Items.Parser();

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public Tile parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldFound = false;
                    // Matching is case-insensitive and the chain stops at the first name that
                    // fits. A name matching none of the nine leaves fieldFound false, and its
                    // value is skipped below.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Integer value = SimpleParsers.parsePrimitiveInteger(parser);
                        builder.version = value;
                    } else if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Analytics value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mAnalyticsParser.parse(parser);
                        }
                        builder.analytics = value;
                    } else if ("subtext".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final String value = SimpleParsers.parseString(parser);
                        builder.subtext = value;
                    } else if ("collectionActionList".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final List<Action> value;
                        // JSON null leaves the Builder field null, while [] stores an empty list.
                        // Null cannot go to the list helper because it requires START_ARRAY.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseListOfAction(parser);
                        }
                        builder.collectionActionList = value;
                    } else if ("debugAttributes".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final String value = SimpleParsers.parseString(parser);
                        builder.debugAttributes = value;
                    } else if ("items".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Items value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mItemsParser.parse(parser);
                        }
                        builder.items = value;
                    } else if ("itemTypeToActionMap".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Map<String, List<Action>> value;
                        // The same null guard applies here, since the map helper requires
                        // START_OBJECT.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseMapOfStringAndListOfAction(parser);
                        }
                        builder.itemTypeToActionMap = value;
                    } else if ("type".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        // The type text goes through CollectionType.forValue before it is stored,
                        // unlike text and subtext, which are kept as strings.
                        final CollectionType value = CollectionType.forValue(SimpleParsers.parseString(parser));
                        builder.type = value;
                    } else if ("text".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final String value = SimpleParsers.parseString(parser);
                        builder.text = value;
                    }
                    if (!fieldFound) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }

        /**
         * Expects the parser on START_ARRAY and stops once isInsideArray reports that the array
         * has ended. Each element starts at its first token, and the action parser must leave it
         * on the element's last token so the loop's nextToken reaches the next element. Example:
         * [{...}, null, {...}] gives a two-element list.
         */
        @Nonnull
        private List<Action> parseListOfAction(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);
            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Action value;
                // ImmutableList.Builder rejects null elements, so JSON null entries are filtered
                // out here instead of being added.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mActionParser.parse(parser);
                }
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            return listBuilder.build();
        }

        /**
         * Expects START_OBJECT, and each key's value must be an array or null. Example:
         * {"a":[{...}],"b":null,"c":[]} gives a with one Action and c with an empty list, and
         * drops b. A key repeated in the JSON makes build throw IllegalArgumentException.
         */
        @Nonnull
        private Map<String, List<Action>> parseMapOfStringAndListOfAction(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, List<Action>> mapBuilder = ImmutableMap.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();
                    final List<Action> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfAction(parser);
                    }
                    // ImmutableMap.Builder also rejects null values, hence this check.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }
            return mapBuilder.build();
        }
    }

    /**
     * Intended for unit testing.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {

        /**
         * Returns a Tile, so that the Collection.Builder fields set by the parser end up in a
         * Tile.
         */
        @Override
        public Tile build() {
            return new Tile(this);
        }
    }
}
