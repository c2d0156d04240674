package com.amazon.avod.content.smoothstream.manifest;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The type of a stream in a smooth streaming manifest, as its StreamIndex "Type" attribute names it.
 */
public enum SmoothStreamingStreamType {
    VIDEO("video"),
    AUDIO("audio"),
    TEXT("text");

    private final String mManifestName;

    SmoothStreamingStreamType(@Nonnull final String manifestName) {
        mManifestName = manifestName;
    }

    /**
     * @param manifestName The Type attribute of a StreamIndex, in any case.
     * @return The matching stream type.
     * @throws IllegalArgumentException if the name is no known stream type.
     */
    @Nonnull
    public static SmoothStreamingStreamType fromString(@Nonnull final String manifestName) {
        Preconditions.checkNotNull(manifestName, "manifestName");
        for (final SmoothStreamingStreamType type : values()) {
            if (type.mManifestName.equalsIgnoreCase(manifestName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown stream type: " + manifestName);
    }
}
