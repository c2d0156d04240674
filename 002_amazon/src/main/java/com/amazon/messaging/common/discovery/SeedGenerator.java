package com.amazon.messaging.common.discovery;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Source of remote device details, queried once per start(); results from all generators are
 * merged.
 */
public interface SeedGenerator {

    /**
     * Generates a set of <tt>RemoteDeviceDetails</tt>.
     * @return a collection of <tt>RemoteDeviceDetails</tt> instances, possibly empty.
     */
    @Nonnull
    public Set<RemoteDeviceDetails> generate();
}
