package com.amazon.whisperlink.port.android.transport.tcomm;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.transport.TTransportException;

/**
 * This class implements a {@link TTransport} that communicates over TComm layer
 */
public class TTCommTransport extends TTCommPassiveTransport {
    private static final String TAG = "TTCommTransport";
    /**
     * How long to wait for the OPEN acknowledgement when the timeout is 0.
     */
    private static final long OPEN_ACK_TIMEOUT = 20 * 1000;
    /**
     * Serves as both the acknowledgement flag and the monitor the handshake waits on.
     */
    private final AtomicBoolean openAcknowledgment = new AtomicBoolean(false);    
   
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
     * @param identifier integer number uniquely identifying this socket/tranport
     * @param messageWrapper {@link TCommOutputProtocol.MessageWrapper} class that specifies how outgoing
     * byte array is modified before being sent over TComm and how incoming bytes (wrapped
     * in TComm header) are stripped off the header
     * @param timeout global timeout which will be used for all read operations 
     */
    /*package */ TTCommTransport(Context context, String localDeviceType, 
            String localDSN, String destinationDeviceType, 
            String destinationDSN, int transmittingChannel, 
            int receivingChannel, int identifier,
            TCommOutputProtocol.MessageWrapper messageWrapper, int timeout) {    
        // invoke superclass for initialization
        super(context, localDeviceType, localDSN, destinationDeviceType, destinationDSN, 
                transmittingChannel, receivingChannel, 
                createSocketId(context, identifier), -1121L,
                messageWrapper, timeout);
    }
    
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
     * @param identifier integer number uniquely identifying this socket/tranport
     * @param timeout global timeout which will be used for all read operations 
     */
    public TTCommTransport(Context context, String localDeviceType, 
            String localDSN, String destinationDeviceType, 
            String destinationDSN, int transmittingChannel, 
            int receivingChannel, int identifier, int timeout) {    
        this(context, localDeviceType, localDSN, destinationDeviceType, destinationDSN, 
                transmittingChannel, receivingChannel, identifier, null, timeout);
    }
    
    @Override
    public void open() throws TTransportException {
        // wait until the server returns an open acknowledgement
        synchronized(this.openAcknowledgment) {
            // The monitor is held from before the OPEN is sent, so onOpenAcknowledgment cannot set
            // and notify until this wait releases it.
            super.open();            
            try {
                // Returns on notify or timeout. The flag checked below tells the two apart.
                this.openAcknowledgment.wait(this.timeout != 0 ? this.timeout : OPEN_ACK_TIMEOUT);
            } catch (InterruptedException e) {
                throw new TTransportException("Waiting for open notification interrupted", e);
            }
            
            // false means the wait ended by timeout rather than by an acknowledgement.
            if(!this.openAcknowledgment.get()) {
                throw new TTransportException("Did not get a open acknowledgement by " + 
                        OPEN_ACK_TIMEOUT);
            }
            
            Log.debug(TAG, "Socket :" + getSocketIdentifier() + " is open for business");
        }
        
        // to make sure any readers of this socket for reading out
        // the very first message will return
        synchronized(readLock) {
            // Wakes readers that started waiting before the open completed.
            readLock.notifyAll();
        }
    }
    
    /**
     * Method to handle open acknowledgement given by other end of the transport
     * @param openAck the open acknowledgement message
     */
    public void onOpenAcknowledgment(TCommInputProtocol openAck) {
        // Replaces the constructor's placeholder, where -1121 + 1 gives an expected number of
        // -1120, equal to INVALID_DEST_SEQ_NUM.
        Log.info(TAG, 
                "Obtained open acknowledgement from remote socket with sequence number :" +
                openAck.getSequenceNumber());        
        
        // For a normal transport, we expect the first message response for the open has 
        // to have sequence number greater by one when compared to the last sequence number on the other side
        initExpectedSequenceNumber(openAck.getSequenceNumber());
        
        synchronized(this.openAcknowledgment) {
            // The flag is set before notify so the woken open() sees true.
            this.openAcknowledgment.set(true);
            this.openAcknowledgment.notify();
        }
    }
}
