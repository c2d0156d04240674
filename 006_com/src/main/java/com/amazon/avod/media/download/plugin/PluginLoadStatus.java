package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;

/**
 * Load and availability status of a content fetcher plugin.
 */
public interface PluginLoadStatus {
    /**
     * Whether the plugin's content exists for the title.
     */
    enum Availability {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE
    }

    /**
     * Load status of the plugin: UNKNOWN, then LOADING, then LOADED, ERRORED or CANCELLED.
     */
    enum Status {
        UNKNOWN,
        LOADING,
        LOADED,
        ERRORED,
        CANCELLED;

        /**
         * @return whether the status is one a plugin ends in (LOADED, ERRORED or CANCELLED).
         */
        public static boolean isCompletionStatus(final Status status) {
            return status == LOADED || status == ERRORED || status == CANCELLED;
        }
    }

    /**
     * Where the plugin's content was loaded from.
     */
    enum Source {
        UNKNOWN,
        DISK,
        NETWORK
    }

    /**
     * Why a plugin was cancelled.
     */
    enum CancellationReason {
        /** The user turned the plugin's content off. */
        DISABLED_BY_USER,
        /** The title has no such content. */
        CONTENT_UNAVAILABLE,
        /** The server config turned the plugin off. */
        DISABLED_FROM_SERVER,
        /** The plugin does not apply to the title, e.g. a trailer. */
        NOT_APPLICABLE,
        /** There was no data connection to fetch the content. */
        NO_DATA_CONNECTION
    }

    Availability getAvailability();

    Status getStatus();

    Source getSource();

    /**
     * @return the error type of an errored plugin, otherwise null.
     */
    PluginErrorType getErrorType();

    /**
     * @return the reason a plugin was cancelled, otherwise null.
     */
    CancellationReason getCancellationReason();
}
