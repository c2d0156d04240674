// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

/**
 * Thrown when a message handler cannot be registered or deregistered.
 */
public class RegistrationFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RegistrationFailedException(final String message) {
        super(message);
    }

    public RegistrationFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
