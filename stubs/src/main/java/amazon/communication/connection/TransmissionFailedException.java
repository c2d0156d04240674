// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * Thrown when a message cannot be transmitted.
 */
public class TransmissionFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransmissionFailedException(final String message) {
        super(message);
    }

    public TransmissionFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
