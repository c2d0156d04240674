// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import amazon.communication.connection.Connection;
import amazon.communication.connection.ConnectionClosedDetails;

import com.amazon.client.metrics.MetricEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A connection listener that lets a caller wait until the connection opens. It passes the events on to an
 * optional listener.
 */
public class BlockingConnectionListener implements Connection.ConnectionListener {
    private final Connection.ConnectionListener mListener;
    private final int mTimeoutMillis;
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile boolean mOpened;

    /**
     * @param listener told of the events too; may be null
     * @param timeoutMillis how long {@link #waitForConnectionOpen} waits
     */
    public BlockingConnectionListener(final Connection.ConnectionListener listener, final int timeoutMillis) {
        mListener = listener;
        mTimeoutMillis = timeoutMillis;
    }

    @Override
    public void onOpened(final Connection connection) {
        mOpened = true;
        mDone.countDown();
        if (mListener != null) {
            mListener.onOpened(connection);
        }
    }

    @Override
    public void onClosed(final Connection connection, final ConnectionClosedDetails details) {
        mDone.countDown();
        if (mListener != null) {
            mListener.onClosed(connection, details);
        }
    }

    /**
     * Waits until the connection is open.
     *
     * @param metricEvent records how long the wait took
     * @throws ConnectionAcquisitionFailedException if it closes first, or does not open in time
     */
    public void waitForConnectionOpen(final Connection connection, final MetricEvent metricEvent)
            throws ConnectionAcquisitionFailedException {
        final long start = System.currentTimeMillis();
        try {
            if (connection.getConnectionState() != 2) {
                if (!mDone.await(mTimeoutMillis, TimeUnit.MILLISECONDS)) {
                    throw new ConnectionAcquisitionFailedException("Connection did not open in " + mTimeoutMillis + " ms");
                }
                if (!mOpened) {
                    throw new ConnectionAcquisitionFailedException("Connection closed before it opened");
                }
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionAcquisitionFailedException("Interrupted while waiting for the connection", e);
        } finally {
            if (metricEvent != null) {
                metricEvent.addTimer("WaitForConnectionOpen", System.currentTimeMillis() - start);
            }
        }
    }
}
