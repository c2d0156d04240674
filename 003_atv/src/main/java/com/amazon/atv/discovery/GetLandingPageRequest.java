/*
 * Holds the parameters of a landing-page request and reads them from a JSON object through the
 * nested Parser, which fills a mutable Builder and then calls build. The private constructor
 * requires pageType, pageId, sessionId, marketplaceId, deviceTypeId, version and deviceId,
 * throwing NullPointerException that names the first one missing, and wraps customerId and
 * firmware in Optional. equals, hashCode and toString all cover the same nine fields. Parser skips
 * any JSON field it does not recognise.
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
 * The service request payload for GetLandingPage call.
 */
public class GetLandingPageRequest {
    @Nonnull
    public final PageType pageType;
    /**
     * The customer ID
     */
    public final Optional<String> customerId;
    /**
     * Device firmware
     */
    public final Optional<String> firmware;
    @Nonnull
    public final String pageId;
    @Nonnull
    public final String sessionId;
    /**
     * The marketplace ID
     */
    @Nonnull
    public final MarketPlace marketplaceId;
    @Nonnull
    public final String deviceTypeId;
    @Nonnull
    public final String version;
    /**
     * The device ID
     */
    @Nonnull
    public final String deviceId;

    /**
     * Checks run in declaration order starting with pageType, so when several fields are missing
     * only the first is reported, for example "Unexpected null field: pageType". A null customerId
     * or firmware becomes Optional.absent().
     */
    private GetLandingPageRequest(final Builder builder) {
        pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        customerId = Optional.fromNullable(builder.customerId);
        firmware = Optional.fromNullable(builder.firmware);
        pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
        sessionId = Preconditions.checkNotNull(builder.sessionId, "Unexpected null field: sessionId");
        marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
        deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: deviceId");
    }

    /**
     * Equal only when all nine fields match; two absent Optionals count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetLandingPageRequest)) {
            return false;
        } else {
            final GetLandingPageRequest other = (GetLandingPageRequest) obj;
            return Objects.equal(pageType, other.pageType)
                    && Objects.equal(customerId, other.customerId)
                    && Objects.equal(firmware, other.firmware)
                    && Objects.equal(pageId, other.pageId)
                    && Objects.equal(sessionId, other.sessionId)
                    && Objects.equal(marketplaceId, other.marketplaceId)
                    && Objects.equal(deviceTypeId, other.deviceTypeId)
                    && Objects.equal(version, other.version)
                    && Objects.equal(deviceId, other.deviceId);
        }
    }

    /**
     * Uses exactly the fields compared in equals, so equal requests hash alike; keep the two lists
     * in step.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                pageType,
                customerId,
                firmware,
                pageId,
                sessionId,
                marketplaceId,
                deviceTypeId,
                version,
                deviceId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pageType", pageType)
                .add("customerId", customerId)
                .add("firmware", firmware)
                .add("pageId", pageId)
                .add("sessionId", sessionId)
                .add("marketplaceId", marketplaceId)
                .add("deviceTypeId", deviceTypeId)
                .add("version", version)
                .add("deviceId", deviceId)
                .toString();
    }

    /**
     * Public mutable fields that start null. Each build call makes a new request from the current
     * values, and a Builder is not meant for use from several threads at once.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public PageType pageType;
        public String customerId;
        public String firmware;
        public String pageId;
        public String sessionId;
        public MarketPlace marketplaceId;
        public String deviceTypeId;
        public String version;
        public String deviceId;

        public GetLandingPageRequest build() {
            return new GetLandingPageRequest(this);
        }
    }


    /**
     * Parse a {@link GetLandingPageRequest} from a stream Jackson.
     */
    public static class Parser implements JacksonJsonParser<GetLandingPageRequest> {
        /**
         * Requires the parser to be positioned on START_OBJECT; checkEqual rejects any other token
         * before anything is read.
         */
        @Override
        @Nonnull
        public GetLandingPageRequest parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();
            JsonToken event = jp.nextToken();
            while (JsonValidator.isInsideObject(event)) {
                // Only field names drive the parse, and each value is consumed by the branch that
                // matched its name. Names match ignoring case, so "SessionID" fills sessionId, and
                // a field repeated in the JSON keeps its last value.
                if (event == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    boolean used = false;
                    if ("pageType".equalsIgnoreCase(fieldName)) {
                        used = true;
                        // Steps from the field name onto its value before reading it.
                        jp.nextToken();
                        builder.pageType =
                                PageType.forValue(SimpleParsers.parseString(jp));
                    } else if ("customerId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.customerId =
                                SimpleParsers.parseString(jp);
                    } else if ("firmware".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.firmware =
                                SimpleParsers.parseString(jp);
                    } else if ("pageId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.pageId =
                                SimpleParsers.parseString(jp);
                    } else if ("sessionId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.sessionId =
                                SimpleParsers.parseString(jp);
                    } else if ("marketplaceId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        // The text is turned into a MarketPlace by forValue; how unrecognised text
                        // is handled is decided by MarketPlace.
                        builder.marketplaceId =
                                MarketPlace.forValue(SimpleParsers.parseString(jp));
                    } else if ("deviceTypeId".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        builder.deviceTypeId =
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
                    }

                    // For an unknown field, moves onto the value and lets skipChildren jump over
                    // any nested object or array, so nested names cannot fill fields of this
                    // request.
                    if (!used) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                // Advances to the next field name, or to the token that ends the loop.
                event = jp.nextToken();
            }

            // Missing required fields are still null here, so build throws instead of returning an
            // incomplete request.
            return builder.build();
        }
    }
}
