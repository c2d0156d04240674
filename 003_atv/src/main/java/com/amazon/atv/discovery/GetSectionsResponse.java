/*
 * Holds an immutable response mapping each section type to its Section, read from JSON by a nested
 * Parser that fills a Builder and then builds. Only the "sections" field is recognised, and every
 * other field is skipped. A missing or null sections field yields an absent Optional. Section
 * objects are parsed by one Section.Parser held by the Parser and reused for every map entry.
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class GetSectionsResponse
{
    
    /**
     * When present, this is the immutable map built by parseMapOfSectionTypeAndSection, in JSON
     * key order, holding only entries whose Section was non-null.
     */
    public final Optional<Map<SectionType, Section>> sections;
    
    private GetSectionsResponse(@Nonnull final Builder builder) {
        this.sections = Optional.fromNullable(builder.sections);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetSectionsResponse)) {
            return false;
        }
        final GetSectionsResponse other = (GetSectionsResponse) o;
        return Objects.equal(this.sections, other.sections);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.sections);
    }
    
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("sections", this.sections);
        return builder.toString();
    }
    
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder
    {
        
        public Map<SectionType, Section> sections;
        
        public GetSectionsResponse build() {
            return new GetSectionsResponse(this);
        }
    }
    
    public static class Parser implements JacksonJsonParser<GetSectionsResponse>
    {
        
        private final Section.Parser mSectionParser = new Section.Parser();
        
        /**
         * Must be entered on the response's START_OBJECT. The field name matches
         * case-insensitively, so "Sections" also fills the map, and a repeated sections field
         * replaces the earlier map.
         */
        @Nonnull
        @Override
        public GetSectionsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldMatched = false;
                    if ("sections".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final Map<SectionType, Section> sections;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            sections = null;
                        }
                        else {
                            sections = parseMapOfSectionTypeAndSection(parser);
                        }
                        builder.sections = sections;
                    }
                    // Any other field is stepped onto and then skipped whole by skipChildren,
                    // whether it is a scalar or a nested object or array.
                    if (!fieldMatched) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            
            return builder.build();
        }
        
        /**
         * Each JSON key is converted to a SectionType by forValue, and each value is parsed as a
         * Section unless it is an explicit JSON null. For {"a":{...},"b":null}, only the entry for
         * "a" is kept.
         */
        @Nonnull
        private Map<SectionType, Section> parseMapOfSectionTypeAndSection(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<SectionType, Section> mapBuilder = ImmutableMap.builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final SectionType key = SectionType.forValue(parser.getCurrentName());
                    parser.nextToken();
                    final Section value;
                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    }
                    else {
                        value = mSectionParser.parse(parser);
                    }
                    // ImmutableMap rejects null values, hence this filter. It also rejects null
                    // keys, and build() throws IllegalArgumentException if two JSON keys convert
                    // to the same SectionType.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }
            
            return mapBuilder.build();
        }
    }
}
