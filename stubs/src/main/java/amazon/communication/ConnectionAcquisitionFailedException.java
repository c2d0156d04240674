// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * Thrown when a connection to an endpoint cannot be acquired.
 */
public class ConnectionAcquisitionFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionAcquisitionFailedException(final String message) {
        super(message);
    }

    public ConnectionAcquisitionFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
