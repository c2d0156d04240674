// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

import amazon.communication.Message;
import amazon.communication.MissingCredentialsException;

import com.amazon.client.metrics.MetricEvent;

/**
 * A connection to one endpoint.
 */
public interface Connection {
    /**
     * Told when a connection opens and when it closes.
     */
    interface ConnectionListener {
        void onOpened(Connection connection);

        void onClosed(Connection connection, ConnectionClosedDetails details);
    }

    /**
     * @return 1 while opening, 2 while open, 3 once closed
     */
    int getConnectionState();

    /**
     * Sends a message to the endpoint, on a channel.
     *
     * @param metricEvent records the send
     */
    void sendMessage(Message message, int channel, MetricEvent metricEvent)
            throws TransmissionFailedException, IllegalConnectionStateException, MissingCredentialsException;

    /**
     * Closes the connection; later sends fail.
     */
    void release();
}
