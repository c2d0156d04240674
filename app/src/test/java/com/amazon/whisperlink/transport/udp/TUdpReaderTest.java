package com.amazon.whisperlink.transport.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The UDP reader: a read after close returns 0 at once. */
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
}
