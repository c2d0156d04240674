// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * Thrown when the device has no credentials to talk to the gateway.
 */
public class MissingCredentialsException extends Exception {
    private static final long serialVersionUID = 1L;

    public MissingCredentialsException(final String message) {
        super(message);
    }

    public MissingCredentialsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
