// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication.connection;

/**
 * How a connection is kept alive while idle.
 */
public enum KeepAlive {
    /** With keep-alive messages at a fixed interval. */
    STATIC
}
