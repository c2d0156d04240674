package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Accepts connections that open with the request of {@link TWhisperLinkTransport}. Each accepted
 * connection comes back as a serving-side TWhisperLinkTransport.
 */
public class TWhisperLinkServerTransport extends TLayeredServerTransport {
    private final boolean internal;
    private final boolean secure;
    private final boolean readRequestOnAccept;
    private volatile String channel;

    /**
     * @param underlying where the connections arrive
     * @param internal whether the connections come from the own device
     * @param secure whether the underlying connections are encrypted
     * @param readRequestOnAccept whether accept reads the request before returning; otherwise the
     *        server calls {@link TWhisperLinkTransport#readRequest()} on its own thread
     */
    public TWhisperLinkServerTransport(TServerTransport underlying, boolean internal, boolean secure,
            boolean readRequestOnAccept) {
        super(underlying);
        this.internal = internal;
        this.secure = secure;
        this.readRequestOnAccept = readRequestOnAccept;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Names the channel the connections arrive on.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        TTransport accepted = underlying.accept();
        if (accepted == null) {
            return null;
        }
        TWhisperLinkTransport transport = new TWhisperLinkTransport(accepted, channel, secure);
        if (readRequestOnAccept) {
            try {
                transport.readRequest();
            } catch (TTransportException e) {
                accepted.close();
                throw e;
            }
        }
        return transport;
    }
}
