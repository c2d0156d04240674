/*
 * Holds an immutable request for the sections of a page. A mutable Builder copies its values in
 * once, and the nested Parser reads the request from JSON. The Parser walks one JSON object field
 * by field, fills a Builder, and calls build() only at the end, so required values are checked
 * only after the whole object has been read. Eight fields are required and checked for null in the
 * private constructor; the other five are stored as Guava Optional and are absent when the builder
 * left them null. equals, hashCode and toString all cover the same thirteen fields.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

public class GetSectionsRequest
{
    
    /**
     * numResults, firmware, startIndex and customerId are absent when the builder value was null.
     * numResults and startIndex are kept as strings, not numbers.
     */
    public final Optional<String> numResults;
    
    public final Optional<String> firmware;
    
    public final Optional<String> startIndex;
    
    public final String deviceId;
    
    /**
     * When present, this holds the same map object the builder held. After parsing, that is the
     * immutable map from parseMapOfStringAndString, in JSON key order.
     */
    public final Optional<Map<String, String>> sectionParams;
    
    public final String sessionId;
    
    public final String pageId;
    
    public final Optional<String> customerId;
    
    public final String deviceTypeId;
    
    public final SectionType sectionType;
    
    public final String version;
    
    public final MarketPlace marketplaceId;
    
    public final PageType pageType;
    
    /**
     * Values are copied from the builder once, so later changes to the Builder's fields do not
     * reach this request. Required fields fail fast with a NullPointerException naming the field.
     * The checks run in declaration order, so a builder missing both deviceId and sessionId
     * reports only "Unexpected null field: deviceId".
     */
    private GetSectionsRequest(@Nonnull final Builder builder) {
        this.numResults = Optional.fromNullable(builder.numResults);
        this.firmware = Optional.fromNullable(builder.firmware);
        this.startIndex = Optional.fromNullable(builder.startIndex);
        this.deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
        this.sectionParams = Optional.fromNullable(builder.sectionParams);
        this.sessionId = Preconditions.checkNotNull(builder.sessionId, "Unexpected null field: sessionId");
        this.pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
        this.customerId = Optional.fromNullable(builder.customerId);
        this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
        this.sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
    }
    
    /**
     * Compares all thirteen fields with null-safe Objects.equal. Optional fields match when both
     * are absent or both hold equal values.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetSectionsRequest)) {
            return false;
        }
        final GetSectionsRequest other = (GetSectionsRequest) o;
        return Objects.equal(this.numResults, other.numResults) && Objects.equal(this.firmware, other.firmware)&& Objects.equal(this.startIndex, other.startIndex)&& Objects.equal(this.deviceId, other.deviceId)&& Objects.equal(this.sectionParams, other.sectionParams)&& Objects.equal(this.sessionId, other.sessionId)&& Objects.equal(this.pageId, other.pageId)&& Objects.equal(this.customerId, other.customerId)&& Objects.equal(this.deviceTypeId, other.deviceTypeId)&& Objects.equal(this.sectionType, other.sectionType)&& Objects.equal(this.version, other.version)&& Objects.equal(this.marketplaceId, other.marketplaceId)&& Objects.equal(this.pageType, other.pageType);
    }
    
    /**
     * Hashes exactly the fields equals compares, so equal requests get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.numResults, this.firmware, this.startIndex, this.deviceId, this.sectionParams, this.sessionId, this.pageId, this.customerId, this.deviceTypeId, this.sectionType, this.version, this.marketplaceId, this.pageType);
    }
    
    /**
     * Optional fields print in Guava's Optional form, such as Optional.of(...) or
     * Optional.absent(), rather than as bare values.
     */
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("numResults", this.numResults);
        builder.add("firmware", this.firmware);
        builder.add("startIndex", this.startIndex);
        builder.add("deviceId", this.deviceId);
        builder.add("sectionParams", this.sectionParams);
        builder.add("sessionId", this.sessionId);
        builder.add("pageId", this.pageId);
        builder.add("customerId", this.customerId);
        builder.add("deviceTypeId", this.deviceTypeId);
        builder.add("sectionType", this.sectionType);
        builder.add("version", this.version);
        builder.add("marketplaceId", this.marketplaceId);
        builder.add("pageType", this.pageType);
        return builder.toString();
    }
    
    /**
     * The Parser and tests set these public fields directly. build() may be called more than once;
     * each call validates and copies the current values.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder
    {
        
        public String numResults;
        
        public String firmware;
        
        public String startIndex;
        
        public String deviceId;
        
        public Map<String, String> sectionParams;
        
        public String sessionId;
        
        public String pageId;
        
        public String customerId;
        
        public String deviceTypeId;
        
        public SectionType sectionType;
        
        public String version;
        
        public MarketPlace marketplaceId;
        
        public PageType pageType;
        
        public GetSectionsRequest build() {
            return new GetSectionsRequest(this);
        }
    }
    
    public static class Parser implements JacksonJsonParser<GetSectionsRequest>
    {
        
        /**
         * Must be entered on the request's START_OBJECT, otherwise JsonValidator.checkEqual
         * rejects it. Each FIELD_NAME is followed by one nextToken onto its value, which is read
         * into the Builder. Names match case-insensitively, so "DEVICEID" fills deviceId, and a
         * repeated field overwrites the earlier value.
         */
        @Nonnull
        @Override
        public GetSectionsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            
            // Tokens other than FIELD_NAME are passed over. The loop stops on the first token that
            // JsonValidator.isInsideObject rejects.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldMatched = false;
                    // These are independent ifs rather than an else chain. Because the names are
                    // distinct, at most one matches, and fieldMatched records whether any did.
                    if ("numResults".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.numResults = SimpleParsers.parseString(parser);
                    }
                    if ("firmware".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.firmware = SimpleParsers.parseString(parser);
                    }
                    if ("startIndex".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.startIndex = SimpleParsers.parseString(parser);
                    }
                    if ("deviceId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.deviceId = SimpleParsers.parseString(parser);
                    }
                    if ("sectionParams".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        final Map<String, String> sectionParams;
                        // An explicit JSON null leaves sectionParams null, so the built request
                        // reports it absent. Any other value must be an object, or
                        // parseMapOfStringAndString's checkEqual rejects it.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            sectionParams = null;
                        }
                        else {
                            sectionParams = parseMapOfStringAndString(parser);
                        }
                        builder.sectionParams = sectionParams;
                    }
                    if ("sessionId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.sessionId = SimpleParsers.parseString(parser);
                    }
                    if ("pageId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.pageId = SimpleParsers.parseString(parser);
                    }
                    if ("customerId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.customerId = SimpleParsers.parseString(parser);
                    }
                    if ("deviceTypeId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.deviceTypeId = SimpleParsers.parseString(parser);
                    }
                    if ("sectionType".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        // sectionType, marketplaceId and pageType are converted from the parsed
                        // string by each enum's forValue. The null check in build() applies to the
                        // converted value, not to the raw string.
                        builder.sectionType = SectionType.forValue(SimpleParsers.parseString(parser));
                    }
                    if ("version".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.version = SimpleParsers.parseString(parser);
                    }
                    if ("marketplaceId".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.marketplaceId = MarketPlace.forValue(SimpleParsers.parseString(parser));
                    }
                    if ("pageType".equalsIgnoreCase(fieldName)) {
                        fieldMatched = true;
                        parser.nextToken();
                        builder.pageType = PageType.forValue(SimpleParsers.parseString(parser));
                    }
                    // Unknown fields are skipped: nextToken moves onto the value, and skipChildren
                    // jumps to the close of a nested object or array. For "extra":{"a":[1,2]},
                    // everything up to the closing brace is consumed; a scalar value needs no
                    // skipping.
                    if (!fieldMatched) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            
            // Required-field validation happens only here. An object lacking, say, pageType throws
            // NullPointerException from the constructor rather than a JsonContractException.
            return builder.build();
        }
        
        /**
         * Reads a flat JSON object of string values into an immutable map that keeps JSON key
         * order. It must be entered on START_OBJECT.
         */
        @Nonnull
        private Map<String, String> parseMapOfStringAndString(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
            
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();
                    final String value = SimpleParsers.parseString(parser);
                    // ImmutableMap refuses null values, so an entry whose value parses to null is
                    // dropped instead of stored. A key that appears twice makes build() throw
                    // IllegalArgumentException.
                    if (value != null) {
                        mapBuilder.put(key, value);
                    }
                }
            }
            
            return mapBuilder.build();
        }
    }
}
