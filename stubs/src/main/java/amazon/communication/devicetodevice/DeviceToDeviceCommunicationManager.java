// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.devicetodevice;

import amazon.communication.ConnectionAcquisitionFailedException;
import amazon.communication.MissingCredentialsException;
import amazon.communication.connection.Connection;
import amazon.communication.identity.DeviceIdentity;

/**
 * Opens connections to other devices of the account.
 */
public interface DeviceToDeviceCommunicationManager {
    WakeupConnection acquireWakeupConnection(DeviceIdentity device, Connection.ConnectionListener listener)
            throws ConnectionAcquisitionFailedException, MissingCredentialsException;
}
