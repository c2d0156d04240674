package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Text written into the plugins' logs.
 */
public final class PluginLogConstants {
    /**
     * Log text of each load source.
     */
    public static final ImmutableMap<Source, String> SOURCE_MAP = ImmutableMap.of(
            Source.UNKNOWN, "Unknown",
            Source.DISK, "Disk",
            Source.NETWORK, "Network");

    /**
     * Reasons a plugin's download ended without a usable file.
     */
    public enum DownloadError {
        NULL_URL("NullUrl"),
        EMPTY_URL("EmptyUrl"),
        NULL_FILE("NullFile"),
        INVALID_FILE("InvalidFile"),
        NO_DATA_CONNECTION("NoDataConnection");

        private final String mError;

        DownloadError(@Nonnull final String error) {
            mError = error;
        }

        /**
         * @return the log text of this error.
         */
        @Nonnull
        public String getError() {
            return mError;
        }
    }

    private PluginLogConstants() {
    }
}
