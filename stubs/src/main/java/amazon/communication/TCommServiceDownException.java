// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * Thrown when the TComm service is not available.
 */
public class TCommServiceDownException extends Exception {
    private static final long serialVersionUID = 1L;

    public TCommServiceDownException(final String message) {
        super(message);
    }

    public TCommServiceDownException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
