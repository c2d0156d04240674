/*
 * Reads a vertical-list collection from a streaming JSON parser and holds it as an immutable value
 * made through a builder. Parser walks the fields of one JSON object and hands nested values to
 * the Analytics, Action and Items parsers or to two private helpers for action lists and maps. It
 * stores each result on a Builder and calls build() once the object ends. All stored state is
 * inherited from Collection, and equality is left to Collection; this class adds no fields of its
 * own.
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

/**
 * A collection presented as a vertical list.
 */
public class VerticalList extends Collection {

    
    /**
     * Private constructor. This class can only be instantiated by the builder.
     */
    private VerticalList(Builder builder) {
        // All stored state is set up by the Collection constructor from the builder's fields;
        // nothing is added here.
        super(builder);   
    }
    
   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (!(obj instanceof VerticalList)) {
            result = false;
        } else {
            final VerticalList rhs = (VerticalList) obj;
            // Once the type check passes, equality is decided wholly by Collection.equals, so two
            // vertical lists with equal inherited state are equal.
            result = super.equals(rhs);
        }
        
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
       // Objects.hashCode wraps the inherited hash in a one-element array, giving 31 plus the
       // Collection hash; a Collection hash of 10 becomes 41. Objects that are equal still get
       // equal hashes.
       return Objects.hashCode(super.hashCode());
    }
    
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // No fields are added to the helper, so the output is just the class name with empty
        // braces, "VerticalList{}", and none of the inherited data appears.
        return MoreObjects.toStringHelper(this).toString();
    }
    
    /**
     * Each Parser instance creates its nested parsers once and reuses them on every call to parse.
     */
    public static class Parser implements JacksonJsonParser<VerticalList> {
        
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Action.Parser mActionParser = new Action.Parser();
        private final Items.Parser mItemsParser = new Items.Parser();
        
        @Override
        public @Nonnull VerticalList parse(final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's opening brace; any other token fails
            // this check before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            final Builder builder = new Builder();
            // Each pass reads the next token, and the loop stops once the validator no longer
            // reports a token inside this object. Only FIELD_NAME tokens are acted on.
            for (JsonToken t = p.nextToken(); JsonValidator.isInsideObject(t); t = p.nextToken()) {
                if (t == JsonToken.FIELD_NAME) {
                    final String name = p.getCurrentName();
                    boolean fieldNameFound = false;
                    // Names are matched ignoring case, so "Version" and "VERSION" both land here.
                    // Each branch first steps from the name onto its value before reading it.
                    if ("version".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        builder.version = SimpleParsers.parsePrimitiveInteger(p);
                    } else if ("analytics".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        final Analytics tempAnalytics;
                        // An explicit JSON null leaves analytics null instead of calling the
                        // nested parser.
                        if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                            tempAnalytics = null;
                        } else {
                            tempAnalytics = mAnalyticsParser.parse(p);
                        }
                        builder.analytics = tempAnalytics;
                    } else if ("subtext".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        builder.subtext = SimpleParsers.parseString(p);
                    } else if ("collectionActionList".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        final List<Action> tempCollectionActionList;
                        if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                            tempCollectionActionList = null;
                        } else {
                            tempCollectionActionList = parseListOfAction(p);
                        }
                        // The same null rule holds for lists: a JSON null gives null on the
                        // builder, while an empty array gives an empty list.
                        builder.collectionActionList = tempCollectionActionList;
                    } else if ("debugAttributes".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        builder.debugAttributes = SimpleParsers.parseString(p);
                    } else if ("items".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        final Items tempItems;
                        if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                            tempItems = null;
                        } else {
                            tempItems = mItemsParser.parse(p);
                        }
                        builder.items = tempItems;
                    } else if ("itemTypeToActionMap".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        final Map<String, List<Action>> tempItemTypeToActionMap;
                        if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                            tempItemTypeToActionMap = null;
                        } else {
                            tempItemTypeToActionMap = parseMapOfStringAndListOfAction(p);
                        }
                        builder.itemTypeToActionMap = tempItemTypeToActionMap;
                    } else if ("type".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        // The raw string is passed through CollectionType.forValue before it is
                        // stored.
                        builder.type = CollectionType.forValue(SimpleParsers.parseString(p));
                    } else if ("text".equalsIgnoreCase(name)) {
                        fieldNameFound = true;
                        p.nextToken();
                        builder.text = SimpleParsers.parseString(p);
                    } 

                    // For an unrecognised name the parser steps onto the value and skipChildren
                    // passes over it whole, nested objects and arrays included, so the next pass
                    // starts at the following field name.
                    if (!fieldNameFound) {
                        p.nextToken();
                        p.skipChildren();
                    }
                }
            }
            // Fields that never appeared in the JSON keep whatever the builder held by default.
            return builder.build();
        }
        
        /**
         * Requires the current token to open an array and reads elements until the validator
         * reports the array has ended. Returns an immutable list.
         */
        private @Nonnull List<Action> parseListOfAction(final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, p.getCurrentToken(), p);
            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            for (JsonToken t = p.nextToken(); JsonValidator.isInsideArray(t); t = p.nextToken()) {
                final Action tempElement;
                // JSON null entries are dropped, so an array of an action, null and another action
                // gives a two-element list.
                if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                    tempElement = null;
                } else {
                    tempElement = mActionParser.parse(p);
                }
                if (tempElement != null) {
                    listBuilder.add(tempElement);
                }
            }
            return listBuilder.build();
        }
        
        /**
         * Requires an opening brace; each key maps to an action list read by parseListOfAction.
         * Keys keep their exact case, unlike the field names in parse.
         */
        private @Nonnull Map<String, List<Action>> parseMapOfStringAndListOfAction(final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            final ImmutableMap.Builder<String, List<Action>> mapBuilder = ImmutableMap.builder();
            for (JsonToken t = p.nextToken(); JsonValidator.isInsideObject(t); t = p.nextToken()) {
                if (t == JsonToken.FIELD_NAME) {
                    String key = p.getCurrentName();
                    p.nextToken();
                    final List<Action> val;
                    if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
                        val = null;
                    } else {
                        val = parseListOfAction(p);
                    }
                    // A key whose value is JSON null is left out, so {"x":[...],"y":null} yields a
                    // single entry. A key that appears twice makes ImmutableMap.Builder.build
                    // throw IllegalArgumentException.
                    if (val != null) {
                        mapBuilder.put(key, val);
                    }
                }
            }
            return mapBuilder.build();
        }
        
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {

        @Override
        public VerticalList build() {
            // Hands this builder to the private constructor, which only code inside VerticalList
            // can reach.
            return new VerticalList(this);
        }
    }
}
