// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * What a connection is used for.
 */
public class Purpose {
    private final String mName;

    public Purpose(final String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
