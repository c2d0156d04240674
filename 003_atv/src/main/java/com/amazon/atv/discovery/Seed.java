/*
 * Holds recommendation seed data parsed from JSON: an optional list of actions, an optional list
 * of items and optional text. Seed.Parser reads one JSON object into a mutable Builder. The two
 * arrays go through parseListOfAction and parseListOfItem, which pass each element to an
 * Action.Parser or Item.Parser held by the Parser instance and collect the results into immutable
 * lists. build passes the builder to the private constructor, which wraps each field in an
 * Optional so that null becomes absent. equals and hashCode use the same three fields.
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

/**
 * A container for recommendation seeds.
 */
public class Seed {

    /**
     * The seed actions.
     */
    public final Optional<List<Action>> seedActions;

    /**
     * The seed items.
     */
    public final Optional<List<Item>> seedItems;

    /**
     * The seed text.
     */
    public final Optional<String> seedText;

    /**
     * A JSON null and a missing field both give an absent Optional, while an empty array gives a
     * present, empty list.
     */
    private Seed(final Builder builder) {

        this.seedActions = Optional.fromNullable(builder.seedActions);
        this.seedItems = Optional.fromNullable(builder.seedItems);
        this.seedText = Optional.fromNullable(builder.seedText);
    }

    /**
     * Equal when all three Optionals are equal; the lists compare element by element, in order.
     */
    @Override
    public boolean equals(final Object obj) {

        boolean equal = true;

        if (obj != this) {
            if (!(obj instanceof Seed)) {
                equal = false;
            } else {
                final Seed rhs = (Seed)obj;

                if (!Objects.equal(this.seedActions, rhs.seedActions)) {
                    equal = false;
                } else if (!Objects.equal(this.seedItems, rhs.seedItems)) {
                    equal = false;
                } else if (!Objects.equal(this.seedText, rhs.seedText)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Built from the three fields that equals compares, so equal seeds hash alike.
     */
    @Override
    public int hashCode() {

        return Objects.hashCode(
                this.seedActions,
                this.seedItems,
                this.seedText
                                   );
    }

    @Override
    public String toString() {

        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("seedActions", this.seedActions);
        builder.add("seedItems", this.seedItems);
        builder.add("seedText", this.seedText);

        return builder.toString();
    }

    /**
     * Builder for <code>Seed</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder {

        /**
         * Public so the parser can fill it; a null left here becomes absent in the built Seed.
         */
        public List<Action> seedActions;

        public List<Item> seedItems;

        public String seedText;

        /**
         * Each call makes a new Seed, so reassigning a builder field later does not change a Seed
         * already built.
         */
        public Seed build() {

            return new Seed(this);
        }
    }

    /**
     * Parser for <code>Seed</code>.
     */
    public static class Parser implements JacksonJsonParser<Seed> {

        /**
         * Created once per Seed.Parser and reused by every parse call and by both list helpers.
         */
        private final Action.Parser mActionParser = new Action.Parser();

        private final Item.Parser mItemParser = new Item.Parser();

        @Nonnull
        @Override
        public Seed parse(JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            // Parsing must begin with the parser on the object's opening brace.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser
                                    );

            final Builder builder =
                    new Builder();

            // Continues while JsonValidator.isInsideObject accepts the token. Each branch has to
            // leave the parser on its value's last token, so that this nextToken reaches the next
            // field name.
            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {

                    final String field = parser.getCurrentName();

                    boolean foundField = false;

                    // Names match case-insensitively, so "seedactions" also fills seedActions.
                    if ("seedActions".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final List<Action> seedActions;

                        // Only a JSON null skips the list helper. Any other token is passed on,
                        // and the helper requires the array's opening bracket.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            seedActions = null;
                        } else {
                            seedActions = parseListOfAction(parser);
                        }

                        builder.seedActions = seedActions;
                    } else if ("seedItems".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final List<Item> seedItems;

                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            seedItems = null;
                        } else {
                            seedItems = parseListOfItem(parser);
                        }

                        builder.seedItems = seedItems;
                    } else if ("seedText".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String seedText =
                                SimpleParsers.parseString(parser);

                        builder.seedText = seedText;
                    }

                    // For an unknown field, the parser steps onto its value; skipChildren then
                    // passes over a whole object or array and leaves a scalar in place.
                    if (!foundField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            // A field that appears twice keeps the last value read, because each branch overwrites
            // the builder field.
            return builder.build();
        }

        /**
         * Reads a JSON array of action objects into an ImmutableList in array order, dropping null
         * elements. For example, [null, {...}, null] yields a one-element list and [] yields an
         * empty one.
         */
        @Nonnull
        private List<Action> parseListOfAction(
                JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(
                    JsonToken.START_ARRAY,
                    parser.getCurrentToken(),
                    parser
                                    );

            final ImmutableList.Builder<Action> builder =
                    ImmutableList.builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideArray(jsonToken);
                 jsonToken = parser.nextToken()) {

                final Action component;

                // A null element is not parsed. It is left out below, because
                // ImmutableList.Builder does not accept null.
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    component = null;
                } else {
                    component = mActionParser.parse(parser);
                }

                if (component != null) {
                    builder.add(component);
                }
            }

            return builder.build();
        }

        /**
         * Works like parseListOfAction but for items: elements go to Item.Parser and nulls are
         * dropped, so [{...}, null, {...}] gives two items.
         */
        @Nonnull
        private List<Item> parseListOfItem(
                JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(
                    JsonToken.START_ARRAY,
                    parser.getCurrentToken(),
                    parser
                                    );

            final ImmutableList.Builder<Item> builder =
                    ImmutableList.builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideArray(jsonToken);
                 jsonToken = parser.nextToken()) {

                final Item component;

                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    component = null;
                } else {
                    component = mItemParser.parse(parser);
                }

                if (component != null) {
                    builder.add(component);
                }
            }

            return builder.build();
        }
    }
}
