// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * A {@link CommunicationManager} served by a separate service, which can restart.
 */
public interface RemoteCommunicationManager extends CommunicationManager {
    /**
     * @param handler told each time the service connects again
     */
    void registerServiceConnectedHandler(ServiceConnectedHandler handler);
}
