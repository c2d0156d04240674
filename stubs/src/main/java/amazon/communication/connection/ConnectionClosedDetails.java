// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * Why a connection closed.
 */
public class ConnectionClosedDetails {
    private final int mDetailsCode;
    private final String mMessage;

    public ConnectionClosedDetails(final int detailsCode, final String message) {
        mDetailsCode = detailsCode;
        mMessage = message;
    }

    public int getDetailsCode() {
        return mDetailsCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ConnectionClosedDetails[" + mDetailsCode + ": " + mMessage + "]";
    }
}
