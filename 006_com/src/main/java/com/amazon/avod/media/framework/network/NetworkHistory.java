/*
 * Immutable record pairing a network key with its stored average bandwidth in bits per second, as
 * written and read by NetworkHistoryPersistence.
 */
package com.amazon.avod.media.framework.network;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Data structure for historical data related to a network.
 */
public class NetworkHistory {
    private final String mNetworkName;
    private final int mAverageBandwidthBps;

    public NetworkHistory(@Nonnull final String networkName, final int averageBandwidthBps) {
        // A null name is rejected at construction with a NullPointerException.
        mNetworkName = Preconditions.checkNotNull(networkName);
        mAverageBandwidthBps = averageBandwidthBps;
    }

    @Nonnull
    public String getNetworkName() {
        return mNetworkName;
    }

    public int getAverageBandwidthBps() {
        return mAverageBandwidthBps;
    }
}
