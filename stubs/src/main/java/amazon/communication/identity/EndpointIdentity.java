// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.identity;

/**
 * An endpoint that messages are sent to: a device or a service. {@link #toString()} gives its URN, which
 * {@link EndpointIdentityFactory#createFromUrn(String)} reads back; identities with the same URN are equal.
 */
public abstract class EndpointIdentity {
    private final String mUrn;

    protected EndpointIdentity(final String urn) {
        if (urn == null) {
            throw new IllegalArgumentException("urn must not be null");
        }
        mUrn = urn;
    }

    @Override
    public String toString() {
        return mUrn;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof EndpointIdentity && mUrn.equals(((EndpointIdentity) other).mUrn);
    }

    @Override
    public int hashCode() {
        return mUrn.hashCode();
    }
}
