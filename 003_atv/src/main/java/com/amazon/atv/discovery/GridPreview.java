/*
 * Represents a grid preview as a Collection subtype that adds no state of its own: all fields live
 * in Collection and are filled through the inherited Collection.Builder. Its Parser reads one JSON
 * object and calls build() at the end. Along the way it sends scalar fields to SimpleParsers and
 * nested values to the Analytics, Action and Items parsers it holds. Action lists are read by
 * parseListOfAction, and the item-type map reuses that same list reader for each value. equals and
 * hashCode defer to Collection, while toString prints no fields.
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

public class GridPreview extends Collection
{
    
    /**
     * Collection takes every value from the builder; GridPreview keeps nothing else.
     */
    private GridPreview(@Nonnull final GridPreview.Builder builder) {
        super(builder);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Requiring a GridPreview here makes this equals return false for any Collection of
        // another type, even one with the same field values.
        if (!(o instanceof GridPreview)) {
            return false;
        }
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        // Objects.hashCode on a single value gives 31 plus that value's hash; a Collection hash of
        // 10 becomes 41. Objects that are equal under equals still hash alike, because both
        // methods rest on Collection.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // With no fields added, this yields just "GridPreview{}", without any of the inherited
        // values.
        return MoreObjects.toStringHelper(this).toString();
    }
    
    /**
     * This Builder only narrows build() to return a GridPreview; the Parser sets the inherited
     * Collection.Builder fields directly.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends Collection.Builder
    {
        
        @Override
        public GridPreview build() {
            return new GridPreview(this);
        }
    }
    
    public static class Parser implements JacksonJsonParser<GridPreview>
    {
        
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        
        private final Action.Parser mActionParser = new Action.Parser();
        
        private final Items.Parser mItemsParser = new Items.Parser();
        
        /**
         * Must be entered on the grid preview's START_OBJECT. Each FIELD_NAME is matched
         * case-insensitively against the known names and its value read into the builder; a
         * repeated name overwrites the earlier value.
         */
        @Nonnull
        @Override
        public GridPreview parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldMatched = false;
                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        // version is read as a primitive int through parsePrimitiveInteger, unlike
                        // the string fields around it.
                        builder.version = SimpleParsers.parsePrimitiveInteger(parser);
                    }
                    if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final Analytics analytics;
                        // For analytics, collectionActionList, items and itemTypeToActionMap, an
                        // explicit JSON null leaves the builder value null. In that case neither
                        // the nested parser nor the list or map reader is called.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            analytics = null;
                        }
                        else {
                            analytics = mAnalyticsParser.parse(parser);
                        }
                        builder.analytics = analytics;
                    }
                    if ("subtext".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.subtext = SimpleParsers.parseString(parser);
                    }
                    if ("collectionActionList".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final List<Action> collectionActionList;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            collectionActionList = null;
                        }
                        else {
                            collectionActionList = parseListOfAction(parser);
                        }
                        builder.collectionActionList = collectionActionList;
                    }
                    if ("debugAttributes".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.debugAttributes = SimpleParsers.parseString(parser);
                    }
                    if ("items".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final Items items;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            items = null;
                        }
                        else {
                            items = mItemsParser.parse(parser);
                        }
                        builder.items = items;
                    }
                    if ("itemTypeToActionMap".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final Map<String, List<Action>> itemTypeToActionMap;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            itemTypeToActionMap = null;
                        }
                        else {
                            itemTypeToActionMap = parseMapOfStringAndListOfAction(parser);
                        }
                        builder.itemTypeToActionMap = itemTypeToActionMap;
                    }
                    if ("type".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        // The collection type comes from CollectionType.forValue applied to the
                        // parsed string.
                        builder.type = CollectionType.forValue(SimpleParsers.parseString(parser));
                    }
                    if ("text".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.text = SimpleParsers.parseString(parser);
                    }
                    // Unknown fields are stepped onto and skipped, including any nested object or
                    // array, so parsing resumes at the next field.
                    if (!fieldMatched) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            
            return builder.build();
        }
        
        /**
         * Reads a JSON array of Action objects into an immutable list in array order, dropping
         * null elements; [{...},null,{...}] yields two actions. It must be entered on START_ARRAY,
         * or checkEqual rejects it. Each element token goes to Action.Parser as is, and the loop's
         * nextToken then moves to the following element.
         */
        @Nonnull
        private List<Action> parseListOfAction(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);
            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Action value;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                }
                else {
                    value = mActionParser.parse(parser);
                }
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            
            return listBuilder.build();
        }
        
        /**
         * Maps each raw JSON key to its action list, parsed by parseListOfAction. A key whose
         * value is null is dropped, while an empty array still yields an entry with an empty list.
         * For {"movie":[{...}],"show":null}, only "movie" is kept. A key repeated in the JSON
         * makes ImmutableMap's build() throw IllegalArgumentException.
         */
        @Nonnull
        private Map<String, List<Action>> parseMapOfStringAndListOfAction(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, List<Action>> mapBuilder = ImmutableMap.builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();
                    final List<Action> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    }
                    else {
                        value = parseListOfAction(parser);
                    }
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }
            
            return mapBuilder.build();
        }
    }
}
