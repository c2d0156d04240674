package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * State of the CPU-affinity commands, which need only the common helpers.
 */
@ThreadSafe
public final class CPUSharedState extends BaseSharedState<Affinity.CPUAffinity> {

    CPUSharedState(@Nonnull final Dispatcher dispatcher, @Nonnull final BoltConfig config) {
        super(dispatcher, config);
    }
}
