/*
 * Turns a JSON object into a Carousel, a Collection subclass that adds no fields of its own. The
 * nested Parser reads the object token by token and matches each field name without regard to
 * case. It hands nested values to the Analytics, Action and Items parsers and stores each result
 * on a Carousel.Builder, whose build() passes the values to the Collection constructor. Unknown
 * fields are skipped along with their whole subtree. Fields never seen keep the builder defaults,
 * which become absent Optionals or a version of 0.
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
 * Carries every field through Collection; it narrows equals to Carousel instances and supplies its
 * own Parser and Builder.
 */
public class Carousel extends Collection {

    /**
     * Private, so a Carousel is created only through Carousel.Builder.build(), which the Parser
     * uses.
     */
    private Carousel(final Carousel.Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }

        if (!(o instanceof Carousel)) {
            return false;
        }

        // Once the other object is known to be a Carousel, equality rests on the nine inherited
        // fields compared in Collection.equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Passes the inherited hash through Objects.hashCode, so the value differs from
        // Collection's own hash. It still agrees with equals, because equal carousels share the
        // inherited hash.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Built from the helper alone, so the text holds only the simple class name and none of
        // the inherited fields.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Carousel> {

        /**
         * One sub-parser per field kind is created with this Parser and reused for every object it
         * reads.
         */
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();
        private final Action.Parser mActionParser = new Action.Parser();
        private final Items.Parser mItemsParser = new Items.Parser();

        @Nonnull
        @Override
        public Carousel parse(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // The parser must already sit on the opening brace; any other current token fails
            // JsonValidator.checkEqual before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Carousel.Builder builder = new Carousel.Builder();

            // Each turn advances one token and stops once the token leaves this object. Every
            // field branch therefore has to leave the parser on the last token of its value, so
            // the next nextToken() lands on the following field name.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if(token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();

                    boolean fieldMatched = false;

                    // Names are matched with equalsIgnoreCase, so "Version" or "VERSION" also land
                    // here. If a name repeats, the later value overwrites the earlier one in the
                    // builder.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        // The Integer is unboxed into the builder's int; if the field never
                        // appears, version stays 0.
                        final Integer value = SimpleParsers.parsePrimitiveInteger(parser);
                        builder.version = value;
                    } else if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final Analytics value;
                        // An explicit JSON null leaves the field null in the builder. The
                        // Collection constructor turns that into Optional.absent(), the same
                        // result as leaving the field out.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mAnalyticsParser.parse(parser);
                        }

                        builder.analytics = value;
                    } else if ("subtext".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final String value = SimpleParsers.parseString(parser);
                        builder.subtext = value;
                    } else if ("collectionActionList".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final List<Action> value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseListOfAction(parser);
                        }

                        builder.collectionActionList = value;
                    } else if ("debugAttributes".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final String value = SimpleParsers.parseString(parser);
                        builder.debugAttributes = value;
                    } else if ("items".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final Items value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mItemsParser.parse(parser);
                        }

                        builder.items = value;
                    } else if ("itemTypeToActionMap".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final Map<String,List<Action>> value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseMapOfStringAndListOfAction(parser);
                        }

                        builder.itemTypeToActionMap = value;
                    } else if ("type".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        // forValue compares the exact spelling, unlike the field names. So
                        // "carousel" maps to CAROUSEL, but "Carousel" returns null and the type
                        // ends up absent.
                        final CollectionType value = CollectionType.forValue(SimpleParsers.parseString(parser));
                        builder.type = value;
                    } else if ("text".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final String value = SimpleParsers.parseString(parser);
                        builder.text = value;
                    }

                    // For an unknown field, step onto its value and skip it, whole objects and
                    // arrays included, so the loop resumes at the next field name.
                    if(!fieldMatched) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }

        @Nonnull
        private List<Action> parseListOfAction(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Expects the parser on the opening bracket; the loop then reads elements until the
            // token leaves the array.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

            final ImmutableList.Builder<Action> listBuilder = ImmutableList.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Action value;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mActionParser.parse(parser);
                }

                // Null elements are dropped rather than kept, so [a, null, b] yields the
                // two-element list [a, b]. An empty array yields an empty ImmutableList.
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            return listBuilder.build();
        }

        @Nonnull
        private Map<String,List<Action>> parseMapOfStringAndListOfAction(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Reads a JSON object whose values are Action arrays, keyed by the field names exactly
            // as written.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final ImmutableMap.Builder<String,List<Action>> mapBuilder = ImmutableMap.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if(token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();

                    final List<Action> value;
                    if(parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfAction(parser);
                    }

                    // A key whose value is null is left out entirely, so {"tile": [a], "hero":
                    // null} yields a one-entry map. Repeated keys make
                    // ImmutableMap.Builder.build() throw IllegalArgumentException.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }

            return mapBuilder.build();
        }

    }

    /**
     * Adds nothing to Collection.Builder except a build() that yields a Carousel, so the Parser
     * can set the inherited public fields directly.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Collection.Builder {

        @Override
        public Carousel build() {
            return new Carousel(this);
        }

    }

}
