package com.amazon.whisperlink.port.android.transport.tcomm;

import amazon.communication.CommunicationFactory;
import amazon.communication.Message;
import amazon.communication.MessageHandler;
import amazon.communication.RegistrationFailedException;
import amazon.communication.identity.EndpointIdentity;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TTransportException;

/**
 * Receives the TComm messages of the WhisperLink sockets on one TComm channel and hands them on:
 * OPEN to the control handler, socket bytes to the socket they belong to (by sender and socket id),
 * CLOSE to both.
 */
public class TCommMessageBroker {
    private static final String TAG = "TCommMessageBroker";

    /**
     * The channel is picked on start from the free client channels.
     */
    public static final int ANY_CHANNEL = -1;

    /**
     * A socket that takes the messages addressed to it.
     */
    public interface MessageReceiver {
        void processMessage(TCommInputProtocol message);

        /**
         * The other end closed the socket.
         */
        void onClose(TCommInputProtocol closeMessage);
    }

    /**
     * Takes the OPEN and CLOSE messages.
     */
    public interface ControlMessageHandler {
        void onOpen(MessageHolder messageHolder);

        void onClose(MessageHolder messageHolder);
    }

    /**
     * A device by its TComm device type and serial number.
     */
    public static class DeviceIdentity {
        private final String deviceType;
        private final String deviceSerialNumber;

        public DeviceIdentity(String deviceType, String deviceSerialNumber) {
            this.deviceType = deviceType;
            this.deviceSerialNumber = deviceSerialNumber;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceSerialNumber() {
            return deviceSerialNumber;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DeviceIdentity)) {
                return false;
            }
            DeviceIdentity that = (DeviceIdentity) other;
            return String.valueOf(deviceType).equals(String.valueOf(that.deviceType))
                    && String.valueOf(deviceSerialNumber).equals(String.valueOf(that.deviceSerialNumber));
        }

        @Override
        public int hashCode() {
            return 31 * String.valueOf(deviceType).hashCode() + String.valueOf(deviceSerialNumber).hashCode();
        }

        @Override
        public String toString() {
            return deviceType + "/" + deviceSerialNumber;
        }
    }

    /**
     * A message with the device that sent it.
     */
    public static class MessageHolder {
        private final DeviceIdentity identity;
        private final TCommInputProtocol message;

        public MessageHolder(DeviceIdentity identity, TCommInputProtocol message) {
            this.identity = identity;
            this.message = message;
        }

        public DeviceIdentity getIdentity() {
            return identity;
        }

        public TCommInputProtocol getMessage() {
            return message;
        }
    }

    private final Context context;
    private final ControlMessageHandler controlMessageHandler;
    private final String name;
    private final TCommOutputProtocol.MessageWrapper messageWrapper;
    private final Map<String, MessageReceiver> receivers = new ConcurrentHashMap<String, MessageReceiver>();
    private final Map<EndpointIdentity, ByteArrayOutputStream> fragments = new ConcurrentHashMap<EndpointIdentity, ByteArrayOutputStream>();
    private final int requestedChannel;
    private int channel;
    private boolean started = false;
    private TCommMessageHandlerRegistrar messageHandlerRegistrar;

    private final MessageHandler handler = new MessageHandler() {
        @Override
        public void onMessage(EndpointIdentity sender, Message message) {
            try {
                dispatch(readAll(message.getPayload()));
            } catch (IOException e) {
                Log.warning(TAG, name + ": dropped a malformed message from " + sender, e);
            }
        }

        @Override
        public void onMessageFragment(EndpointIdentity sender, int fragmentIndex, Message fragment, boolean lastFragment) {
            try {
                ByteArrayOutputStream collected = fragments.get(sender);
                if (collected == null || fragmentIndex == 0) {
                    collected = new ByteArrayOutputStream();
                    fragments.put(sender, collected);
                }
                collected.write(readAll(fragment.getPayload()));
                if (lastFragment) {
                    fragments.remove(sender);
                    dispatch(collected.toByteArray());
                }
            } catch (IOException e) {
                fragments.remove(sender);
                Log.warning(TAG, name + ": dropped a malformed fragment from " + sender, e);
            }
        }
    };

    public TCommMessageBroker(Context context, int channel, ControlMessageHandler controlMessageHandler, String name) {
        this(context, channel, controlMessageHandler, name, null);
    }

    public TCommMessageBroker(Context context, int channel, ControlMessageHandler controlMessageHandler, String name,
            TCommOutputProtocol.MessageWrapper messageWrapper) {
        this.context = context;
        this.requestedChannel = channel;
        this.channel = channel;
        this.controlMessageHandler = controlMessageHandler;
        this.name = name;
        this.messageWrapper = messageWrapper;
    }

    public synchronized void setMessageHandlerRegistrar(TCommMessageHandlerRegistrar registrar) {
        this.messageHandlerRegistrar = registrar;
    }

    private synchronized TCommMessageHandlerRegistrar getRegistrar() {
        if (messageHandlerRegistrar == null) {
            messageHandlerRegistrar = new TCommMessageHandlerRegistrar() {
                @Override
                public void registerMessageHandler(int channel, MessageHandler handler) throws RegistrationFailedException {
                    CommunicationFactory.getCommunicationManager(context).registerMessageHandler(channel, handler);
                }

                @Override
                public void deregisterMessageHandler(int channel) throws RegistrationFailedException {
                    CommunicationFactory.getCommunicationManager(context).deregisterMessageHandler(channel);
                }
            };
        }
        return messageHandlerRegistrar;
    }

    /**
     * Registers on the channel, or on the first free client channel when none was given.
     *
     * @throws TTransportException when no channel could be registered
     */
    public synchronized void start() throws TTransportException {
        if (started) {
            return;
        }
        TCommMessageHandlerRegistrar registrar = getRegistrar();
        if (requestedChannel != ANY_CHANNEL) {
            try {
                registrar.registerMessageHandler(requestedChannel, handler);
                channel = requestedChannel;
            } catch (RegistrationFailedException | RuntimeException e) {
                throw new TTransportException("Could not register on TComm channel " + requestedChannel, e);
            }
        } else {
            channel = ANY_CHANNEL;
            for (int candidate = TTCommTransportFactory.CHANNEL_LOWER_BOUND;
                    candidate <= TTCommTransportFactory.CHANNEL_UPPER_BOUND; candidate++) {
                try {
                    registrar.registerMessageHandler(candidate, handler);
                    channel = candidate;
                    break;
                } catch (RegistrationFailedException e) {
                    Log.debug(TAG, name + ": channel " + candidate + " taken");
                }
            }
            if (channel == ANY_CHANNEL) {
                throw new TTransportException("No free TComm channel for " + name);
            }
        }
        started = true;
        Log.info(TAG, name + ": listening on TComm channel " + channel);
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            getRegistrar().deregisterMessageHandler(channel);
        } catch (RegistrationFailedException | RuntimeException e) {
            Log.warning(TAG, name + ": could not deregister channel " + channel, e);
        }
        receivers.clear();
        if (requestedChannel == ANY_CHANNEL) {
            channel = ANY_CHANNEL;
        }
    }

    /**
     * @return the channel the broker listens on; {@link #ANY_CHANNEL} before start picks one
     */
    public synchronized int getChannel() {
        return channel;
    }

    public void addMessageReceiver(DeviceIdentity identity, String socketId, MessageReceiver receiver) {
        receivers.put(key(identity, socketId), receiver);
    }

    public MessageReceiver getReceiver(DeviceIdentity identity, String socketId) {
        return receivers.get(key(identity, socketId));
    }

    public void removeMessageReceiver(DeviceIdentity identity, String socketId) {
        receivers.remove(key(identity, socketId));
    }

    private static String key(DeviceIdentity identity, String socketId) {
        return identity + "#" + socketId;
    }

    private void dispatch(byte[] payload) throws IOException {
        if (messageWrapper != null) {
            payload = messageWrapper.unwrap(payload);
        }
        TCommInputProtocol message = new TCommInputProtocol(payload);
        DeviceIdentity identity = new DeviceIdentity(message.getDeviceType(), message.getDeviceSerialNumber());
        MessageReceiver receiver = getReceiver(identity, message.getSocketId());
        switch (message.getType()) {
            case OPEN:
                controlMessageHandler.onOpen(new MessageHolder(identity, message));
                break;
            case WHISPERLINK_MESSAGE:
                if (receiver != null) {
                    receiver.processMessage(message);
                } else {
                    Log.warning(TAG, name + ": message for unknown socket " + message.getSocketId() + " of " + identity);
                }
                break;
            case CLOSE:
                if (receiver != null) {
                    receiver.onClose(message);
                }
                controlMessageHandler.onClose(new MessageHolder(identity, message));
                break;
            default:
                break;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }
}
