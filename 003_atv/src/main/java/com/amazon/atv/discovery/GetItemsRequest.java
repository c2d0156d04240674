/*
 * Holds the parameters of a request for items on a page and reads them from a JSON object through
 * the nested Parser. Parser walks the object token by token and fills a mutable Builder with each
 * field it recognises. It skips the value of any other field, then calls build, whose private
 * constructor turns the Builder into an immutable instance. Eight fields are required, and build
 * throws NullPointerException when one is unset, while customerId, firmware, numRequested and
 * startIndex are wrapped in Optional and may be missing. equals, hashCode and toString all cover
 * the same twelve fields.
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

public class GetItemsRequest {
    @Nonnull
    public final String deviceTypeId;
    @Nonnull
    public final PageType pageType;
    @Nonnull
    public final String pageId;
    /**
     * The customer ID
     */
    public final Optional<String> customerId;
    @Nonnull
    public final String sessionId;
    /**
     * Device firmware
     */
    public final Optional<String> firmware;
    /**
     * The marketplace ID
     */
    @Nonnull
    public final MarketPlace marketplaceId;
    /**
     * Kept as the raw JSON string; this class does no numeric conversion or range check on it.
     */
    public final Optional<String> numRequested;
    @Nonnull
    public final String version;
    /**
     * The device ID
     */
    @Nonnull
    public final String deviceId;
    /**
     * Also kept as text, with no numeric conversion or range check done here.
     */
    public final Optional<String> startIndex;
    @Nonnull
    public final SectionType sectionType;

    /**
     * Reads each Builder field once; required fields go through checkNotNull, which throws
     * NullPointerException naming the field, so a Builder without sessionId fails with "Unexpected
     * null field: sessionId". Optional fields become Optional.absent() when null. The checks run
     * in declaration order, so when several fields are missing only the first, deviceTypeId if it
     * is one of them, is reported.
     */
    private GetItemsRequest(final Builder builder) {
        deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
        pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
        customerId = Optional.fromNullable(builder.customerId);
        sessionId = Preconditions.checkNotNull(builder.sessionId, "Unexpected null field: sessionId");
        firmware = Optional.fromNullable(builder.firmware);
        marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        numRequested = Optional.fromNullable(builder.numRequested);
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
        startIndex = Optional.fromNullable(builder.startIndex);
        sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
    }

    /**
     * Two requests are equal only when all twelve fields match; Optional fields compare by
     * presence and contained value, so two absent firmware values count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetItemsRequest)) {
            return false;
        } else {
            final GetItemsRequest other = (GetItemsRequest) obj;
            return Objects.equal(deviceTypeId, other.deviceTypeId)
                    && Objects.equal(pageType, other.pageType)
                    && Objects.equal(pageId, other.pageId)
                    && Objects.equal(customerId, other.customerId)
                    && Objects.equal(sessionId, other.sessionId)
                    && Objects.equal(firmware, other.firmware)
                    && Objects.equal(marketplaceId, other.marketplaceId)
                    && Objects.equal(numRequested, other.numRequested)
                    && Objects.equal(version, other.version)
                    && Objects.equal(deviceId, other.deviceId)
                    && Objects.equal(startIndex, other.startIndex)
                    && Objects.equal(sectionType, other.sectionType);
        }
    }

    /**
     * Hashes exactly the fields that equals compares, so equal requests get equal hash codes; a
     * field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                deviceTypeId,
                pageType,
                pageId,
                customerId,
                sessionId,
                firmware,
                marketplaceId,
                numRequested,
                version,
                deviceId,
                startIndex,
                sectionType);
    }

    /**
     * Optional fields print through the Optional's own text, so an absent value still appears in
     * the output rather than being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceTypeId", deviceTypeId)
                .add("pageType", pageType)
                .add("pageId", pageId)
                .add("customerId", customerId)
                .add("sessionId", sessionId)
                .add("firmware", firmware)
                .add("marketplaceId", marketplaceId)
                .add("numRequested", numRequested)
                .add("version", version)
                .add("deviceId", deviceId)
                .add("startIndex", startIndex)
                .add("sectionType", sectionType)
                .toString();
    }

    /**
     * Mutable holder filled field by field, mainly by Parser; every field starts null. build can
     * be called repeatedly, each call producing a new request from the values held at that moment.
     * Sharing one Builder between threads needs outside locking.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public String deviceTypeId;
        public PageType pageType;
        public String pageId;
        public String customerId;
        public String sessionId;
        public String firmware;
        public MarketPlace marketplaceId;
        public String numRequested;
        public String version;
        public String deviceId;
        public String startIndex;
        public SectionType sectionType;

        public GetItemsRequest build() {
            return new GetItemsRequest(this);
        }
    }


    /**
     * Parse a {@link GetItemsRequest} from a stream Jackson.
     */
    public static class Parser implements JacksonJsonParser<GetItemsRequest> {
        /**
         * Precondition: the parser must already sit on the object's START_OBJECT token, otherwise
         * checkEqual rejects it. The first nextToken moves inside the object, and the loop then
         * runs for each token that isInsideObject still accepts.
         */
        @Override
        @Nonnull
        public GetItemsRequest parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();
            JsonToken event = jp.nextToken();
            while (JsonValidator.isInsideObject(event)) {
                // Only FIELD_NAME tokens are acted on. Names match ignoring case, so "PAGEID" and
                // "pageid" both fill pageId, and a field repeated in the JSON overwrites the
                // earlier value.
                if (event == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    boolean used = false;
                    if ("deviceTypeId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        // Advances from the field name onto its value, which is the token
                        // parseString reads.
                        jp.nextToken();
                        builder.deviceTypeId =
                                SimpleParsers.parseString(jp);
                    } else if ("pageType".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        // The string is mapped to a PageType by forValue; what happens with
                        // unrecognised text is decided by PageType.
                        builder.pageType =
                                PageType.forValue(SimpleParsers.parseString(jp));
                    } else if ("pageId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.pageId =
                                SimpleParsers.parseString(jp);
                    } else if ("customerId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.customerId =
                                SimpleParsers.parseString(jp);
                    } else if ("sessionId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.sessionId =
                                SimpleParsers.parseString(jp);
                    } else if ("firmware".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.firmware =
                                SimpleParsers.parseString(jp);
                    } else if ("marketplaceId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.marketplaceId =
                                MarketPlace.forValue(SimpleParsers.parseString(jp));
                    } else if ("numRequested".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.numRequested =
                                SimpleParsers.parseString(jp);
                    } else if ("version".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.version =
                                SimpleParsers.parseString(jp);
                    } else if ("deviceId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.deviceId =
                                SimpleParsers.parseString(jp);
                    } else if ("startIndex".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.startIndex =
                                SimpleParsers.parseString(jp);
                    } else if ("sectionType".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.sectionType =
                                SectionType.forValue(SimpleParsers.parseString(jp));
                    }

                    // For an unknown field, nextToken moves onto its value and skipChildren jumps
                    // past a nested object or array, so its inner field names are not read as
                    // fields of this request. For a scalar value skipChildren leaves the token in
                    // place.
                    if (!used) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                // Moves past the value just consumed, or past the closing token of a skipped
                // container, to the next field name or to the token that ends the loop.
                event = jp.nextToken();
            }

            // Fields absent from the JSON are still null in the Builder, so a missing required
            // field such as version makes this call throw NullPointerException instead of
            // returning a partial request.
            return builder.build();
        }
    }
}
