// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import amazon.communication.connection.Connection;
import amazon.communication.connection.Policy;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.IdentityResolver;

/**
 * Sends messages to endpoints (devices and services) and receives the messages sent to this device.
 */
public interface CommunicationManager {
    /**
     * Opens a connection to an endpoint; the listener hears when it opens and closes.
     */
    Connection acquireConnection(EndpointIdentity endpoint, Policy policy, Connection.ConnectionListener listener)
            throws ConnectionAcquisitionFailedException, MissingCredentialsException;

    /**
     * Routes the messages that arrive for this device on the channel to the handler.
     */
    void registerMessageHandler(int channel, MessageHandler handler) throws RegistrationFailedException;

    /**
     * Stops routing the messages of the channel.
     */
    void deregisterMessageHandler(int channel) throws RegistrationFailedException;

    IdentityResolver getIdentityResolver();
}
