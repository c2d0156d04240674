package com.amazon.avod.config;

/**
 * Interface for accessing dynamic configuration parameters related to clickstream event
 * logging/batching/sending behavior.
 * 
 */
public interface ClickstreamConfig {
    /**
     * Clickstream Events should only be created if this returns true.
     */
    boolean isEnabled();

    /**
     * Indicates whether clickstream logging is enabled while offline.
     */
    boolean isEnabledOffline();

    /**
     * Indicates whether or not the legacy clickstream API should
     * be used for batches of events.
     */
    boolean useLegacyApi();

    /**
     * Maximum number of events per batch.
     */
    int getMaxBatchSize();

    /**
     * Maximum acceptable age of a batch of events.
     */
    long getMaxBatchAgeMillis();

    /**
     * Any events older than this age should be discarded.
     */
    long getEventExpiryAgeMillis();

    /**
     * Maximum number of retries.
     */
    int getMaxRetries();

    /**
     * Maximum acceptable age for synthetic back presses to be generated when moving from activity
     * to activity.
     * 
     * @return Maximum back press age, in milliseconds.
     */
    long getBackButtonMaxAgeMillis();

    /**
     * The percentage (1-100) of how big the middle of the screen is considered to be, when doing
     * IMDb impression tracking.
     * 
     * @return The percentage of screen required to be visible as a percentage (1-100)
     */
    int getIMDbMidScreenImpressionZonePercentage();

    /**
     * The percentage (1-100) of the tile that is required to be visible to meet the impression
     * trigger.
     */
    int getImpressionRequiredVisible();

}
