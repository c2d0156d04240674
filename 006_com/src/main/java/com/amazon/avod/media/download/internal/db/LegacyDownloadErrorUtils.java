package com.amazon.avod.media.download.internal.db;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.content.ContentException.ContentError;
import com.google.common.base.MoreObjects;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import javax.annotation.Nonnull;

/**
 * Defines a mapping between {@link ContentError}s and legacy download error names.
 */
@Deprecated
class LegacyDownloadErrorUtils {
    private static final String DEFAULT_LEGACY_NAME = "unknown_error";
    /**
     * A BiMap rejects a second key with the same value, so each legacy name must belong to exactly
     * one ContentError. That uniqueness is what lets fromLegacyName look names up through
     * inverse().
     */
    private static final BiMap<ContentError, String> LEGACY_NAMES_MAP = HashBiMap.create();

    static {
        LEGACY_NAMES_MAP.put(ContentError.CDN_ERROR, "cdn_download_error");
        LEGACY_NAMES_MAP.put(ContentError.NETWORK_ERROR, "network_error");
        LEGACY_NAMES_MAP.put(ContentError.SERVICE_ERROR, "service_error");
        LEGACY_NAMES_MAP.put(ContentError.DISK_ERROR, "disk_error");
        LEGACY_NAMES_MAP.put(ContentError.DISK_FULL, "disk_full");
        LEGACY_NAMES_MAP.put(ContentError.FILE_MISSING, "file_missing");
        LEGACY_NAMES_MAP.put(ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR, "data_connection_unavailable");
        LEGACY_NAMES_MAP.put(ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS, "CDP.Playback.NoAvailableDownloads");
        LEGACY_NAMES_MAP.put(ContentError.NO_AVAILABLE_ONLINE_STREAMS, "CDP.Playback.NoAvailableStreams");
        LEGACY_NAMES_MAP.put(ContentError.INVALID_GEO_IP, "CDP.Authorization.InvalidGeoIP");
        LEGACY_NAMES_MAP.put(ContentError.TEMPORARILY_UNAVAILABLE, "CDP.Playback.TemporarilyUnavailable");
    }

    /**
     * Returns the legacy name for the download error, or {@code "unknown_error"} if the error has no
     * legacy name.
     */
    public @Nonnull String getLegacyName(final @Nonnull ContentError errorCode) {
        checkNotNull(errorCode);
        // Any error not put in the map, including UNKNOWN_ERROR itself, yields "unknown_error".
        return MoreObjects.firstNonNull(LEGACY_NAMES_MAP.get(errorCode), DEFAULT_LEGACY_NAME);
    }

    /**
     * Determines the matching {@link ContentError} for the passed in legacy error name. If no legacy error
     * name is known by the application, this returns {@link ContentError#UNKNOWN_ERROR}.
     */
    @SuppressWarnings("ConstantConditions")
    public @Nonnull ContentError fromLegacyName(final @Nonnull String legacyName) {
        checkNotNull(legacyName);
        // Matching is exact and case-sensitive. "unknown_error" is not a value in the map, so it
        // comes back as UNKNOWN_ERROR, and mapped errors round-trip both ways.
        return MoreObjects.firstNonNull(LEGACY_NAMES_MAP.inverse().get(legacyName), ContentError.UNKNOWN_ERROR);
    }
}
