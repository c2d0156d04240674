package com.amazon.whisperlink.util;

import com.amazon.whisperlink.transport.TransportFeatures;

/**
 * Extra wishes for a connection. With a data channel filter, a second channel whose features satisfy
 * it is associated with the connection.
 */
public class ConnectionOptions {
    private final TransportFeatures.TransportFeaturesFilter dataChannelFilter;

    public ConnectionOptions(TransportFeatures.TransportFeaturesFilter dataChannelFilter) {
        this.dataChannelFilter = dataChannelFilter;
    }

    public boolean isDataChannelRequested() {
        return dataChannelFilter != null;
    }

    public TransportFeatures.TransportFeaturesFilter getDataChannelFilter() {
        return dataChannelFilter;
    }
}
