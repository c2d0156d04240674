/*
 * Carries the parameters of a collections request as an immutable value: four optional text fields
 * wrapped in Guava Optional and eight required fields, three of them enums. Callers either fill
 * the public fields of the nested Builder and call build, or let the nested Parser read a JSON
 * object field by field into a Builder and build it at the end. The private constructor is the
 * single place where required fields are null-checked, so an incomplete request fails there
 * whichever path created it. equals, hashCode and toString each cover all twelve fields.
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

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Request for the "getCollections" service method.
 * <p>
 * <em>Note:</em> This class has no default constructor but a {@link Parser} is provided for parsing a JSON representation of an instance.
 */
public class GetCollectionsRequest {

    /**
     * The number of items requested in the section.
     */
    public final Optional<String> numRequested;


    /**
     * Customer ID of the account.
     */
    public final Optional<String> customerId;


    /**
     * ID of the device type.
     */
    public final String deviceTypeId;


    /**
     * Session id of the request.
     */
    public final String sessionId;


    /**
     * Version of the request.
     */
    public final String version;


    /**
     * Marketplace id in which device is being used.
     */
    public final MarketPlace marketplaceId;


    /**
     * The type of section to get.
     */
    public final SectionType sectionType;


    /**
     * The firmware of the device.
     */
    public final Optional<String> firmware;


    /**
     * The startIndex of the section.
     */
    public final Optional<String> startIndex;


    /**
     * The device id of the request.
     */
    public final String deviceId;


    /**
     * The type of the page.
     */
    public final PageType pageType;


    /**
     * The id of the page.
     */
    public final String pageId;


    /**
     * Private constructor.
     */
    private GetCollectionsRequest(final Builder builder) {
        // numRequested and startIndex are kept as unparsed strings; a null from the builder
        // becomes Optional.absent(), identical to a value never set.
        this.numRequested = Optional.fromNullable(builder.numRequested);
        this.customerId = Optional.fromNullable(builder.customerId);
        // Required fields are checked in the order written here, so the exception names the first
        // null one; a builder missing both sessionId and pageId fails with "Unexpected null field:
        // sessionId".
        this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
        this.sessionId = Preconditions.checkNotNull(builder.sessionId, "Unexpected null field: sessionId");
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        // sectionType reaches the builder from JSON through SectionType.forValue, so a null
        // returned there surfaces as a failure on this line.
        this.sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
        this.firmware = Optional.fromNullable(builder.firmware);
        this.startIndex = Optional.fromNullable(builder.startIndex);
        this.deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        this.pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
    }


    /**
     * Equality needs all twelve fields to match; Optional fields match when both are absent or
     * both hold equal strings.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result;
        // The nested blocks evaluate as a left-to-right AND over the fields in declaration order,
        // copying each inner result outward. If numRequested, customerId and deviceTypeId match
        // but sessionId differs, fromSessionId is false and version and later fields are never
        // compared. That false then propagates through fromDeviceTypeId, fromCustomerId and
        // fromNumRequested into result.
        if (obj != this) {
            // Not self
            final boolean isInstance = obj instanceof GetCollectionsRequest;
            if (!isInstance) {
                result = false;
            } else {
                final GetCollectionsRequest other = (GetCollectionsRequest) obj;
                
                boolean fromNumRequested;
                final boolean numRequestedEquals = Objects.equal(this.numRequested, other.numRequested);
                if (!numRequestedEquals) {
                    fromNumRequested = false;
                } else {
                    boolean fromCustomerId;
                    final boolean customerIdEquals = Objects.equal(this.customerId, other.customerId);
                    if (!customerIdEquals) {
                        fromCustomerId = false;
                    } else {
                        boolean fromDeviceTypeId;
                        final boolean deviceTypeIdEquals = Objects.equal(this.deviceTypeId, other.deviceTypeId);
                        if (!deviceTypeIdEquals) {
                            fromDeviceTypeId = false;
                        } else {
                            boolean fromSessionId;
                            final boolean sessionIdEquals = Objects.equal(this.sessionId, other.sessionId);
                            if (!sessionIdEquals) {
                                fromSessionId = false;
                            } else {
                                boolean fromVersion;
                                final boolean versionEquals = Objects.equal(this.version, other.version);
                                if (!versionEquals) {
                                    fromVersion = false;
                                } else {
                                    boolean fromMarketplaceId;
                                    final boolean marketplaceIdEquals = Objects.equal(this.marketplaceId, other.marketplaceId);
                                    if (!marketplaceIdEquals) {
                                        fromMarketplaceId = false;
                                    } else {
                                        boolean fromSectionType;
                                        final boolean sectionTypeEquals = Objects.equal(this.sectionType, other.sectionType);
                                        if (!sectionTypeEquals) {
                                            fromSectionType = false;
                                        } else {
                                            boolean fromFirmware;
                                            final boolean firmwareEquals = Objects.equal(this.firmware, other.firmware);
                                            if (!firmwareEquals) {
                                                fromFirmware = false;
                                            } else {
                                                boolean fromStartIndex;
                                                final boolean startIndexEquals = Objects.equal(this.startIndex, other.startIndex);
                                                if (!startIndexEquals) {
                                                    fromStartIndex = false;
                                                } else {
                                                    boolean fromDeviceId;
                                                    final boolean deviceIdEquals = Objects.equal(this.deviceId, other.deviceId);
                                                    if (!deviceIdEquals) {
                                                        fromDeviceId = false;
                                                    } else {
                                                        boolean fromPageType;
                                                        final boolean pageTypeEquals = Objects.equal(this.pageType, other.pageType);
                                                        if (!pageTypeEquals) {
                                                            fromPageType = false;
                                                        } else {
                                                            // pageId, the last field, is compared directly; this
                                                            // value decides the result only when the eleven
                                                            // preceding fields all matched.
                                                            fromPageType = Objects.equal(this.pageId, other.pageId);
                                                        }
                                                        fromDeviceId = fromPageType;
                                                    }
                                                    fromStartIndex = fromDeviceId;
                                                }
                                                fromFirmware = fromStartIndex;
                                            }
                                            fromSectionType = fromFirmware;
                                        }
                                        fromMarketplaceId = fromSectionType;
                                    }
                                    fromVersion = fromMarketplaceId;
                                }
                                fromSessionId = fromVersion;
                            }
                            fromDeviceTypeId = fromSessionId;
                        }
                        fromCustomerId = fromDeviceTypeId;
                    }
                    fromNumRequested = fromCustomerId;
                }
                result = fromNumRequested;
            }
        } else {
            // The same reference is equal to itself without any field comparisons.
            result = true;
        }
        return result;
    }


    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, which keeps hash codes equal for equal
        // requests; any field added to one method must be added to the other.
        return Objects.hashCode(this.numRequested, this.customerId, this.deviceTypeId, this.sessionId,
                this.version, this.marketplaceId, this.sectionType, this.firmware, this.startIndex, this.deviceId,
                this.pageType, this.pageId);
    }


    @Override
    public String toString() {
        // Optional fields are printed as Optional objects, so absent and present values are
        // distinguishable in the output.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("numRequested", this.numRequested);
        helper.add("customerId", this.customerId);
        helper.add("deviceTypeId", this.deviceTypeId);
        helper.add("sessionId", this.sessionId);
        helper.add("version", this.version);
        helper.add("marketplaceId", this.marketplaceId);
        helper.add("sectionType", this.sectionType);
        helper.add("firmware", this.firmware);
        helper.add("startIndex", this.startIndex);
        helper.add("deviceId", this.deviceId);
        helper.add("pageType", this.pageType);
        helper.add("pageId", this.pageId);
        return helper.toString();
    }


    /**
     * Utility class for building instances of {@link GetCollectionsRequest}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * The number of items requested in the section.
         */
        public String numRequested;
        /**
         * Customer ID of the account.
         */
        public String customerId;
        /**
         * ID of the device type.
         */
        public String deviceTypeId;
        /**
         * Session id of the request.
         */
        public String sessionId;
        /**
         * Version of the request.
         */
        public String version;
        /**
         * Marketplace id in which device is being used.
         */
        public MarketPlace marketplaceId;
        /**
         * The type of section to get.
         */
        public SectionType sectionType;
        /**
         * The firmware of the device.
         */
        public String firmware;
        /**
         * The startIndex of the section.
         */
        public String startIndex;
        /**
         * The device id of the request.
         */
        public String deviceId;
        /**
         * The type of the page.
         */
        public PageType pageType;
        /**
         * The id of the page.
         */
        public String pageId;


        /**
         * Build method for the Builder object class.
         */
        public GetCollectionsRequest build() {
            // Constructs a new instance from the current builder fields on each call. The builder
            // keeps its values afterwards. A null in any of the eight required fields raises
            // NullPointerException here.
            return new GetCollectionsRequest(this);
        }
    }


    /**
     * Parser class for {@link GetCollectionsRequest} objects.
     */
    public static class Parser implements JacksonJsonParser<GetCollectionsRequest> {
        /**
         * Reads a GetCollectionsRequest from one JSON object. The caller must position the parser
         * on the object's START_OBJECT. The loop runs until JsonValidator.isInsideObject rejects a
         * token, and only then is the builder built.
         */
        @Override
        @Nonnull
        public GetCollectionsRequest parse(final JsonParser aJsonParser) throws IOException, JsonParseException, JsonContractException {
            // Verifies the starting token before anything is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, aJsonParser.getCurrentToken(), aJsonParser);
            final GetCollectionsRequest.Builder builder = new Builder();
            
            // Steps to the first token inside the object; for {} nothing is assigned, and build()
            // rejects the request on deviceTypeId.
            JsonToken token = aJsonParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Only FIELD_NAME tokens trigger work; each branch advances onto its value and
                // reads it before the loop fetches the next token.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = aJsonParser.getCurrentName();
                    boolean isParsed = false;
                    // Matching ignores case, so "numrequested" and "NUMREQUESTED" both fill
                    // numRequested; a repeated name leaves the last value in the builder.
                    if ("numRequested".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.numRequested = SimpleParsers.parseString(aJsonParser);
                    } else if ("customerId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.customerId = SimpleParsers.parseString(aJsonParser);
                    } else if ("deviceTypeId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.deviceTypeId = SimpleParsers.parseString(aJsonParser);
                    } else if ("sessionId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.sessionId = SimpleParsers.parseString(aJsonParser);
                    } else if ("version".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.version = SimpleParsers.parseString(aJsonParser);
                    } else if ("marketplaceId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final String marketplaceIdValueAsString = SimpleParsers.parseString(aJsonParser);
                        // The string is mapped through MarketPlace.forValue; if that returns null,
                        // the constructor rejects the request with "Unexpected null field:
                        // marketplaceId".
                        builder.marketplaceId = MarketPlace.forValue(marketplaceIdValueAsString);
                    } else if ("sectionType".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final String sectionTypeValueAsString = SimpleParsers.parseString(aJsonParser);
                        // sectionType follows the same string-to-enum path, via
                        // SectionType.forValue.
                        builder.sectionType = SectionType.forValue(sectionTypeValueAsString);
                    } else if ("firmware".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.firmware = SimpleParsers.parseString(aJsonParser);
                    } else if ("startIndex".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.startIndex = SimpleParsers.parseString(aJsonParser);
                    } else if ("deviceId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.deviceId = SimpleParsers.parseString(aJsonParser);
                    } else if ("pageType".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final String pageTypeValueAsString = SimpleParsers.parseString(aJsonParser);
                        // pageType is mapped the same way, with PageType.forValue.
                        builder.pageType = PageType.forValue(pageTypeValueAsString);
                    } else if ("pageId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.pageId = SimpleParsers.parseString(aJsonParser);
                    }
                    // Unmatched names are skipped with their values rather than rejected, so extra
                    // JSON fields do not cause an error here.
                    if (!isParsed) {
                        // Skip unknown fields.
                        aJsonParser.nextToken();
                        // After nextToken lands on the value, skipChildren moves to the closing
                        // token of an object or array value and leaves a scalar in place. For
                        // {"x":[1,2],"pageId":"p"} it stops on the array's END_ARRAY, and the
                        // following nextToken reaches the pageId name.
                        aJsonParser.skipChildren();
                    }
                }
                // Moves on to the next field name or to the token that ends the loop.
                token = aJsonParser.nextToken();
            }
            // Required fields are enforced only at this point, after the full object has been
            // read, so a missing one shows up as a NullPointerException from the constructor.
            return builder.build();
        }
    }


}
