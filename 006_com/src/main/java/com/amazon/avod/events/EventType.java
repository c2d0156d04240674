package com.amazon.avod.events;

/**
 * The kinds of events the {@link EventManager} stores and processes. Each type is handled by the
 * {@link EventModelFactory} registered for it. The name of the constant is what is stored in the
 * database, so constants must not be renamed.
 */
public enum EventType {
    /** A playback position to report. */
    BOOKMARK,
    /** A single clickstream event, waiting to be put into a batch. */
    CLSM,
    /** A batch of clickstream events to report. */
    CLSM_BATCH,
    /** A licence release or consumption to report. */
    Licensing,
    /** QoS metrics to report. */
    QOS,
    /** An event of a type that is no longer supported; it is discarded. */
    DEPRECATED
}
