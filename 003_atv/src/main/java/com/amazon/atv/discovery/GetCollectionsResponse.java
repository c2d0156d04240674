/*
 * Wraps the result of a collections call, a single optional Collections value, as an immutable
 * object built through the nested Builder. The nested Parser reads a JSON object and delegates the
 * collections value to a Collections.Parser it creates once and reuses. It skips all other fields
 * and then builds the response. Because the one field is optional, building never rejects missing
 * data.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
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

/**
 * A response to a request for "GetCollections".
 * <p>
 * <em>Note:</em> This class has no default constructor but a {@link Parser} is provided for parsing a JSON representation of an instance.
 */
public class GetCollectionsResponse {

    /**
     * The collection object returned.
     */
    public final Optional<Collections> collections;


    /**
     * Private constructor.
     */
    private GetCollectionsResponse(final Builder builder) {
        // Both an unset field and a JSON null become Optional.absent(), so those two responses
        // compare equal.
        this.collections = Optional.fromNullable(builder.collections);
    }


    @Override
    public boolean equals(final Object obj) {
        boolean result;
        if (obj == this) {
            // Self equality
            result = true;
        } else if (!(obj instanceof GetCollectionsResponse)) {
            result = false;
        } else {
            final GetCollectionsResponse other = (GetCollectionsResponse) obj;
            
            // Compares the wrapped Optional values: absent matches absent, and present values
            // match when the Collections objects are equal.
            result = Objects.equal(this.collections, other.collections);
        }
        return result;
    }


    @Override
    public int hashCode() {
        return Objects.hashCode(this.collections);
    }


    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("collections", this.collections);
        return helper.toString();
    }


    /**
     * Utility class for building instances of {@link GetCollectionsResponse}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * The collection object returned.
         */
        public Collections collections;


        /**
         * Build method for the Builder object class.
         */
        public GetCollectionsResponse build() {
            return new GetCollectionsResponse(this);
        }
    }


    /**
     * Parser class for {@link GetCollectionsResponse} objects.
     */
    public static class Parser implements JacksonJsonParser<GetCollectionsResponse> {
        
        /**
         * Parser to handle nested objects in this type.
         */
        private final Collections.Parser mCollectionsParser;

        
        /**
         * Constructor.
         */
        public Parser() {
            // The nested parser is built once per Parser and shared by every parse call made on
            // it.
            mCollectionsParser = new Collections.Parser();
        }

        
        @Override
        @Nonnull
        public GetCollectionsResponse parse(final JsonParser aJsonParser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, aJsonParser.getCurrentToken(), aJsonParser);
            final GetCollectionsResponse.Builder builder = new Builder();
            
            JsonToken token = aJsonParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = aJsonParser.getCurrentName();
                    boolean isParsed = false;
                    if ("collections".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final Collections collectionsValue;
                        // A JSON null is caught here, so the nested parser is only invoked for
                        // another token, such as an object's START_OBJECT.
                        if (aJsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            collectionsValue = null;
                        } else {
                            // Parsing starts at the value's opening token; the loop's nextToken
                            // then continues from the token the nested parser leaves current.
                            collectionsValue = mCollectionsParser.parse(aJsonParser);
                        }
                        builder.collections = collectionsValue;
                    }
                    if (!isParsed) {
                        // Skip unknown fields.
                        aJsonParser.nextToken();
                        // Moves to the matching end of an object or array value, or stays on a
                        // scalar, so the whole value of an unknown field is passed over.
                        aJsonParser.skipChildren();
                    }
                }
                token = aJsonParser.nextToken();
            }
            // Cannot fail on missing data, since the constructor only wraps the single optional
            // field.
            return builder.build();
        }
    }


}
