// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import java.io.InputStream;

/**
 * A message exchanged with an endpoint.
 */
public interface Message {
    /**
     * @return a new stream over the whole payload
     */
    InputStream getPayload();
}
