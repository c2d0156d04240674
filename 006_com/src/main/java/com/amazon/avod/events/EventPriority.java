package com.amazon.avod.events;

/**
 * Processing priority of an event. The {@link EventManager} processes the priorities in the order
 * declared here, and events store the ordinal, so the order must not change.
 */
public enum EventPriority {
    Medium,
    MediumLow,
    Low
}
