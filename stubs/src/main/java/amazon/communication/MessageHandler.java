// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import amazon.communication.identity.EndpointIdentity;

/**
 * Receives the messages that arrive on a channel.
 */
public interface MessageHandler {
    /**
     * @param sender the endpoint that sent the message
     * @param message the whole message
     */
    void onMessage(EndpointIdentity sender, Message message);

    /**
     * @param sender the endpoint that sent the message
     * @param fragmentIndex index of this fragment in the message
     * @param fragment the fragment
     * @param lastFragment whether this is the last fragment of the message
     */
    void onMessageFragment(EndpointIdentity sender, int fragmentIndex, Message fragment, boolean lastFragment);
}
