package com.amazon.avod.media.framework.network;

import javax.annotation.Nullable;

/**
 * Interface for managing persisting and retrieving information about prior network sessions.
 */
public interface NetworkHistoryManager {
    /**
     * Retrieves {@link NetworkHistory} relevant to the current network.
     *
     * @return null if no history exists, or if there is no active network
     */
    @Nullable
    NetworkHistory getCurrentNetworkHistory();

    /**
     * Sets bandwidth knowledge related to the current network.
     *
     * @param averageBandwidthBitsPerSecond historical average bandwidth.
     */
    void setHistoricalAverageBandwidth(int averageBandwidthBitsPerSecond);
}
