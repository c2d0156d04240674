/*
 * Wraps the result of a browse-page call, a single optional BrowsePage, as an immutable value
 * built through the nested Builder. The nested Parser reads a JSON object and hands the browsePage
 * value to a BrowsePage.Parser it keeps for its lifetime. It skips every other field and builds
 * the response, which never fails for missing data because its one field is optional.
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
 * A response to a request for "GetBrowsePage".
 * <p>
 * <em>Note:</em> This class has no default constructor but a {@link Parser} is provided for parsing a JSON representation of an instance.
 */
public class GetBrowsePageResponse {

    /**
     * The page object returned.
     */
    public final Optional<BrowsePage> browsePage;


    /**
     * Private constructor.
     */
    private GetBrowsePageResponse(final Builder builder) {
        // A missing or null browsePage becomes Optional.absent(), so a response parsed from
        // "browsePage": null equals one parsed from an object without that key.
        this.browsePage = Optional.fromNullable(builder.browsePage);
    }


    @Override
    public boolean equals(final Object obj) {
        boolean result;
        if (obj == this) {
            // Self equality
            result = true;
        } else if (!(obj instanceof GetBrowsePageResponse)) {
            result = false;
        } else {
            final GetBrowsePageResponse other = (GetBrowsePageResponse) obj;
            
            // Optional equality: two absent values match, and present values match when the
            // BrowsePage objects are equal.
            result = Objects.equal(this.browsePage, other.browsePage);
        }
        return result;
    }


    @Override
    public int hashCode() {
        return Objects.hashCode(this.browsePage);
    }


    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("browsePage", this.browsePage);
        return helper.toString();
    }


    /**
     * Utility class for building instances of {@link GetBrowsePageResponse}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * The page object returned.
         */
        public BrowsePage browsePage;


        /**
         * Build method for the Builder object class.
         */
        public GetBrowsePageResponse build() {
            return new GetBrowsePageResponse(this);
        }
    }


    /**
     * Parser class for {@link GetBrowsePageResponse} objects.
     */
    public static class Parser implements JacksonJsonParser<GetBrowsePageResponse> {
        
        /**
         * Parser to handle nested objects in this type.
         */
        private final BrowsePage.Parser mBrowsePageParser;

        
        /**
         * Constructor.
         */
        public Parser() {
            // One BrowsePage.Parser is created per Parser and reused for every nested value this
            // parser reads.
            mBrowsePageParser = new BrowsePage.Parser();
        }

        
        @Override
        @Nonnull
        public GetBrowsePageResponse parse(final JsonParser aJsonParser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, aJsonParser.getCurrentToken(), aJsonParser);
            final GetBrowsePageResponse.Builder builder = new Builder();
            
            JsonToken token = aJsonParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = aJsonParser.getCurrentName();
                    boolean isParsed = false;
                    if ("browsePage".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final BrowsePage browsePageValue;
                        // An explicit JSON null is handled here, so the nested parser is called
                        // only for a different token, such as a START_OBJECT.
                        if (aJsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            browsePageValue = null;
                        } else {
                            // The nested parser reads from the value's opening token; the outer
                            // loop's nextToken then advances from whatever token it leaves
                            // current.
                            browsePageValue = mBrowsePageParser.parse(aJsonParser);
                        }
                        builder.browsePage = browsePageValue;
                    }
                    if (!isParsed) {
                        // Skip unknown fields.
                        aJsonParser.nextToken();
                        aJsonParser.skipChildren();
                    }
                }
                token = aJsonParser.nextToken();
            }
            // build() cannot reject the result, since the constructor only wraps the single
            // optional field.
            return builder.build();
        }
    }


}
