package com.amazon.avod.clickstream.logger;

import com.amazon.avod.clickstream.api.ClickstreamData;

import javax.annotation.Nonnull;

/**
 * Interface for reporting Clickstream Events
 */
public interface ClickstreamLogger {

    /**
     * Reports a clickstream event to be batched and sent at a later point in time.
     *
     * @param clickstreamData Event to report.
     */
    void report(@Nonnull final ClickstreamData clickstreamData);
}
