package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

/** Protocol Reader for UDP transport. Keeps track of what has already been read. */
public class TUdpReader extends TUdpBase {
    private static final String TAG = "TUdpReader";
    private static final int NUM_EXECUTOR_THREADS = 1;
    private static final long TIME_BEFORE_FORCE_SHUTDOWN = 2000L;
    private static final long TOTAL_SHUTDOWN_TIMEOUT = 5000L;

    /**
     * Monitor for buffer and nextReadPosition. The receive thread calls notifyAll on it after
     * storing data, and read() waits on it.
     */
    private final Object bufferProtector = new Object();
    // General idea here is to have a buffer to write all the new data from the
    // wire. Since we don't know which message is coming from on the wire, we
    // can't actually separate out messages. Instead we keep track of how much we
    // have actually read. Also UDP can have a message size of maximum 64kB.
    // So this doesn't end up consuming a lot of the memory.
    private ByteBuffer buffer;
    /**
     * Rule: 0 <= nextReadPosition <= buffer.position(). Bytes between the two are received but not
     * yet read, and the buffer's position always marks the next write spot.
     */
    private int nextReadPosition;

    /**
     * 65536 bytes, enough to hold one datagram of the largest UDP size.
     */
    private static final int BUFFER_SIZE = 0x10000;

    private TaskExecutor executor = new TaskExecutor("TUdpReader");

    public TUdpReader() {
        synchronized (bufferProtector) {
            buffer = ByteBuffer.wrap(new byte[BUFFER_SIZE]);
            nextReadPosition = buffer.position();
        }
    }

    // Package-Private functions for test cases.
    ByteBuffer getCopyOfUnderlyingBuffer() {
        synchronized (bufferProtector) {
            return buffer.duplicate();
        }
    }

    DatagramSocket getUnderlyingSocket() {
        return socket;
    }

    int getNextReadPosition() {
        return nextReadPosition;
    }

    int getAvailableBytes() {
        synchronized (bufferProtector) {
            return buffer.position() - nextReadPosition;
        }
    }

    @Override
    public void open() throws TTransportException {
        super.open();

        executor.initialize(NUM_EXECUTOR_THREADS);
        // A single thread runs the receive loop until the socket closes.
        executor.execute(new ContinuousReceiveTask());
    }

    int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        super.close();

        // The socket is closed first, which unblocks receive(), so the loop sees isOpen() false
        // and ends before shutdown waits on it.
        executor.shutDown(TIME_BEFORE_FORCE_SHUTDOWN, TOTAL_SHUTDOWN_TIMEOUT);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {

        synchronized (bufferProtector) {
            // Waits only once. If it wakes with nothing to read (interrupt or the final notify at
            // shutdown), it returns 0 instead of waiting again.
            if (getAvailableBytes() <= 0) {
                if (!isOpen()) {
                    return 0;
                }
                try {
                    bufferProtector.wait(); // TODO: See if timeout is
                    // required.
                } catch (InterruptedException e) {
                    Log.debug(TAG, "Exception when waiting for the data to become available");
                }

                if (getAvailableBytes() <= 0) {
                    return 0;
                }
            }

            int availableBytes = getAvailableBytes();
            // Position is moved to the read point for the copy, then restored so the receiver
            // keeps appending after the unread data. Example: position 100, nextReadPosition 40,
            // len 100 copies 60 bytes and leaves nextReadPosition at 100.
            int nextWritePosition = buffer.position();
            ((Buffer) buffer).position(nextReadPosition);

            if (len > availableBytes) {
                len = availableBytes;
            }

            buffer.get(buf, off, len);
            nextReadPosition = buffer.position();
            ((Buffer) buffer).position(nextWritePosition);
        }

        return len;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public void flush() throws TTransportException {

    }

    /**
     * Reads data from the UDP socket continuously and updates from where data can be fetched.
     */
    private class ContinuousReceiveTask extends TaskExecutor.Task {
        private volatile boolean stopped = false;

        @Override
        protected void doRun() {
            while (!stopped) {
                // A fresh array for each receive, because its contents are copied into buffer
                // under the lock.
                byte[] receiveData = new byte[BUFFER_SIZE];
                DatagramPacket receivePacket = new DatagramPacket(receiveData,
                        receiveData.length);
                try {
                    socket.receive(receivePacket);
                    if (receivePacket.getLength() > 0) {
                        synchronized (bufferProtector) {
                            // TODO: See if you can make the bytes available at
                            // one time.
                            int oldPosition = buffer.position();

                            // Shifts the unread bytes to the front to make room. Example: position
                            // 65000, nextReadPosition 64000: 1000 bytes move to 0..999, position
                            // becomes 1000, and compact() resets the limit to capacity.
                            if (receivePacket.getLength() > buffer.remaining()) {
                                // Remove unread bytes if possible.
                                ((Buffer) buffer).limit(buffer.position());
                                ((Buffer) buffer).position(nextReadPosition);
                                buffer.compact();
                                // Unread bytes now start at the beginning of the buffer.
                                nextReadPosition = 0;
                                // Getting back to writing mode.
                            }

                            // Still too large after compaction. The put below then throws without
                            // storing anything, so the packet is dropped.
                            if (receivePacket.getLength() > buffer.remaining()) {
                                Log.error(TAG, "Discarding UDP packet as the size is larger than buffer. "
                                        + "Buffer Size :" + BUFFER_SIZE + ". Received Packet Size :"
                                        + receivePacket.getLength());
                            }

                            try {
                                buffer.put(receivePacket.getData(), 0, receivePacket.getLength());
                            } catch (BufferOverflowException e) {
                                Log.error(TAG, "BufferOverflow: Discarding UDP packet as the size is larger than buffer. "
                                        + "Buffer Size :" + BUFFER_SIZE + ". Received Packet Size :"
                                        + receivePacket.getLength());
                            }

                            int newPosition = buffer.position();
                            // An unchanged position means nothing was stored, so readers are not
                            // woken for a dropped packet.
                            if (oldPosition != newPosition) {
                                // Only notify if the packet was stored
                                // successfully.
                                bufferProtector.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An error after close is the normal way the loop ends. While the socket is
                    // still open it is logged and receiving continues.
                    if (!isOpen()) {
                        stopped = true; // Close the continuous thread.
                        Log.debug(TAG, "Socket closed already. Stopping continuous receive thread");
                    } else {
                        Log.error(TAG, "Exception when reading data from UDP Socket", e);
                    }
                }
            }
            synchronized (bufferProtector) {
                // Wakes any read() still waiting so it returns 0 instead of blocking after the
                // receiver has stopped.
                bufferProtector.notifyAll();
            }
        }

        @Override
        public void interrupt() {
            stopped = true;
            socket.close(); // Closing the socket unblocks receive so the
            // task stops when TaskExecutor is shutting down.
        }
    }

}
