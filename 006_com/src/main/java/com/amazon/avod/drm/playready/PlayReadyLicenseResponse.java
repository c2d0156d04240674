package com.amazon.avod.drm.playready;

import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the decoded licensing-server SOAP response together with PlayReady errors keyed by ASIN.
 * Instances are created only through Builder.
 */
public class PlayReadyLicenseResponse {
    /** Decoded SOAP response. */
    private final String mSoapResponse;

    /** PlayReady errors, keyed by ASIN. */
    private final Map<String, PlayReadyError> mErrorMap;

    /**
     * Private constructor that is exclusively accessible via the Builder.
     *
     * @param encodedResponse Base64-encoded SOAP response; can be null, in which case the response only carries the
     * error map.
     * @param errorMap PlayReady errors, keyed by ASIN.
     */
    private PlayReadyLicenseResponse(@Nullable final String encodedResponse,
            @Nonnull final Map<String, PlayReadyError> errorMap) {
        try {
            // new String(byte[]) uses the platform default charset. A response that isn't valid
            // Base64 makes the constructor, and so build(), throw RuntimeException.
            mSoapResponse = (encodedResponse == null) ? null : new String(Base64.decode(encodedResponse));
            mErrorMap = errorMap;
        } catch (IOException e) {
            DLog.exception(e, "Base64-decoding licensing server response");
            throw new RuntimeException("Base64-decoding licensing server response", e);
        }
    }

    public String getResponseString() {
        return mSoapResponse;
    }

    public Map<String, PlayReadyError> getErrorMap() {
        return mErrorMap;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Returns null when the response was built without a SOAP response.
        return mSoapResponse;
    }

    /**
     * Creates a new builder.
     *
     * @return A new builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builder class for {@link PlayReadyLicenseResponse}. */
    public static final class Builder {
        /** Base64-encoded SOAP response. */
        private String mSoapResponse = null;

        /** PlayReady errors, keyed by ASIN. */
        private Map<String, PlayReadyError> mErrorMap = Maps.newHashMap();

        /** Constructor. */
        private Builder() { }

        /** Sets the SOAP response. */
        public Builder setResponseString(final String soapResponse) {
            mSoapResponse = soapResponse;
            return this;
        }

        /**
         * Adds the specified ASIN:Error pair to the error map. Skips the operation if the ASIN already has an error
         * in the map.
         */
        public Builder addToErrorMap(final String asin, final PlayReadyError error) {
            // The first error recorded for an ASIN wins, and later ones are ignored.
            if (mErrorMap.get(asin) == null) {
                mErrorMap.put(asin, error);
            }
            return this;
        }

        public String getResponseString() {
            return mSoapResponse;
        }

        /** Builds the {@link PlayReadyLicenseResponse} object. */
        public PlayReadyLicenseResponse build() {
            // The builder's own map is handed over, not copied, so errors added to this builder
            // after build() also show up in responses already built.
            return new PlayReadyLicenseResponse(mSoapResponse, mErrorMap);
        }
    }
}
