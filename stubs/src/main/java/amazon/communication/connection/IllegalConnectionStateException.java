// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * Thrown when a connection is used in a state that does not allow it (e.g. after it was released).
 */
public class IllegalConnectionStateException extends Exception {
    private static final long serialVersionUID = 1L;

    public IllegalConnectionStateException(final String message) {
        super(message);
    }

    public IllegalConnectionStateException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
