/*
 * Reads a JSON object into a collection leaf that keeps an int named selected alongside the fields
 * it inherits from Collection. Parser goes token by token through the object, and each known name
 * is read by a nested parser or a SimpleParsers call into a mutable Builder. build() copies the
 * builder into the leaf once every field has been read. Unlike the object-valued fields, selected
 * has no null handling and falls back to 0 when absent. equals and hashCode join the parent's
 * result with selected.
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
 * Selectable Text Links Leaf.
 */
public class SelectableTextLinks extends Collection {

    /**
     * Mutable holder that Parser fills field by field; Collection.Builder supplies the inherited
     * fields written in the same way.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {

        /**
         * A primitive, so it defaults to 0 when the JSON never sets it.
         */
        public int selected;

        /**
         * Every call makes a new instance from the builder's fields as they stand at that moment.
         */
        @Override
        public SelectableTextLinks build() {
            return new SelectableTextLinks(this);
        }
    }

    /**
     * Holds 0 when the source object had no selected field, because the builder default carries
     * through.
     */
    public final int selected;

    private SelectableTextLinks(final Builder builder) {
        // The base constructor takes the inherited fields from the builder before selected is
        // copied.
        super(builder);
        selected = builder.selected;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal only when the parent's equals agrees and both selected values match. Objects.equal
        // boxes the two ints, so 2 and 2 compare equal. null and other types fail instanceof and
        // give false.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SelectableTextLinks)) {
            return false;
        }
        final SelectableTextLinks other = (SelectableTextLinks)obj;
        return super.equals(obj)
            && Objects.equal(selected, other.selected);

    }

    @Override
    public int hashCode() {
        // Mixes the parent hash with selected, so objects that equals() accepts hash the same.
        return Objects.hashCode(super.hashCode(), selected);
    }

    @Override
    public String toString() {
        // Prints only selected, e.g. SelectableTextLinks{selected=0}; inherited fields are not
        // included.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("selected", selected);
        return builder.toString();
    }

    /**
     * Reads one JSON object into SelectableTextLinks. Its nested parsers are made once per Parser
     * instance and reused for every nested value.
     */
    public static class Parser implements JacksonJsonParser<SelectableTextLinks> {
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Action.Parser mActionParser = new Action.Parser();
        private final Items.Parser mItemsParser = new Items.Parser();

        @Nonnull
        @Override
        public SelectableTextLinks parse(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The cursor must already sit on the object's opening token, or this check fails
            // before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Builder builder = new Builder();

            // Tokens that are not field names are skipped. Every branch below reads its whole
            // value and stops on its last token, so the next advance reaches the next name.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Names match without regard to case, e.g. "Selected" sets selected. A field that
                // appears twice keeps the later value.
                final String currentName = parser.getCurrentName();
                // Records that some branch claimed the name. selected is tested in its own if
                // before the base chain, and no base name equals it, so at most one branch runs
                // per field.
                boolean hasMatched = false;
                // instance fields
                if ("selected".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Integer value;
                    // Read as an Integer and unboxed into the int builder field; there is no null
                    // branch here.
                    value = SimpleParsers.parsePrimitiveInteger(parser);

                    builder.selected = value;
                }
                // fields from base object
                if ("version".equalsIgnoreCase(currentName)) {
                    hasMatched = true;
                    parser.nextToken();
                    final Integer value;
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
                        // parseListOfAction handles arrays; a JSON null leaves the list null in
                        // the builder.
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
                    // The string value goes through CollectionType.forValue to become the
                    // collection type.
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
                // A name no branch took has its value skipped. nextToken moves onto the value, and
                // skipChildren moves to the end of a nested object or array, doing nothing for a
                // scalar. With {"z": {"q": 1}, "selected": 3}, z is passed over and selected
                // becomes 3.
                if (!hasMatched) {
                    parser.nextToken();
                    parser.skipChildren();
                }
            }

            // Fields the JSON lacked keep the builder defaults; {} gives selected 0.
            return builder.build();
        }

        @Nonnull
        private List<Action> parseListOfAction(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Expects START_ARRAY. Each non-null element up to the array's end becomes one Action,
            // in order. An empty array gives an empty immutable list.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            // The parser stops on the token that ended this loop, so the caller's next advance
            // moves past the array.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Action value;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mActionParser.parse(parser);
                }
                // ImmutableList.Builder does not accept null, so null elements are dropped here;
                // [a, null] yields one action.
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            return listBuilder.build();
        }

        @Nonnull
        private Map<String, List<Action>> parseMapOfStringAndListOfAction(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Expects START_OBJECT and maps each field name with a non-null value to its parsed
            // action array, in JSON order. Keys are compared exactly, and a duplicate key makes build() throw
            // IllegalArgumentException.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final ImmutableMap.Builder<String, List<Action>> mapBuilder = ImmutableMap.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only field names start an entry; the cursor steps from the key onto its value
                // before that value is read.
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();

                    parser.nextToken();

                    final List<Action> value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfAction(parser);
                    }
                    // ImmutableMap.Builder refuses null values, so {"k": null} adds no entry for
                    // k.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }

            return mapBuilder.build();
        }
    }

}
