// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.srr;

import amazon.communication.CommunicationManager;
import amazon.communication.connection.Policy;

/**
 * {@link SrrManager} over a {@link CommunicationManager}, with one policy for its connections.
 */
public class DeviceTCommSrrManager implements SrrManager {
    private final CommunicationManager mCommunicationManager;
    private final Policy mPolicy;

    public DeviceTCommSrrManager(final CommunicationManager communicationManager, final Policy policy) {
        mCommunicationManager = communicationManager;
        mPolicy = policy;
    }

    @Override
    public String toString() {
        return "DeviceTCommSrrManager[" + mPolicy + ", " + mCommunicationManager + "]";
    }
}
