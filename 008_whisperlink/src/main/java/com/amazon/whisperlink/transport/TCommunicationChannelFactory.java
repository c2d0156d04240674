package com.amazon.whisperlink.transport;

/**
 * A channel the platform can talk over. Channels compare by their {@link TransportFeatures}, so
 * sorted sets of them list the preferred channel first.
 */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {

    /**
     * @return the channel id, e.g. "inet" or "unx"; routes of devices are keyed by it
     */
    String getCommunicationChannelId();

    /**
     * @return whether devices may be reached over this channel
     */
    boolean isDiscoverable();

    TransportFeatures getTransportFeatures();

    void start();

    void stop();
}
