// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * Told when the TComm service (re)connects, so that registrations lost with it can be made again.
 */
public interface ServiceConnectedHandler {
    void onServiceConnected();
}
