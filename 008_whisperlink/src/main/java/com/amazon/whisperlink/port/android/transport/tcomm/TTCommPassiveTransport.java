package com.amazon.whisperlink.port.android.transport.tcomm;

import amazon.communication.BlockingConnectionListener;
import amazon.communication.CommunicationFactory;
import amazon.communication.connection.CompressionOption;
import amazon.communication.connection.Connection;
import amazon.communication.connection.Policy;
import amazon.communication.identity.EndpointIdentityFactory;

import android.content.Context;

import com.amazon.client.metrics.NullMetricEvent;
import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class implements a {@link TTransport} that communicates over TComm layer. 
 * This is the base class for all TComm based transports. 
 * A transport of this type is "passive" in two aspects:
 * <ul>
 *  <li>This does not do actual message sending and receiving on its own</li>
 *  <li>we use the open and close notifications received for the underlying messages to 
 *  signal corresponding {@link #open()} and {@link #close()} methods.</li>
 * </ul>
 */
public class TTCommPassiveTransport extends TIOStreamTransport implements
        TCommMessageBroker.MessageReceiver {
    
    /**
     * Connection state for this transport
     */
    private static enum State {
        /**
         * The states run CREATED, OPENING, OPEN, CLOSING, CLOSED. read() rejects only CREATED and
         * CLOSED, so readers can still drain queued messages while the transport is OPENING or
         * CLOSING.
         */
        CREATED,
        OPENING,
        OPEN,
        CLOSING,
        CLOSED
    }
    
    private static final String TAG = "TTCommPassiveTransport";

    /**
     * Used for acquiring the connection only when the caller passes a timeout of 0.
     */
    protected static final int CONNECTION_TIMEOUT_IN_MILLIS = 10 * 1000; 
    /**
     * Upper bound on how long close() waits for readers to consume messages up to the peer's
     * close.
     */
    protected static final long READ_COMPLETE_TIMEOUT_IN_MILLIS = 2 * 1000;

    /**
     * Sentinel meaning no close has been received from the peer. closeSequenceNumber holds it
     * until onClose() records a real number.
     */
    protected static final int INVALID_DEST_SEQ_NUM = -1120;
    protected static final int INVALID_TCOMM_CHANNEL = -1;

    /**
     * readLock guards the incoming side. writeStateLock guards the connection and pending output,
     * and it is also the monitor close() waits on.
     */
    protected final Object readLock = new Object();
    protected final Object writeStateLock = new Object();    

    /**
     * A value of 0 makes reads wait with no limit, and the constructor then picks
     * CONNECTION_TIMEOUT_IN_MILLIS for the connection.
     */
    protected int timeout;
    /**
     * transmittingChannel is the channel every sendMessage targets. receivingChannel is written
     * into each outgoing message so the peer can reply to it.
     */
    protected int transmittingChannel;
    protected int receivingChannel;
    
    /**
     * waitForNextMessage only takes the head of this queue, and only when the head carries
     * expectedSequenceNumber. Messages with other numbers stay queued.
     */
    @Concurrency.GuardedBy("readLock")
    protected PriorityBlockingQueue<TCommInputProtocol> incomingMessageQueue;
    
    @Concurrency.GuardedBy("readLock")
    private TCommInputProtocol currentMsg;            
    
    @Concurrency.GuardedBy("writeStateLock")
    private Connection connection;        

    /**
     * Every outgoing OPEN, data and CLOSE message takes the next number from here.
     */
    @Concurrency.GuardedBy("writeStateLock")
    private final AtomicLong sequenceGenerator = new AtomicLong();

    /**
     * The sequence number the reader will accept next. initExpectedSequenceNumber replaces the
     * whole object rather than updating it.
     */
    @Concurrency.GuardedBy("readLock")
    private AtomicLong expectedSequenceNumber;    
    
    /**
     * A sequence number other than {@link #INVALID_DEST_SEQ_NUM} indicates that the other side
     * has issued a close and this number represents the sequence number of the close message.  
     * When this sequence number matches {@link #expectedSequenceNumber},
     * we do not expect any more messages from the other end and can safely
     * close the connection end-to-end.
     */
    private volatile long closeSequenceNumber; 
    private String destinationDeviceType;
    private String destinationDSN;
    private String localDeviceType;
    private String localDSN;
    private String socketId;            
    
    
    /**
     * volatile because read() checks the state without holding any lock.
     */
    private volatile State socketState;
    private ConnectionProvider connProvider;    
    
    /**
     * This may be null: the public TTCommTransport constructor and the server's shorter
     * constructor both pass null.
     */
    private final TCommOutputProtocol.MessageWrapper messageWrapper;        
    
    /**
     * Built up by write() and sent and cleared by flush(). The next write after that starts a new
     * message with a new sequence number.
     */
    @Concurrency.GuardedBy("writeStateLock")
    private TCommOutputProtocol message;
    
    /**
     * Creates a new transport
     * @param context Android context
     * @param localDeviceType type of local device
     * @param localDSN serial number of local device
     * @param destinationDeviceType type of destination device
     * @param destinationDSN serial number of destination device
     * @param transmittingChannel channel on the other side where messages
     * from this transport would go
     * @param receivingChannel channel on this side where messages destined
     * for this transport would go
     * @param senderSocketId socket id for this socket.  Same as the other socket that's
     * talking to this socket on the remote device
     * @param destinationSequenceNumber sequence number for messages coming from
     * the other end
     * @param messageWrapper {@link TCommOutputProtocol.MessageWrapper} class that specifies how outgoing
     * byte array is modified before being sent over TComm and how incoming bytes (wrapped
     * in TComm header) are stripped off the header 
     * @param timeout global timeout which will be used for all read operations
     */
    TTCommPassiveTransport(Context context, String localDeviceType, 
            String localDSN, String destinationDeviceType, 
            String destinationDSN, int transmittingChannel, 
            int receivingChannel, String senderSocketId, 
            long destinationSequenceNumber,
            TCommOutputProtocol.MessageWrapper messageWrapper, int timeout) {
        this.localDeviceType = localDeviceType;
        this.localDSN = localDSN;
        this.destinationDeviceType = destinationDeviceType;
        this.destinationDSN = destinationDSN;
        this.socketId = senderSocketId;
        
        this.incomingMessageQueue = new PriorityBlockingQueue<TCommInputProtocol>();
        this.timeout = timeout;
        // With a timeout of 0, acquiring the connection is limited to 10 s, while reads still wait
        // without limit.
        this.connProvider = new TCommConnectionProvider(context, 
                (timeout != 0 ? timeout : CONNECTION_TIMEOUT_IN_MILLIS));
        this.transmittingChannel = transmittingChannel;
        this.receivingChannel = receivingChannel;
        this.closeSequenceNumber = INVALID_DEST_SEQ_NUM;
        
        initExpectedSequenceNumber(destinationSequenceNumber);
        
        this.socketState = State.CREATED;
        this.messageWrapper = messageWrapper;        
    }

    
    /**
     * Replaces the default TComm provider. It only matters if it is set before open() acquires a
     * connection.
     */
    void setConnectionProvider(ConnectionProvider connProvider) {
        this.connProvider = connProvider;
    }
    
    String getDeviceType() {
        return this.destinationDeviceType;
    }
    
    String getDSN() {
        return this.destinationDSN;
    }
    
    int getTransmittingChannel() {
        return this.transmittingChannel;
    }
    
    int getReceivingChannel() {
        return this.receivingChannel;
    }
    
    void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    /**
     * Initialize what's expected to be seen as the next 
     * message sequence number from the remote side. Note that the sequence number
     * is driven by whisperlink layer on the other side.
     * @param destinationSequenceNumber sequence number of the messages from the 
     * destination of this transport
     */
    protected void initExpectedSequenceNumber(long destinationSequenceNumber) {
        // For a passive transport, we expect the next message after the first
        // open to have a sequence number after the destinationSequenceNumber
        this.expectedSequenceNumber = new AtomicLong(1 + destinationSequenceNumber);        
    }

    @Override
    public boolean isOpen() {
        // All three conditions must hold. socketState stays OPENING while open() runs, so isOpen()
        // is false until the OPEN message has been sent.
        synchronized (writeStateLock) {
            // connection state 2 is an open connection
            return (this.connection != null && 
                this.connection.getConnectionState() == 2 && 
                this.socketState == State.OPEN);            
        }
    }

    /**
     * Opens this transport and establishes a TComm connection.  
     */
    @Override
    public void open() throws TTransportException {
        synchronized(writeStateLock) {
            // Calling this again while open sends no second OPEN message.
            if(isOpen()) {
                Log.debug(TAG, "Transport already open. NO-OP now.");
                return;
            }
            
            this.socketState = State.OPENING;
            try {
                // This can block for up to the provider's connection timeout while holding
                // writeStateLock.
                this.connection = this.connProvider.getConnection(destinationDSN, destinationDeviceType);
                TCommOutputProtocol message = new TCommOutputProtocol(TCommMessageType.OPEN, 
                        getSocketIdentifier(), receivingChannel, 
                        localDSN, localDeviceType, sequenceGenerator.incrementAndGet(),
                        messageWrapper);
                this.connection.sendMessage(message.getMessage(), transmittingChannel, 
                        new NullMetricEvent(TAG, "open"));
                
                // we are ready to read and write now
            } catch (Exception e) {
                Log.info(TAG, "exception here ", e);
                sequenceGenerator.decrementAndGet();
                // close() releases any connection that was acquired and leaves the state CLOSED
                // before the exception propagates.
                close();
                throw new TTransportException("Exception when sending a mesage", e);    
            }   
            
            // OPEN is reached only after the OPEN message is sent. TTCommTransport additionally
            // waits for the peer's acknowledgement.
            this.socketState = State.OPEN;
        }        
    }
    
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if(this.socketState == State.CLOSED || this.socketState == State.CREATED)  {
            throw new TTransportException(TTransportException.NOT_OPEN, "Attempting to read on a closed connection");    
        }
        
        int readBytes = 0;
        
        synchronized(this.readLock) {
            /*
             * First try to read from whatever message is present now.
             * If that does not succeed then wait on the read lock until some data arrives
             * or until we cannot receive any more data
             */
            readBytes = readFromCurrentMessage(buf, off, len);

            // 0 means there is no current message or it has been fully read.
            if(readBytes <= 0) {      
                // no further message will arrive since the socket is being closed.  
                // Hence, return 0.
                if(!waitForNextMessage()) {
                    // Returning 0 tells the caller no more data will come, instead of throwing.
                    return 0;
                } else {
                    Log.info(TAG, "Bytes available in last read msg stream is :" + 
                            this.currentMsg.getAvailableBytes());
                    // after waking up
                    readBytes = readFromCurrentMessage(buf, off, len);
                }                
            }   
            
            return readBytes;
        }       
    }
    
    /**
     * Callers hold readLock.
     */
    private int readFromCurrentMessage(byte[] buf, int off, 
            int len) throws TTransportException {
        if(this.socketState == State.CLOSED || this.socketState == State.CREATED)  {
            throw new TTransportException(TTransportException.NOT_OPEN, "Attempting to read on a closed connection");    
        }
        
        int readBytes = 0;
        if((this.currentMsg != null) && (this.currentMsg.getAvailableBytes() > 0)) {
            try {                
                readBytes = currentMsg.read(buf, off, len);
            } catch (IOException e) {
                throw new TTransportException("Could not read bytes from message", e);
            } finally {
                // Runs even when the read fails, so a waiting close() is woken once the last byte
                // is consumed.
                signalCloseIfNeeded();                    
            }
        }
        
        return readBytes;
    }
    
    /**
     * Blocks until the queue head carries expectedSequenceNumber. It returns false only when the
     * queue is empty and signalCloseIfNeeded allows closing. Each wait can throw on timeout.
     */
    private boolean waitForNextMessage() throws TTransportException {
        boolean messageArrived = false;
        
        while(!messageArrived) {
            if(!incomingMessageQueue.isEmpty()) {                
                TCommInputProtocol message = incomingMessageQueue.peek();
                Log.debug(TAG, "Another message received - expected seq num :" + 
                expectedSequenceNumber.get() + ": msg sequence number :" + 
                        message.getSequenceNumber());
                
                // A head with any other number is left in place, and the loop waits for further
                // arrivals.
                if(message.getSequenceNumber() == expectedSequenceNumber.get()) {
                    messageArrived = true;
                }
            } else {
                if(signalCloseIfNeeded() || this.socketState == State.CLOSED) {
                    return false;
                }
            }            
            
            if(!messageArrived) {
                waitOnReadLock();
            }
        }        
        
        // poll removes exactly the head checked above. The increment makes the following number
        // the one expected next.
        currentMsg = incomingMessageQueue.poll();
        expectedSequenceNumber.incrementAndGet();        
        return true;
    }
    
    private void waitOnReadLock() throws TTransportException {
        // The caller already holds readLock. wait releases it so processMessage can enqueue and
        // notify.
        synchronized(readLock) {
            long startTime = System.currentTimeMillis();            
            try {
                readLock.wait(timeout);
            } catch (InterruptedException e) {
                throw new TTransportException("Waiting on input stream interrupted", e);
            }
                
            long endTime = System.currentTimeMillis();
                
            // Timeout is decided by elapsed time alone: with a timeout of 5000, a wakeup after
            // 5003 ms throws. A timeout of 0 never throws.
            if(timeout > 0 && ((endTime - startTime) >= timeout)) {
                throw new TTransportException("Read timed out after " + timeout + " millis");                    
            }
        }
    }
    
    /*
     * @return boolean to indicate whether or not it is okay 
     * to signal close of this socket
     */
    private boolean signalCloseIfNeeded() throws TTransportException {
        // Unread bytes in the current message, or any queued message, always keep the socket from
        // closing.
        if((this.currentMsg != null && this.currentMsg.getAvailableBytes() > 0) || 
                !this.incomingMessageQueue.isEmpty()) {
            return false;
        }
        
        // Closing can only be signalled while close() is in progress; otherwise this returns
        // false.
        if(this.socketState == State.CLOSING) {
            Log.warning(TAG, "Socket is being closed. Checking if all msgs are received.");
            // all messages up to the close message have been read
            if(this.closeSequenceNumber != INVALID_DEST_SEQ_NUM && 
                    this.closeSequenceNumber == expectedSequenceNumber.get()) {   
                Log.warning(TAG, "All messages read. Unblocking close() method");
                // Wakes the close() that is waiting on writeStateLock.
                synchronized(writeStateLock) {        
                    writeStateLock.notify();
                    return true;
                }
            } else if(this.closeSequenceNumber == INVALID_DEST_SEQ_NUM) {                
                // when there is a problem with getting a close from the destination, 
                // we have this as a fall back so we can close this socket 
                // end-to-end after processing all the messages
                Log.warning(TAG, "All messages read. Close seq number not present. " +
                		"Unblocking close() method");
                synchronized(writeStateLock) {
                    writeStateLock.notify();
                    return true;                        
                }                
            }
        }
        
        return false;        
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException { 
        // isOpen() takes writeStateLock on its own, so this check and the buffering below use
        // separate lock acquisitions.
        if(!this.isOpen()) {            
            throw new TTransportException("Socket is not open");
        }
        
        synchronized(writeStateLock) {
            try {
                // Only the first write after a flush takes a sequence number. Later writes append
                // to the same message.
                if(this.message == null) {
                    this.message = new TCommOutputProtocol(
                        TCommMessageType.WHISPERLINK_MESSAGE, socketId,
                        receivingChannel, localDSN, localDeviceType, 
                        sequenceGenerator.incrementAndGet(), messageWrapper);
                }            
                
                // buffered until the next flush
                this.message.write(buf, off, len);
            } catch (Exception e) {
                sequenceGenerator.decrementAndGet();
                throw new TTransportException("Exception when sending a mesage", e);    
            }   
        }               
    }
    
    @Override
    public void close() {
        synchronized(writeStateLock) {
            // Setting CLOSING first lets readers return 0 instead of waiting once their data is
            // drained.
            this.socketState = State.CLOSING;
            
            // first flush whatever's needed
            try {
                flush();
            } catch (TTransportException e) {
                Log.error(TAG, "Could not flush socket", e);
            }
                
            // Waits only if the peer's close has arrived and readers have not reached it yet. The
            // wait happens once, with no recheck, and ends on notify or after 2 s. wait releases
            // writeStateLock so signalCloseIfNeeded can notify.
            if(closeSequenceNumber != INVALID_DEST_SEQ_NUM && 
                    closeSequenceNumber != expectedSequenceNumber.get()) {
                Log.debug(TAG, "Need to wait for more msgs : close :" +
                        this.closeSequenceNumber + ": expected :" + 
                        expectedSequenceNumber.get());
                /*
                 * note that we want close to return only after all data up to
                 * the close message is read by whoever might be in the process
                 * of reading, or until the wait times out.
                 */
                try {                    
                    writeStateLock.wait(READ_COMPLETE_TIMEOUT_IN_MILLIS);                    
                } catch (InterruptedException e) {
                    Log.warning(TAG, 
                            "Interrupted when waiting for read completion in socket :" + 
                            getSocketIdentifier());
                }    
            }                
            
            if (connection != null) {                
                try {
                    // send close
                    TCommOutputProtocol message = new TCommOutputProtocol(TCommMessageType.CLOSE, 
                            getSocketIdentifier(), receivingChannel,
                            localDSN, localDeviceType, sequenceGenerator.incrementAndGet());
                    this.connection.sendMessage(message.getMessage(), transmittingChannel, 
                            new NullMetricEvent(TAG, "close")); 
                } catch (Exception e) {
                	// A failed CLOSE is only logged, so close() never throws.
                	sequenceGenerator.decrementAndGet();
                    Log.warning(TAG, "Could not close socket :" +
                            getSocketIdentifier());                    
                } finally {
                    // release the resource
                    connection.release();            
                }
                
                 connection = null;
            }
            
            // From now on, read() throws NOT_OPEN.
            this.socketState = State.CLOSED;
        }    
        
        // Wakes one thread waiting on readLock so it sees the new state.
        synchronized(readLock) {
            readLock.notify();
        }
    }
    
    @Override
    public void flush() throws TTransportException {
        synchronized(writeStateLock) {
            try {                        
                // Nothing happens without a connection or buffered data. The buffer is cleared
                // only after a successful send, so if the send fails, the next flush sends it
                // again.
                if(this.connection != null && this.message != null) {
                    this.connection.sendMessage(message.getMessage(), 
                            transmittingChannel, 
                            new NullMetricEvent(TAG, "flush"));                        
                    message = null;
                }
            } catch (Exception e) {    
                // The caller learns of the failure; close() only logs it.
                throw new TTransportException("Could not flush socket", e);
            }
        }        
    }
    
    String getSocketIdentifier() {
        return socketId;
    }
    
    /*
     * Should be called only during construction of the class
     */
    protected static String createSocketId(Context context, int identifier) {
        // For example, package "com.example.app" and identifier 7 give "com.example.app_7".
        return context.getPackageName() + "_" + identifier;
    }

    @Override
    public void processMessage(TCommInputProtocol message) {
        // Called from the broker. notifyAll wakes every waiting reader, and each one rechecks the
        // queue head.
        synchronized(readLock) {
            incomingMessageQueue.put(message);
            readLock.notifyAll();
        }               
    }
    
    /**
     * Method to handle close initiated by other end
     * @param closeMessage close message sent by the other end
     */
    public void onClose(TCommInputProtocol closeMessage) {
        // record the sequence number to indicate
        // close is seen
        this.closeSequenceNumber = closeMessage.getSequenceNumber();
        // The number is recorded before close() so that close() can wait for readers to reach it.
        close();
    }           
    
    /**
     * Acquires a device connection through CommunicationFactory and blocks for up to
     * connectionTimeout until it opens.
     */
    private static class TCommConnectionProvider implements ConnectionProvider {
        private static final String METRICS_ID = "Whisperlink";
        private Context context;
        private final int connectionTimeout;
        private static final String METRICS_SOURCE_NAME = "TCommConnection";
        
        public TCommConnectionProvider(Context context, int connectionTimeout) {
            this.context = context;
            this.connectionTimeout = connectionTimeout;
        }
        
        @Override
        public Connection getConnection(String deviceSerialNumber, String deviceType) 
        throws TTransportException {
            Connection connection = null;
            try {
                BlockingConnectionListener waitingListener = new BlockingConnectionListener(null, 
                        this.connectionTimeout);
                Policy policy = new Policy.Builder().setIsLowLatencyNecessary(false).setCompressionOption(
                		CompressionOption.ALLOWED).build();
                connection = CommunicationFactory.getCommunicationManager(this.context).acquireConnection(
                        EndpointIdentityFactory.createDeviceIdentity(deviceType, deviceSerialNumber),
                        policy, waitingListener);
                // On any failure, an acquired connection is released before the
                // TTransportException is thrown.
                waitingListener.waitForConnectionOpen(connection, 
                        new NullMetricEvent(METRICS_ID, METRICS_SOURCE_NAME));
                return connection;
            } catch (Exception e) {
                // release the resource, if needed, in failure cases
                if(connection != null) {
                    connection.release();
                }
                
                throw new TTransportException("Could not create TComm connection", e);
            }
        }        
    }

    public interface ConnectionProvider {        
        Connection getConnection(String deviceSerialNumber, String deviceType)
        throws TTransportException;
    }
}
