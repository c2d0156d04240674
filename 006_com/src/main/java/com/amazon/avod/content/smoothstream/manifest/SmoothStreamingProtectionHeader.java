package com.amazon.avod.content.smoothstream.manifest;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The protection header of an encrypted smooth streaming manifest: the DRM system's data that a
 * license request is built from.
 */
@Immutable
public class SmoothStreamingProtectionHeader {
    private final String mSystemId;
    private final String mBase64EncodedData;

    /**
     * @param systemId The DRM system's id from the manifest, may be null.
     * @param base64EncodedData The header data, base64 encoded as the manifest carries it.
     */
    public SmoothStreamingProtectionHeader(@Nullable final String systemId, @Nonnull final String base64EncodedData) {
        mSystemId = systemId;
        mBase64EncodedData = Preconditions.checkNotNull(base64EncodedData, "base64EncodedData");
    }

    @Nullable
    public String getSystemId() {
        return mSystemId;
    }

    @Nonnull
    public String getBase64EncodedData() {
        return mBase64EncodedData;
    }
}
