/*
 * Holds a page of carousel content: an optional list of actions, an optional list of items, and
 * three ints named numItems, maxItems and startIndex. Parser.parse reads a JSON object into a
 * Builder, building each list as a Guava ImmutableList whose elements are handed to Action.Parser
 * or Item.Parser. The constructor wraps both lists in Optional, so a list that is missing or JSON
 * null is absent, while [] is present and empty. The parser must start on START_OBJECT and is left
 * on the object's closing token.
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

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class Items {
    /**
     * Absent when the builder's list was null. A present list is the immutable one the parser
     * built, with JSON null elements already dropped.
     */
    public final Optional<List<Action>> itemActionList;
    public final Optional<List<Item>> itemList;
    public final int numItems;
    public final int maxItems;
    public final int startIndex;

    private Items(Builder builder) {
        itemActionList = Optional.fromNullable(builder.itemActionList);
        itemList = Optional.fromNullable(builder.itemList);
        // The three ints are copied as given. Nothing here checks them against itemList's size or
        // against each other, so numItems 10 alongside a three-element itemList is kept as is.
        numItems = builder.numItems;
        maxItems = builder.maxItems;
        startIndex = builder.startIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Items)) {
            return false;
        }
        Items rhs = (Items) obj;
        // All five fields must match. The list Optionals compare their lists element by element
        // through each element's equals.
        return Objects.equal(itemActionList, rhs.itemActionList)
            && Objects.equal(itemList, rhs.itemList)
            && Objects.equal(numItems, rhs.numItems)
            && Objects.equal(maxItems, rhs.maxItems)
            && Objects.equal(startIndex, rhs.startIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(itemActionList, itemList, numItems, maxItems, startIndex);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("itemActionList", itemActionList);
        builder.add("itemList", itemList);
        builder.add("numItems", numItems);
        builder.add("maxItems", maxItems);
        builder.add("startIndex", startIndex);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Items> {


        /**
         * Created once and reused for every list element this Parser reads.
         */
        private final Action.Parser mActionParser;
        private final Item.Parser mItemParser;

        public Parser() {
            super();
            mActionParser = new Action.Parser();
            mItemParser = new Item.Parser();
        }

        @Nonnull
        @Override
        public Items parse(JsonParser jsonParser) throws IOException, JsonParseException,
            JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(),
                jsonParser);
            Builder builderInstance = new Builder();

            JsonToken objectToken = jsonParser.nextToken();
            // Only FIELD_NAME tokens are handled. Each branch steps onto its value first, so the
            // nextToken at the bottom moves past that value to the next field.
            while (JsonValidator.isInsideObject(objectToken)) {
                if (objectToken == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    boolean fieldFound = false;
                    // Field names match ignoring case, so "itemlist" and "ITEMLIST" both reach the
                    // itemList branch.
                    if ("itemActionList".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        List<Action> value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : this.parseListOfAction(jsonParser);
                        builderInstance.itemActionList = value;
                    } else if ("itemList".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // A JSON null list stores null, which becomes absent after build. A
                        // non-null value must be an array, or parseListOfItem rejects it.
                        List<Item> value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : this.parseListOfItem(jsonParser);
                        builderInstance.itemList = value;
                    } else if ("numItems".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // The builder fields are ints that start at 0. For example {"itemList":[]}
                        // yields numItems, maxItems and startIndex all 0, with itemList present
                        // but empty.
                        Integer value = SimpleParsers.parsePrimitiveInteger(jsonParser);
                        builderInstance.numItems = value;
                    } else if ("maxItems".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Integer value = SimpleParsers.parsePrimitiveInteger(jsonParser);
                        builderInstance.maxItems = value;
                    } else if ("startIndex".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Integer value = SimpleParsers.parsePrimitiveInteger(jsonParser);
                        builderInstance.startIndex = value;
                    }
                    // The value of an unrecognised field is stepped onto and skipped whole, so any
                    // nested object or array inside it is ignored.
                    if (!fieldFound) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                objectToken = jsonParser.nextToken();
            }
            return builderInstance.build();
        }

        /**
         * Expects START_ARRAY and keeps source order. A JSON null element is skipped, because
         * ImmutableList rejects null.
         */
        @Nonnull
        private List<Action> parseListOfAction(JsonParser jsonParser) throws IOException,
            JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jsonParser.getCurrentToken(),
                jsonParser);
            ImmutableList.Builder<Action> arrayBuilderInstance = ImmutableList.builder();
            JsonToken arrayToken = jsonParser.nextToken();
            while (JsonValidator.isInsideArray(arrayToken)) {
                Action value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                    : mActionParser.parse(jsonParser);
                if (value != null) {
                    arrayBuilderInstance.add(value);
                }
                // The element parser leaves the cursor on the element's last token, so this step
                // reaches the next element or the closing END_ARRAY.
                arrayToken = jsonParser.nextToken();
            }
            return arrayBuilderInstance.build();
        }

        /**
         * Each element goes through Item.Parser, which chooses a parser by the element's "type"
         * field. A JSON null element is skipped, because ImmutableList rejects null.
         */
        @Nonnull
        private List<Item> parseListOfItem(JsonParser jsonParser) throws IOException,
            JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jsonParser.getCurrentToken(),
                jsonParser);
            ImmutableList.Builder<Item> arrayBuilderInstance = ImmutableList.builder();
            JsonToken arrayToken = jsonParser.nextToken();
            while (JsonValidator.isInsideArray(arrayToken)) {
                Item value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                    : mItemParser.parse(jsonParser);
                if (value != null) {
                    arrayBuilderInstance.add(value);
                }
                // The same cursor rule applies here: the Item parser returns on the element's last
                // token, and this call moves to the next element.
                arrayToken = jsonParser.nextToken();
            }
            return arrayBuilderInstance.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * The list fields stay null unless the parser sets them, so the built Items shows them as
         * Optional.absent().
         */
        public List<Action> itemActionList;
        public List<Item> itemList;
        public int numItems;
        public int maxItems;
        public int startIndex;

        public Builder() {
            super();
        }

        public Items build() {
            return new Items(this);
        }
    }
}
