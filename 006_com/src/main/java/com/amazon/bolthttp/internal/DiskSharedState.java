package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * State of the disk-affinity commands, which need only the common helpers.
 */
@ThreadSafe
public final class DiskSharedState extends BaseSharedState<Affinity.DiskAffinity> {

    DiskSharedState(@Nonnull final Dispatcher dispatcher, @Nonnull final BoltConfig config) {
        super(dispatcher, config);
    }
}
