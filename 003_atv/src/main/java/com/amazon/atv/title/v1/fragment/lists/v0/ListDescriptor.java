/*
 * Holds one list reference, made of an optional id and name, and reads it from JSON with a
 * streaming parser. Parser.parse fills a mutable Builder from the id and name string fields of one
 * JSON object and calls build. The private constructor wraps each builder string in Guava
 * Optional, so a field missing from the input becomes Optional.absent rather than null.
 * ListsFragmentV0 runs this parser on each element of its presentOn array.
 */
package com.amazon.atv.title.v1.fragment.lists.v0;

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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class ListDescriptor {
    /**
     * Absent when the builder's id was null at build time.
     */
    public final Optional<String> id;
    public final Optional<String> name;

    /**
     * Private constructor
     */
    private ListDescriptor(final Builder builder) {
        // fromNullable turns a null builder field into Optional.absent, so these public fields
        // never hold null themselves.
        this.id = Optional.fromNullable(builder.id);
        this.name = Optional.fromNullable(builder.name);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ListDescriptor)) {
            return false;
        }
        final ListDescriptor that = (ListDescriptor) other;
        // Optional compares by content, so two descriptors with equal id and name strings are
        // equal, as are two with both fields absent.
        return Objects.equal(this.id, that.id) &&
            Objects.equal(this.name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, keeping hashing consistent with
        // equality.
        return Objects.hashCode(this.id,
            this.name);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper tsh = MoreObjects.toStringHelper(this);
        // Each field prints in Optional form, for example Optional.of(...) or Optional.absent().
        tsh.add("id", this.id);
        tsh.add("name", this.name);
        return tsh.toString();
    }

    /**
     * Implementation of JacksonJsonParser for ListDescriptor
     */
    public static class Parser implements JacksonJsonParser<ListDescriptor> {
        /**
         * Parses the passed {@link JsonParser} and constructs an
         * ListDescriptor
         */
        @Nonnull
        @Override
        public ListDescriptor parse(final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Parsing must start with the current token on the descriptor's opening brace;
            // anything else raises a contract exception.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            final Builder builder = new Builder();

            JsonToken jsonToken = jsonParser.nextToken();

            String fieldName = null;
            boolean didFindField;
            while (JsonValidator.isInsideObject(jsonToken)) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    fieldName = jsonParser.getCurrentName();
                    didFindField = false;
                    // Keys match case-insensitively, so "ID" or "Name" are accepted, and a
                    // repeated key keeps its last value.
                    if ("id".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        // Steps from the key to its value before parseString reads it.
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.id = value;
                    } else if ("name".equalsIgnoreCase(fieldName)) {
                        didFindField = true;
                        jsonParser.nextToken();
                        final String value = SimpleParsers.parseString(jsonParser);
                        builder.name = value;
                    }
                    if (!didFindField) {
                        jsonParser.skipChildren();
                    }
                }
                // Advances to the next token; the loop stops at the first token isInsideObject
                // rejects, normally the closing brace.
                jsonToken =  jsonParser.nextToken();
            }

            return builder.build();
        }
    }

    /**
     * Builder for ListDescriptor
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder {
        /**
         * Stays null until a parsed id arrives; build then exposes it as Optional.absent.
         */
        public String id;
        public String name;

        /**
         * Default Constructor
         */
        public Builder() {
        }

        /**
         * Can be called repeatedly. Each call creates a new ListDescriptor from the builder's
         * current id and name.
         */
        public ListDescriptor build() {
            return new ListDescriptor(this);
        }
    }
}
