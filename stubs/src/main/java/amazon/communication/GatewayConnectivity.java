// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import amazon.communication.connection.ConnectionClosedDetails;

/**
 * The state of the device's connection to the messaging gateway.
 */
public interface GatewayConnectivity {
    /**
     * Told when the gateway connection opens or closes.
     */
    interface GatewayConnectivityMonitor {
        void onGatewayConnectionEstablished();

        void onGatewayConnectionClosed(ConnectionClosedDetails details);
    }

    /**
     * @return the state of the gateway connection, in the values of
     *         {@link amazon.communication.connection.Connection#getConnectionState()} (2: open)
     */
    int getGatewayConnectionState();

    void registerGatewayConnectivityMonitor(GatewayConnectivityMonitor monitor);

    /**
     * @throws IllegalArgumentException if the monitor is not registered
     */
    void deregisterGatewayConnectivityMonitor(GatewayConnectivityMonitor monitor);
}
