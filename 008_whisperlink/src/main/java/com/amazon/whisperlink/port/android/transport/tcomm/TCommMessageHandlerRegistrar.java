package com.amazon.whisperlink.port.android.transport.tcomm;

import amazon.communication.MessageHandler;
import amazon.communication.RegistrationFailedException;

/**
 * Where a {@link TCommMessageBroker} registers its TComm message handler; by default TComm's
 * communication manager.
 */
public interface TCommMessageHandlerRegistrar {

    void registerMessageHandler(int channel, MessageHandler handler) throws RegistrationFailedException;

    void deregisterMessageHandler(int channel) throws RegistrationFailedException;
}
