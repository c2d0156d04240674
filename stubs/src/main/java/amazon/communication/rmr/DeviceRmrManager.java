// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.rmr;

import amazon.communication.CommunicationManager;

/**
 * {@link RmrManager} over a {@link CommunicationManager}.
 */
public class DeviceRmrManager implements RmrManager {
    private final CommunicationManager mCommunicationManager;
    private final int mManagerId;

    public DeviceRmrManager(final CommunicationManager communicationManager, final int managerId) {
        mCommunicationManager = communicationManager;
        mManagerId = managerId;
    }

    @Override
    public String toString() {
        return "DeviceRmrManager[" + mManagerId + ", " + mCommunicationManager + "]";
    }
}
