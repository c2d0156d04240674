/*
 * Holds the parameters of a browse-page request as an immutable value with six optional text
 * fields and seven required fields, two of which are enums. Instances come only from the nested
 * Builder, whose public fields the private constructor copies: required fields are null-checked
 * and optional ones are wrapped in Guava Optional. The nested Parser walks a JSON object token by
 * token, matches field names without regard to case, and fills a Builder. It calls build once the
 * object ends, so a missing required field surfaces as an exception at that last step. equals,
 * hashCode and toString all cover the same thirteen fields.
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
 * Request for the "getBrowsePage" service method.
 * <p>
 * <em>Note:</em> This class has no default constructor but a {@link Parser} is provided for parsing a JSON representation of an instance.
 */
public class GetBrowsePageRequest {

    /**
     * A filter identifier used to filter the items returned inside the section.
     */
    public final Optional<String> filter;


    /**
     * The device id of the request.
     */
    public final String deviceId;


    /**
     * Marketplace id in which device is being used.
     */
    public final MarketPlace marketplaceId;


    /**
     * Version of the request.
     */
    public final String version;


    /**
     * The startIndex of the section.
     */
    public final Optional<String> startIndex;


    /**
     * The id of the page to populate.
     */
    public final String pageId;


    /**
     * The sort order of the items returned inside the section.
     */
    public final Optional<String> sort;


    /**
     * The firmware of the device.
     */
    public final Optional<String> firmware;


    /**
     * Session id of the request.
     */
    public final String sessionId;


    /**
     * Customer ID of the account.
     */
    public final Optional<String> customerId;


    /**
     * The type of page to get.
     */
    public final PageType pageType;


    /**
     * The number of items requested in the section.
     */
    public final Optional<String> numRequested;


    /**
     * ID of the device type.
     */
    public final String deviceTypeId;


    /**
     * Private constructor.
     */
    private GetBrowsePageRequest(final Builder builder) {
        // Optional fields accept null from the builder and become Optional.absent(), so a field
        // left unset and one explicitly set to null produce equal instances.
        this.filter = Optional.fromNullable(builder.filter);
        // Required fields are checked in the order written here, so when several are missing the
        // NullPointerException names only the first; a builder lacking both deviceId and pageId
        // fails with "Unexpected null field: deviceId".
        this.deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
        this.marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.startIndex = Optional.fromNullable(builder.startIndex);
        this.pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
        this.sort = Optional.fromNullable(builder.sort);
        this.firmware = Optional.fromNullable(builder.firmware);
        this.sessionId = Preconditions.checkNotNull(builder.sessionId, "Unexpected null field: sessionId");
        this.customerId = Optional.fromNullable(builder.customerId);
        // pageType, like marketplaceId, is only checked for null here; any enum value the builder
        // holds is accepted.
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        this.numRequested = Optional.fromNullable(builder.numRequested);
        this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
    }


    /**
     * Two requests are equal only when all thirteen fields match; Optional fields match when both
     * are absent or both hold equal values.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result;
        // The nested blocks below act as one chain of ANDs in field order: each level compares the
        // next field only if every earlier one matched, and the result is then copied outward
        // level by level. If filter and deviceId match but marketplaceId differs,
        // fromMarketplaceId is false and no later field is compared. That false then passes up
        // through fromDeviceId and fromFilter into result.
        if (obj != this) {
            // Not self
            final boolean isInstance = obj instanceof GetBrowsePageRequest;
            if (!isInstance) {
                result = false;
            } else {
                final GetBrowsePageRequest other = (GetBrowsePageRequest) obj;
                
                boolean fromFilter;
                final boolean filterEquals = Objects.equal(this.filter, other.filter);
                if (!filterEquals) {
                    fromFilter = false;
                } else {
                    boolean fromDeviceId;
                    final boolean deviceIdEquals = Objects.equal(this.deviceId, other.deviceId);
                    if (!deviceIdEquals) {
                        fromDeviceId = false;
                    } else {
                        boolean fromMarketplaceId;
                        final boolean marketplaceIdEquals = Objects.equal(this.marketplaceId, other.marketplaceId);
                        if (!marketplaceIdEquals) {
                            fromMarketplaceId = false;
                        } else {
                            boolean fromVersion;
                            final boolean versionEquals = Objects.equal(this.version, other.version);
                            if (!versionEquals) {
                                fromVersion = false;
                            } else {
                                boolean fromStartIndex;
                                final boolean startIndexEquals = Objects.equal(this.startIndex, other.startIndex);
                                if (!startIndexEquals) {
                                    fromStartIndex = false;
                                } else {
                                    boolean fromPageId;
                                    final boolean pageIdEquals = Objects.equal(this.pageId, other.pageId);
                                    if (!pageIdEquals) {
                                        fromPageId = false;
                                    } else {
                                        boolean fromSort;
                                        final boolean sortEquals = Objects.equal(this.sort, other.sort);
                                        if (!sortEquals) {
                                            fromSort = false;
                                        } else {
                                            boolean fromFirmware;
                                            final boolean firmwareEquals = Objects.equal(this.firmware, other.firmware);
                                            if (!firmwareEquals) {
                                                fromFirmware = false;
                                            } else {
                                                boolean fromSessionId;
                                                final boolean sessionIdEquals = Objects.equal(this.sessionId, other.sessionId);
                                                if (!sessionIdEquals) {
                                                    fromSessionId = false;
                                                } else {
                                                    boolean fromCustomerId;
                                                    final boolean customerIdEquals = Objects.equal(this.customerId, other.customerId);
                                                    if (!customerIdEquals) {
                                                        fromCustomerId = false;
                                                    } else {
                                                        boolean fromPageType;
                                                        final boolean pageTypeEquals = Objects.equal(this.pageType, other.pageType);
                                                        if (!pageTypeEquals) {
                                                            fromPageType = false;
                                                        } else {
                                                            boolean fromNumRequested;
                                                            final boolean numRequestedEquals = Objects.equal(this.numRequested, other.numRequested);
                                                            if (!numRequestedEquals) {
                                                                fromNumRequested = false;
                                                            } else {
                                                                // The innermost level compares the last field,
                                                                // deviceTypeId, directly; its result becomes the
                                                                // answer only when all twelve earlier fields
                                                                // matched.
                                                                fromNumRequested = Objects.equal(this.deviceTypeId, other.deviceTypeId);
                                                            }
                                                            fromPageType = fromNumRequested;
                                                        }
                                                        fromCustomerId = fromPageType;
                                                    }
                                                    fromSessionId = fromCustomerId;
                                                }
                                                fromFirmware = fromSessionId;
                                            }
                                            fromSort = fromFirmware;
                                        }
                                        fromPageId = fromSort;
                                    }
                                    fromStartIndex = fromPageId;
                                }
                                fromVersion = fromStartIndex;
                            }
                            fromMarketplaceId = fromVersion;
                        }
                        fromDeviceId = fromMarketplaceId;
                    }
                    fromFilter = fromDeviceId;
                }
                result = fromFilter;
            }
        } else {
            // The same reference counts as equal without comparing any field.
            result = true;
        }
        return result;
    }


    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal requests always get equal
        // hash codes; a field added to one of the two methods must be added to the other to keep
        // that true.
        return Objects.hashCode(this.filter, this.deviceId, this.marketplaceId, this.version,
                this.startIndex, this.pageId, this.sort, this.firmware, this.sessionId, this.customerId,
                this.pageType, this.numRequested, this.deviceTypeId);
    }


    @Override
    public String toString() {
        // Optional fields are added as Optional objects, so the output shows whether each is
        // absent or present rather than a bare value or null.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("filter", this.filter);
        helper.add("deviceId", this.deviceId);
        helper.add("marketplaceId", this.marketplaceId);
        helper.add("version", this.version);
        helper.add("startIndex", this.startIndex);
        helper.add("pageId", this.pageId);
        helper.add("sort", this.sort);
        helper.add("firmware", this.firmware);
        helper.add("sessionId", this.sessionId);
        helper.add("customerId", this.customerId);
        helper.add("pageType", this.pageType);
        helper.add("numRequested", this.numRequested);
        helper.add("deviceTypeId", this.deviceTypeId);
        return helper.toString();
    }


    /**
     * Utility class for building instances of {@link GetBrowsePageRequest}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        /**
         * A filter identifier used to filter the items returned inside the section.
         */
        public String filter;
        /**
         * The device id of the request.
         */
        public String deviceId;
        /**
         * Marketplace id in which device is being used.
         */
        public MarketPlace marketplaceId;
        /**
         * Version of the request.
         */
        public String version;
        /**
         * The startIndex of the section.
         */
        public String startIndex;
        /**
         * The id of the page to populate.
         */
        public String pageId;
        /**
         * The sort order of the items returned inside the section.
         */
        public String sort;
        /**
         * The firmware of the device.
         */
        public String firmware;
        /**
         * Session id of the request.
         */
        public String sessionId;
        /**
         * Customer ID of the account.
         */
        public String customerId;
        /**
         * The type of page to get.
         */
        public PageType pageType;
        /**
         * The number of items requested in the section.
         */
        public String numRequested;
        /**
         * ID of the device type.
         */
        public String deviceTypeId;


        /**
         * Build method for the Builder object class.
         */
        public GetBrowsePageRequest build() {
            // Each call builds a fresh instance from the builder's current field values. The
            // builder is not cleared, so it can be changed and built again. build throws
            // NullPointerException if any of the seven required fields is still null.
            return new GetBrowsePageRequest(this);
        }
    }


    /**
     * Parser class for {@link GetBrowsePageRequest} objects.
     */
    public static class Parser implements JacksonJsonParser<GetBrowsePageRequest> {
        /**
         * Reads one JSON object into a request. The parser must already be positioned on the
         * object's START_OBJECT token. On return it is left on the token that
         * JsonValidator.isInsideObject rejected.
         */
        @Override
        @Nonnull
        public GetBrowsePageRequest parse(final JsonParser aJsonParser) throws IOException, JsonParseException, JsonContractException {
            // Checks the starting-token precondition before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, aJsonParser.getCurrentToken(), aJsonParser);
            final GetBrowsePageRequest.Builder builder = new Builder();
            
            // Advances past START_OBJECT; for an empty object no field is ever assigned, so
            // build() at the end rejects it on deviceId.
            JsonToken token = aJsonParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Only field names trigger work; each branch below moves onto its value and reads
                // it, so the nextToken at the bottom of the loop moves on from that value.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = aJsonParser.getCurrentName();
                    boolean isParsed = false;
                    // Names are matched ignoring case, so "FILTER" or "Filter" fill the same
                    // field; if a name repeats, the later value overwrites the earlier one in the
                    // builder.
                    if ("filter".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        // Moves from the field name to its value token, which parseString then
                        // reads from the current position.
                        aJsonParser.nextToken();
                        builder.filter = SimpleParsers.parseString(aJsonParser);
                    } else if ("deviceId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.deviceId = SimpleParsers.parseString(aJsonParser);
                    } else if ("marketplaceId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final String marketplaceIdValueAsString = SimpleParsers.parseString(aJsonParser);
                        // The text is converted through MarketPlace.forValue; if that yields null,
                        // the constructor rejects the request with "Unexpected null field:
                        // marketplaceId".
                        builder.marketplaceId = MarketPlace.forValue(marketplaceIdValueAsString);
                    } else if ("version".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.version = SimpleParsers.parseString(aJsonParser);
                    } else if ("startIndex".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.startIndex = SimpleParsers.parseString(aJsonParser);
                    } else if ("pageId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.pageId = SimpleParsers.parseString(aJsonParser);
                    } else if ("sort".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.sort = SimpleParsers.parseString(aJsonParser);
                    } else if ("firmware".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.firmware = SimpleParsers.parseString(aJsonParser);
                    } else if ("sessionId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.sessionId = SimpleParsers.parseString(aJsonParser);
                    } else if ("customerId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.customerId = SimpleParsers.parseString(aJsonParser);
                    } else if ("pageType".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        final String pageTypeValueAsString = SimpleParsers.parseString(aJsonParser);
                        // Same string-to-enum path as marketplaceId, here through
                        // PageType.forValue.
                        builder.pageType = PageType.forValue(pageTypeValueAsString);
                    } else if ("numRequested".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.numRequested = SimpleParsers.parseString(aJsonParser);
                    } else if ("deviceTypeId".equalsIgnoreCase(fieldName)) {
                        isParsed = true;
                        aJsonParser.nextToken();
                        builder.deviceTypeId = SimpleParsers.parseString(aJsonParser);
                    }
                    // A field name not matched above is skipped together with its value instead of
                    // causing an error.
                    if (!isParsed) {
                        // Skip unknown fields.
                        aJsonParser.nextToken();
                        // nextToken moves onto the value; skipChildren then jumps to the matching
                        // end token when that value is an object or array, and does nothing for a
                        // scalar. For {"extra":{"a":1},"pageId":"p"} the current token becomes the
                        // inner END_OBJECT, and the loop's nextToken reaches the pageId name.
                        aJsonParser.skipChildren();
                    }
                }
                // Advances past the value just handled, to the next field name or to the token
                // that ends the loop.
                token = aJsonParser.nextToken();
            }
            // Required fields are validated only here, after the whole object is read, so a
            // missing one is reported as a NullPointerException from the constructor rather than
            // during token reading.
            return builder.build();
        }
    }


}
