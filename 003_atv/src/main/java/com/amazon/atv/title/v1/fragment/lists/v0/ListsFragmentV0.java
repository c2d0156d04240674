/*
 * Extends the lists fragment with an optional presentOn list of ListDescriptor entries and parses
 * it from JSON. Parser.parse walks one JSON object and reads version and validUntil into the
 * inherited builder slots. A presentOn array goes to parseListOfListDescriptor, which runs the
 * shared ListDescriptor.Parser once per element; everything else is skipped. Builder.build passes
 * the collected values to the private constructor, which wraps presentOn in Optional so that a
 * missing or null array becomes absent.
 */
package com.amazon.atv.title.v1.fragment.lists.v0;

import com.amazon.atv.title.v1.ListsFragment;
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

public class ListsFragmentV0 extends ListsFragment {
    /**
     * When filled by Parser, this is absent for a missing or JSON-null presentOn. Otherwise it
     * holds the ImmutableList built from the array, with null elements left out.
     */
    public final Optional<List<ListDescriptor>> presentOn;

    /**
     * Private constructor
     */
    private ListsFragmentV0(final ListsFragmentV0.Builder builder) {
        super(builder);
        // A builder list that is still null becomes Optional.absent, so the field itself is never
        // null.
        this.presentOn = Optional.fromNullable(builder.presentOn);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ListsFragmentV0)) {
            return false;
        }
        final ListsFragmentV0 that = (ListsFragmentV0) other;
        // The inherited values are compared through super.equals first, then presentOn. Optional
        // and list equality compare element by element, in order.
        return super.equals(other) &&
            Objects.equal(this.presentOn, that.presentOn);
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with presentOn, so equal fragments hash alike.
        return Objects.hashCode(super.hashCode(),
            this.presentOn);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper tsh = MoreObjects.toStringHelper(this);
        // Only presentOn goes into the helper; inherited values such as version do not appear in
        // the output.
        tsh.add("presentOn", this.presentOn);
        return tsh.toString();
    }

    /**
     * Implementation of JacksonJsonParser for ListsFragmentV0
     */
    public static class Parser implements JacksonJsonParser<ListsFragmentV0> {
        /**
         * A single ListDescriptor parser is reused for every element and every call; it has no
         * fields, so nothing carries over between uses.
         */
        private final ListDescriptor.Parser mListDescriptorParser = new ListDescriptor.Parser();

        /**
         * Parses the passed {@link JsonParser} and constructs an
         * ListsFragmentV0
         */
        @Nonnull
        @Override
        public ListsFragmentV0 parse(final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            final ListsFragmentV0.Builder builder = new ListsFragmentV0.Builder();

            JsonToken jsonToken = jsonParser.nextToken();

            String fieldName = null;
            boolean didFindField;
            while (JsonValidator.isInsideObject(jsonToken)) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    fieldName = jsonParser.getCurrentName();
                    didFindField = false;
                    // Case-insensitive, like the other keys. A second presentOn replaces the list
                    // parsed from the first.
                    if ("presentOn".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        jsonParser.nextToken();
                        final List<ListDescriptor> value;
                        // A JSON null leaves presentOn null, which build turns into absent. Any
                        // other value must be an array, because parseListOfListDescriptor checks
                        // for the opening bracket.
                        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = parseListOfListDescriptor(jsonParser);
                        }
                        builder.presentOn = value;
                    }
                    // This is a separate if rather than an else-if of the presentOn branch.
                    // Because the names differ, at most one branch matches, and didFindField stays
                    // true from whichever one ran.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.version = value;
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.validUntil = value;
                    }
                    // Any unmatched key has its value stepped onto and skipped with skipChildren.
                    // An object or array is consumed to its end token and a scalar stays current.
                    if (!didFindField) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                jsonToken =  jsonParser.nextToken();
            }

            return builder.build();
        }

        @Nonnull
        private List<ListDescriptor> parseListOfListDescriptor(final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // The parser must sit on the array's opening bracket; otherwise a contract exception
            // is thrown.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jsonParser.getCurrentToken(), jsonParser);
            final ImmutableList.Builder<ListDescriptor> listBuilder = ImmutableList.builder();
            JsonToken innerJsonToken = jsonParser.nextToken();
            // Each pass starts on an element's first token. ListDescriptor.Parser consumes an
            // object element up to its closing brace, so the advance at the end of the pass
            // reaches the next element or the array's end.
            while (JsonValidator.isInsideArray(innerJsonToken)) {
                final ListDescriptor value;
                // Null elements are dropped rather than added, since ImmutableList does not accept
                // nulls. For example, [{...}, null, {...}] yields a two-element list.
                if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mListDescriptorParser.parse(jsonParser);
                }
                if (value != null) {
                    listBuilder.add(value);
                }
                innerJsonToken = jsonParser.nextToken();
            }
            // An empty array produces an empty list, not null, so presentOn is then present but
            // empty.
            return listBuilder.build();
        }
    }

    /**
     * Builder for ListsFragmentV0
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ListsFragment.Builder {
        /**
         * Null until a presentOn array is parsed or the field is set directly; build wraps it as
         * given.
         */
        public List<ListDescriptor> presentOn;

        /**
         * Default Constructor
         */
        public Builder() {
        }

        @Override
        public ListsFragmentV0 build() {
            // Hands both presentOn and the inherited values to the private constructor.
            return new ListsFragmentV0(this);
        }
    }
}
