package com.amazon.whisperlink.transport.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.service.Route;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The UDP reader: a read after close returns 0 at once, and the connection info sent for it names
 * the address of the TCP channel.
 */
public class TUdpReaderTest {
    @Test
    public void aReadAfterCloseReturnsNoBytes() throws Exception {
        final TUdpReader reader = new TUdpReader();
        reader.open();
        reader.close();
        final AtomicReference<Object> read = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            try {
                read.set(reader.read(new byte[16], 0, 16));
            } catch (final Exception e) {
                read.set(e);
            }
        });
        thread.start();
        thread.join(5000);
        assertFalse("read still blocked after close", thread.isAlive());
        assertEquals(0, read.get());
    }

    @Test
    public void theConnInfoOfAReaderNamesTheAddressOfTheTcpChannel() throws Exception {
        System.setProperty(TExternalSocketFactory.ADDRESS_PROPERTY, "192.168.1.20");
        final TUDPTransportFactory factory = new TUDPTransportFactory();
        final TUdpReader reader = (TUdpReader) factory.getTransport(null, -1);
        reader.open();
        try {
            final Route route = factory.parseRoute(factory.getLocalTransportConnInfo(reader));
            assertEquals("192.168.1.20", route.getIpv4());
            assertEquals(reader.getPort(), route.getUnsecurePort());
        } finally {
            reader.close();
            System.clearProperty(TExternalSocketFactory.ADDRESS_PROPERTY);
        }
    }
}
