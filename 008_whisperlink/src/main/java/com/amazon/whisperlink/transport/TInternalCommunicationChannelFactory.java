package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel between the services of the own device, addressed by service id.
 */
public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    TTransport getTransport(String serviceId, int timeout) throws TTransportException;

    TTransport getSecureTransport(String serviceId, int timeout) throws TTransportException;

    TServerTransport getServerTransport(String serviceId, int timeout) throws TTransportException;

    TServerTransport getSecureServerTransport(String serviceId, int timeout) throws TTransportException;
}
