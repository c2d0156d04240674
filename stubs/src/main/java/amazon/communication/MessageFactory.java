// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package amazon.communication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Creates {@link Message}s.
 */
public final class MessageFactory {
    private MessageFactory() {
    }

    /**
     * @param payload the bytes from its position to its limit; they are copied, so the buffer may be reused
     * @return a message holding the payload
     */
    public static Message createMessage(final ByteBuffer payload) {
        final ByteBuffer source = payload.duplicate();
        final byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        return new Message() {
            @Override
            public InputStream getPayload() {
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public String toString() {
                return "Message[" + bytes.length + " bytes]";
            }
        };
    }
}
