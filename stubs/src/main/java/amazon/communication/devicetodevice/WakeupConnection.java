// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.devicetodevice;

import amazon.communication.Message;
import amazon.communication.MissingCredentialsException;
import amazon.communication.connection.Connection;
import amazon.communication.connection.IllegalConnectionStateException;
import amazon.communication.connection.TransmissionFailedException;

import com.amazon.client.metrics.MetricEvent;

/**
 * A connection to a device whose messages also wake up an app on it.
 */
public interface WakeupConnection extends Connection {
    /**
     * Sends a message, waking up the app with the given package on the device.
     */
    void sendMessageWithWakeup(Message message, int channel, MetricEvent metricEvent, String packageName)
            throws TransmissionFailedException, IllegalConnectionStateException, MissingCredentialsException;
}
