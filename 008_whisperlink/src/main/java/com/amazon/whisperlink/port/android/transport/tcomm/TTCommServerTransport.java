package com.amazon.whisperlink.port.android.transport.tcomm;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class implements a {@link TServerTransport} that communicates over TComm layer.
 */
public class TTCommServerTransport extends TServerTransport {
    
    /**
     * Class that handles open and close control messages
     */
    private class CtrlMessageHandler implements TCommMessageBroker.ControlMessageHandler {
        /**
         * Runs on the broker's side. acceptImpl waits on the same incomingConnections monitor.
         */
        @Override
        public void onOpen(TCommMessageBroker.MessageHolder messageHolder) {
            // queue the open message so that acceptImpl can pick it up
            synchronized(incomingConnections) {
                incomingConnections.add(messageHolder);                        
                incomingConnections.notifyAll();    
            }            
        }

        @Override
        public void onClose(TCommMessageBroker.MessageHolder messageHolder) {
            // Unregisters the receiver that acceptImpl registered for this identity and socket id.
            messageBroker.removeMessageReceiver(messageHolder.getIdentity(), 
                    messageHolder.getMessage().getSocketId());            
        }        
    }           
    
    private static final String TAG = "TTCommServerTransport";
    /**
     * Serves both as the queue of OPEN messages and as the monitor accept waits on.
     */
    private LinkedBlockingQueue<TCommMessageBroker.MessageHolder> incomingConnections;
    private final AtomicBoolean active;
    private Context context;
    private String localDeviceType;
    private String localDSN;
    private TCommMessageBroker messageBroker;
    private final TCommOutputProtocol.MessageWrapper messageWrapper;
    private final int timeout;
    
    /**
     * Constructs a new server transport that handles Whisperlink messages which are packaged
     * into TComm messages.
     * @param context android context
     * @param channelToListen TComm standard channel that would be used to receive messages for this server
     * @param localDeviceType the type of this device
     * @param localDSN DSN of this device
     * @param timeout global timeout which will be used for all read operations 
     */
    public TTCommServerTransport(Context context, int channelToListen, String localDeviceType, 
            String localDSN, int timeout) {
        // No message wrapper is used on this path.
        this(context, channelToListen, localDeviceType, localDSN, null, timeout);
    }
    
    /**
     * Constructs a new server transport
     * @param context android context
     * @param channelToListen TComm standard channel that would be used to receive messages for this server
     * @param localDeviceType the type of this device
     * @param localDSN DSN of this device
     * @param messageWrapper {@link TCommOutputProtocol.MessageWrapper} class that strips off the header part added by
     * TComm and return that stripped message for this class to consume 
     * @param timeout global timeout which will be used for all read operations 
     */
    /* package */ TTCommServerTransport(Context context, int channelToListen, 
            String localDeviceType, String localDSN, 
            TCommOutputProtocol.MessageWrapper messageWrapper, int timeout) {    
        this.context = context;
        this.incomingConnections = new LinkedBlockingQueue<TCommMessageBroker.MessageHolder>();
        this.localDeviceType = localDeviceType;
        this.localDSN = localDSN;
        this.messageBroker = new TCommMessageBroker(context, channelToListen, 
                new CtrlMessageHandler(), "Server", messageWrapper);
        this.active = new AtomicBoolean(false);
        this.messageWrapper = messageWrapper;
        this.timeout = timeout;
    }
    
    /**
     * Set this if you want all open and close messages to be routed to you
     * @param messageHanlderRegistrar Registrar class which will be used by
     * TCommMessageBroker to register for open and close messages
     */
    /* package */ void setMessageHandlerRegistrar(
            TCommMessageHandlerRegistrar messageHanlderRegistrar) {
        this.messageBroker.setMessageHandlerRegistrar(messageHanlderRegistrar);
    }

    @Override
    public void listen() throws TTransportException {
        // The broker starts before the transport becomes active. acceptImpl returns null
        // immediately if called before listen().
        this.messageBroker.start();       
        this.active.set(true);
    }

    @Override
    public void close() {
        // Marked inactive before the broker stops, so a woken acceptImpl returns null.
        this.active.set(false);
        synchronized(incomingConnections) {
            incomingConnections.notifyAll();
        }
        this.messageBroker.stop();
    }
    
    /**
     * This method waits for {@link TCommMessageType#OPEN} messages and
     * returns a {@link TTransport} on which reads and writes can happen
     * to the sender of the open message.
     * 
     */
    @Override
    protected TTransport acceptImpl() throws TTransportException {
        /*
         * Open messages are queued by the control message handler
         * of the TCommMessageBroker started in listen()
         */        
        while(this.active.get()) {
            TCommMessageBroker.MessageHolder holder = null;
            synchronized(incomingConnections) {
                // This is a single wait, not a loop. poll may still return null, and the outer
                // loop then waits again.
                if(this.incomingConnections.isEmpty()) {
                    try {
                        this.incomingConnections.wait();
                    } catch (InterruptedException e) {
                        throw new TTransportException("Interrupted while listening for connections", e);
                    }                    
                }                
                
                // The server was closed while waiting, so accept returns null.
                if(!active.get()) {
                    Log.info(TAG, "Exiting since server transport is not active anymore");
                    return null;
                }
                
                holder = this.incomingConnections.poll();
            }
            
            if(holder != null) {
                // An OPEN message must carry no payload. Leftover bytes abort this accept with an
                // exception.
                if(holder.getMessage().getAvailableBytes() > 0) {
                    throw new TTransportException("Open message contains extra information." +
                    		" Possibly bad format. Extra bytes present :" + 
                            holder.getMessage().getAvailableBytes());
                }
                
                TCommMessageBroker.DeviceIdentity identity = holder.getIdentity();
                if(identity == null) {
                    throw new TTransportException("Identity of the sender is not present");
                }                
                
                TCommInputProtocol message = holder.getMessage();
                
                // create a new passive transport with device and other end
                // details from this socket and return the new transport
                TTCommPassiveTransport transport = new TTCommPassiveTransport(this.context, this.localDeviceType, 
                        this.localDSN, identity.getDeviceType(), identity.getDeviceSerialNumber(),                
                        message.getResponseChannel(), TTCommTransportFactory.WHISPERLINK_TCOMM_CHANNEL, 
                        message.getSocketId(), message.getSequenceNumber(), this.messageWrapper, this.timeout);
                // Registered after construction so the broker delivers this socket's later
                // messages and close to the new transport.
                this.messageBroker.addMessageReceiver(identity, message.getSocketId(), 
                        transport);
                return transport;
            } 
        }
        
        return null;
    }
}
