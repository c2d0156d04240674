/*
 * Turns a JSON object describing a page of collections into an immutable Collections value. The
 * nested Parser walks the object's fields, reads three ints directly and delegates each element of
 * collectionList to Collection.Parser. It then builds the result through Collections.Builder.
 * Field names match without regard to case, and unknown fields are skipped along with their nested
 * content. Fields never seen keep the builder defaults: 0 for the ints and an absent Optional for
 * the list.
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

public class Collections {

    public final int maxCollections;

    public final int numCollections;

    // optional
    public final Optional<List<Collection>> collectionList;

    public final int startIndex;

    /**
     * Private, so instances come only from Builder.build(). Only the list is nullable, so it is
     * the only field wrapped in Optional.
     */
    private Collections(final Builder builder) {
        maxCollections = builder.maxCollections;
        numCollections = builder.numCollections;
        collectionList = Optional.fromNullable(builder.collectionList);
        startIndex = builder.startIndex;
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }

        if (!(o instanceof Collections)) {
            return false;
        }

        final Collections other = (Collections) o;

        // All four fields take part; Objects.equal boxes the ints and compares them by value.
        return Objects.equal(maxCollections, other.maxCollections) &&
                    Objects.equal(numCollections, other.numCollections) &&
                    Objects.equal(collectionList, other.collectionList) &&
                    Objects.equal(startIndex, other.startIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(maxCollections,
                                    numCollections,
                                    collectionList,
                                    startIndex);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("maxCollections", maxCollections);
        builder.add("numCollections", numCollections);
        builder.add("collectionList", collectionList);
        builder.add("startIndex", startIndex);

        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Collections> {

        /**
         * A single polymorphic Collection parser is kept and reused for every list element.
         */
        private final Collection.Parser mCollectionParser = new Collection.Parser();

        @Nonnull
        @Override
        public Collections parse(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Requires the current token to be the opening brace of this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final Builder builder = new Builder();

            // Stops once the token leaves this object. Each branch has to end on the last token of
            // its value, so the next nextToken() reaches the next field name.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if(token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();

                    boolean fieldMatched = false;

                    if ("maxCollections".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        // Unboxed into the builder's int; if the field repeats, the later value
                        // wins.
                        final Integer value = SimpleParsers.parsePrimitiveInteger(parser);
                        builder.maxCollections = value;
                    } else if ("numCollections".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final Integer value = SimpleParsers.parsePrimitiveInteger(parser);
                        builder.numCollections = value;
                    } else if ("collectionList".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final List<Collection> value;
                        // A JSON null stores null, which build() turns into Optional.absent(). An
                        // empty array instead gives a present, empty list.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseListOfCollection(parser);
                        }

                        builder.collectionList = value;
                    } else if ("startIndex".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();

                        final Integer value = SimpleParsers.parsePrimitiveInteger(parser);
                        builder.startIndex = value;
                    }

                    // For an unrecognised field, move to its value and skip it, nested objects and
                    // arrays included.
                    if(!fieldMatched) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }

        @Nonnull
        private List<Collection> parseListOfCollection(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Expects the current token to be the array's opening bracket.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);

            final ImmutableList.Builder<Collection> listBuilder = ImmutableList.builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideArray(token); token = parser.nextToken()) {
                final Collection value;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mCollectionParser.parse(parser);
                }

                // Null array entries are dropped, so [c1, null, c2] gives an ImmutableList of two
                // collections.
                if (value != null) {
                    listBuilder.add(value);
                }
            }
            return listBuilder.build();
        }

    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        /**
         * The ints default to 0 and the list to null, which reads as absent after build().
         */
        public int maxCollections;

        public int numCollections;

        // optional
        public List<Collection> collectionList;

        public int startIndex;

        public Collections build() {
            return new Collections(this);
        }

    }

}
