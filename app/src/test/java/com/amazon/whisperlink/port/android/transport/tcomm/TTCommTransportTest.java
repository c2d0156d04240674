package com.amazon.whisperlink.port.android.transport.tcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import amazon.communication.Message;
import amazon.communication.MessageHandler;
import amazon.communication.connection.Connection;
import amazon.communication.connection.TransmissionFailedException;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.whisperlink.transport.udp.TUDPTransportFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The TComm transports: closing wakes a blocked reader or accepter, a failed flush is reported, and factories compare from the start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TTCommTransportTest {
    /** An open connection that accepts every message. */
    static class OpenConnection implements Connection {
        @Override public int getConnectionState() { return 2; }
        @Override public void sendMessage(final Message message, final int channel, final MetricEvent metricEvent) { }
        @Override public void release() { }
    }

    /** Waits until the thread blocks, then closes, and gives the thread 5 s to end. */
    private static void closeWhileBlocked(final Thread thread, final Runnable close) throws InterruptedException {
        thread.start();
        for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        close.run();
        thread.join(5000);
        assertFalse("still blocked after close", thread.isAlive());
    }

    @Test
    public void aReaderWaitingForDataReturnsWhenTheTransportCloses() throws Exception {
        final TTCommPassiveTransport transport = new TTCommPassiveTransport(null, "localType", "localDsn",
                "peerType", "peerDsn", 11121, 11121, "socket_1", 0, null, 0);
        transport.setConnectionProvider((dsn, type) -> new OpenConnection());
        transport.open();
        final AtomicReference<Object> read = new AtomicReference<>();
        closeWhileBlocked(new Thread(() -> {
            try {
                read.set(transport.read(new byte[16], 0, 16));
            } catch (final Exception e) {
                read.set(e);
            }
        }), transport::close);
        assertEquals(0, read.get());
    }

    @Test
    public void aFlushWhoseSendFailsThrows() throws Exception {
        final TTCommPassiveTransport transport = new TTCommPassiveTransport(null, "localType", "localDsn",
                "peerType", "peerDsn", 11121, 11121, "socket_1", 0, null, 0);
        final AtomicBoolean sendFails = new AtomicBoolean();
        transport.setConnectionProvider((dsn, type) -> new Connection() {
            @Override public int getConnectionState() { return 2; }
            @Override public void sendMessage(final Message message, final int channel, final MetricEvent metricEvent)
                    throws TransmissionFailedException {
                if (sendFails.get()) {
                    throw new TransmissionFailedException("link down");
                }
            }
            @Override public void release() { }
        });
        transport.open();
        transport.write(new byte[] {1, 2, 3}, 0, 3);
        sendFails.set(true);
        try {
            ((TTransport) transport).flush(); // as thrift's clients call it
            fail("flush reported success");
        } catch (final TTransportException expected) {
            // the buffered message was not sent
        }
    }

    @Test
    public void anAcceptWaitingForAnOpenReturnsWhenTheServerCloses() throws Exception {
        final TTCommServerTransport server = new TTCommServerTransport(null, 11121, "localType", "localDsn", null, 0);
        server.setMessageHandlerRegistrar(new TCommMessageHandlerRegistrar() {
            @Override public void registerMessageHandler(final int channel, final MessageHandler handler) { }
            @Override public void deregisterMessageHandler(final int channel) { }
        });
        server.listen();
        final AtomicReference<Object> accepted = new AtomicReference<>("none");
        closeWhileBlocked(new Thread(() -> {
            try {
                accepted.set(server.acceptImpl());
            } catch (final Exception e) {
                accepted.set(e);
            }
        }), server::close);
        assertNull(accepted.get());
    }

    @Test
    public void aFactoryComparesBeforeItsFeaturesWereAskedFor() {
        final TUDPTransportFactory udp = new TUDPTransportFactory();
        final int expected = new TTCommTransportFactory().getTransportFeatures().compareTo(udp.getTransportFeatures());
        assertEquals(expected, new TTCommTransportFactory().compareTo(udp));
    }
}
