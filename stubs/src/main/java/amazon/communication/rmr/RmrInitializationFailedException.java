// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.rmr;

/**
 * Thrown when a request-response manager cannot be initialized.
 */
public class RmrInitializationFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RmrInitializationFailedException(final String message) {
        super(message);
    }

    public RmrInitializationFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
