package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

import java.util.UUID;

/**
 * Base of a callback service. A {@link WPServer} serves it under a service id of its own; once the
 * server runs, {@link #getRegisteredCallback()} tells others where to call it.
 */
public abstract class DefaultCallback implements WPProcessor {
    private final Description description;
    private volatile DeviceCallback registeredCallback;

    protected DefaultCallback() {
        description = new Description();
        description.setSid("cb." + UUID.randomUUID());
        description.setAccessLevel(AccessLevel.ALL.getValue());
        description.setVersion((short) 1);
    }

    @Override
    public Description getDescription() {
        return description;
    }

    /**
     * @return where the callback is served, or null while its server does not run
     */
    public DeviceCallback getRegisteredCallback() {
        return registeredCallback;
    }

    void setRegisteredCallback(DeviceCallback callback) {
        this.registeredCallback = callback;
    }
}
