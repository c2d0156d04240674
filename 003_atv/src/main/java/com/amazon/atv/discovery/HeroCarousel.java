/*
 * Reads a carousel object from a streaming JSON token stream into an immutable value that adds no
 * fields of its own to Collection. Parser.parse walks the object's fields one token at a time and
 * fills a mutable Builder, whose build passes the whole builder to the Collection constructor.
 * Nested values go to the Analytics, Action and Items parsers held as fields, while lists and maps
 * of actions are assembled here into Guava immutable collections. parse must be called with the
 * parser on the object's START_OBJECT token. It returns with the parser still on the token that
 * closed the object, which is why callers advance with nextToken after every nested parse.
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
import javax.annotation.concurrent.NotThreadSafe;

public class HeroCarousel extends Collection {
    private HeroCarousel(Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HeroCarousel)) {
            return false;
        }
        // Every inherited field is compared by Collection's equals, so two carousels built from
        // the same field values are equal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping super.hashCode gives a different number from Collection's own hash, but it
        // stays consistent with equals because equal carousels have equal inherited hashes.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<HeroCarousel> {


        /**
         * Each sub-parser is created once per Parser and reused for every field and list element
         * it reads.
         */
        private final Analytics.Parser mAnalyticsParser;
        private final Action.Parser mActionParser;
        private final Items.Parser mItemsParser;

        public Parser() {
            super();
            mAnalyticsParser = new Analytics.Parser();
            mActionParser = new Action.Parser();
            mItemsParser = new Items.Parser();
        }

        @Nonnull
        @Override
        public HeroCarousel parse(JsonParser jsonParser) throws IOException,
            JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(),
                jsonParser);
            // A field absent from the JSON leaves its builder value as constructed, and a field
            // repeated in the JSON overwrites the earlier value.
            Builder builderInstance = new Builder();

            JsonToken objectToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(objectToken)) {
                // Only FIELD_NAME tokens are acted on. Each branch first advances to the value
                // token, so the nextToken at the bottom of the loop moves past that value, or past
                // the closing token of a nested value, to the next field name.
                if (objectToken == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    boolean fieldFound = false;
                    // Field names match ignoring case, so "Version" and "VERSION" both land in
                    // this branch.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Integer value = SimpleParsers.parsePrimitiveInteger(jsonParser);
                        builderInstance.version = value;
                    } else if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // A JSON null stores null in the builder instead of handing a null token
                        // to the Analytics parser.
                        Analytics value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : mAnalyticsParser.parse(jsonParser);
                        builderInstance.analytics = value;
                    } else if ("subtext".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        String value = SimpleParsers.parseString(jsonParser);
                        builderInstance.subtext = value;
                    } else if ("collectionActionList".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // A JSON null list stores null, while an empty array [] yields an empty
                        // ImmutableList.
                        List<Action> value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : this.parseListOfAction(jsonParser);
                        builderInstance.collectionActionList = value;
                    } else if ("debugAttributes".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        String value = SimpleParsers.parseString(jsonParser);
                        builderInstance.debugAttributes = value;
                    } else if ("items".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Items value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : mItemsParser.parse(jsonParser);
                        builderInstance.items = value;
                    } else if ("itemTypeToActionMap".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Map<String, List<Action>> value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : this.parseMapOfStringAndListOfAction(jsonParser);
                        builderInstance.itemTypeToActionMap = value;
                    } else if ("type".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        CollectionType value = CollectionType.forValue(SimpleParsers
                            .parseString(jsonParser));
                        builderInstance.type = value;
                    } else if ("text".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        String value = SimpleParsers.parseString(jsonParser);
                        builderInstance.text = value;
                    }
                    // For an unrecognised field the parser steps onto its value. skipChildren
                    // leaves a scalar value where it is and jumps an object or array to its
                    // matching end token, so in either case the loop's nextToken reaches the next
                    // field.
                    if (!fieldFound) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                objectToken = jsonParser.nextToken();
            }
            return builderInstance.build();
        }

        @Nonnull
        private List<Action> parseListOfAction(JsonParser jsonParser) throws IOException,
            JsonParseException, JsonContractException {
            // The current token must be START_ARRAY, and checkEqual rejects any other token.
            // Elements keep their source order; for example [a, null, b] yields a two-element list
            // holding a and b.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jsonParser.getCurrentToken(),
                jsonParser);
            ImmutableList.Builder<Action> arrayBuilderInstance = ImmutableList.builder();
            JsonToken arrayToken = jsonParser.nextToken();
            while (JsonValidator.isInsideArray(arrayToken)) {
                // ImmutableList rejects null, so a JSON null element is skipped.
                Action value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                    : mActionParser.parse(jsonParser);
                if (value != null) {
                    arrayBuilderInstance.add(value);
                }
                // The Action parser leaves the cursor on the element's last token, so this step
                // reaches the next element or the array's end.
                arrayToken = jsonParser.nextToken();
            }
            return arrayBuilderInstance.build();
        }

        @Nonnull
        private Map<String, List<Action>> parseMapOfStringAndListOfAction(JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // Keys keep their source order. For example {"play":[x],"info":null} yields a map
            // holding only "play". A key repeated in the JSON makes ImmutableMap.Builder.build
            // throw IllegalArgumentException.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(),
                jsonParser);
            ImmutableMap.Builder<String, List<Action>> mapBuilderInstance = ImmutableMap.builder();
            JsonToken objectToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(objectToken)) {
                if (objectToken == JsonToken.FIELD_NAME) {
                    String key = jsonParser.getCurrentName();
                    // Steps from the key onto its value, which must be null or an array.
                    jsonParser.nextToken();
                    List<Action> value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                        : this.parseListOfAction(jsonParser);
                    // ImmutableMap accepts no null values, so a key mapped to JSON null is
                    // skipped.
                    if (value != null) {
                        mapBuilderInstance.put(key, value);
                    }
                }
                objectToken = jsonParser.nextToken();
            }
            return mapBuilderInstance.build();
        }
    }

    /**
     * The parser fills the inherited public fields directly, and build hands this builder to the
     * private HeroCarousel constructor.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {
        public Builder() {
            super();
        }

        @Override
        public HeroCarousel build() {
            return new HeroCarousel(this);
        }
    }
}
