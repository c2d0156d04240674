package com.amazon.whisperlink.service.event;

import java.util.ArrayList;
import java.util.List;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift callback service of a subscriber. All calls are oneway.
 */
public class PropertyChangeCallback {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * One subscribed property changed.
         */
        void onPropertyChanged(Device publisher, Description publisherService, Property property) throws TException;

        /**
         * Several subscribed properties changed together.
         */
        void onPropertiesChanged(Device publisher, Description publisherService, List<Property> properties) throws TException;

        /**
         * The publisher withdrew its properties; its subscriptions ended.
         */
        void publisherDeregistered(Device publisher, Description publisherService) throws TException;
    }

    /**
     * Calls the service over a protocol.
     */
    public static class Client extends TServiceClient implements Iface {

        /**
         * Makes clients for a connection.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            @Override
            public Client getClient(TProtocol prot) {
                return new Client(prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public void onPropertyChanged(Device publisher, Description publisherService, Property property) throws TException {
            oprot_.writeMessageBegin(new TMessage("onPropertyChanged", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("onPropertyChanged_args"));
            if (publisher != null) {
                oprot_.writeFieldBegin(new TField("publisher", TType.STRUCT, (short) 1));
                publisher.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (publisherService != null) {
                oprot_.writeFieldBegin(new TField("publisherService", TType.STRUCT, (short) 2));
                publisherService.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (property != null) {
                oprot_.writeFieldBegin(new TField("property", TType.STRUCT, (short) 3));
                property.write(oprot_);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void onPropertiesChanged(Device publisher, Description publisherService, List<Property> properties) throws TException {
            oprot_.writeMessageBegin(new TMessage("onPropertiesChanged", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("onPropertiesChanged_args"));
            if (publisher != null) {
                oprot_.writeFieldBegin(new TField("publisher", TType.STRUCT, (short) 1));
                publisher.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (publisherService != null) {
                oprot_.writeFieldBegin(new TField("publisherService", TType.STRUCT, (short) 2));
                publisherService.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (properties != null) {
                oprot_.writeFieldBegin(new TField("properties", TType.LIST, (short) 3));
                oprot_.writeListBegin(new TList(TType.STRUCT, properties.size()));
                for (Property _iter0 : properties) {
                    _iter0.write(oprot_);
                }
                oprot_.writeListEnd();
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void publisherDeregistered(Device publisher, Description publisherService) throws TException {
            oprot_.writeMessageBegin(new TMessage("publisherDeregistered", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("publisherDeregistered_args"));
            if (publisher != null) {
                oprot_.writeFieldBegin(new TField("publisher", TType.STRUCT, (short) 1));
                publisher.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (publisherService != null) {
                oprot_.writeFieldBegin(new TField("publisherService", TType.STRUCT, (short) 2));
                publisherService.write(oprot_);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }
    }

    /**
     * Reads calls from a protocol, runs them on an {@link Iface} and writes the replies.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private final I iface;

        public Processor(I iface) {
            this.iface = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            if ("onPropertyChanged".equals(msg.name)) {
                Device publisher = null;
                Description publisherService = null;
                Property property = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                publisher = new Device();
                                publisher.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                publisherService = new Description();
                                publisherService.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.STRUCT) {
                                property = new Property();
                                property.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                try {
                    iface.onPropertyChanged(publisher, publisherService, property);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            } else if ("onPropertiesChanged".equals(msg.name)) {
                Device publisher = null;
                Description publisherService = null;
                List<Property> properties = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                publisher = new Device();
                                publisher.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                publisherService = new Description();
                                publisherService.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    properties = new ArrayList<Property>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        Property _elem0 = new Property();
                                        _elem0.read(iprot);
                                        properties.add(_elem0);
                                    }
                                    iprot.readListEnd();
                                }
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                try {
                    iface.onPropertiesChanged(publisher, publisherService, properties);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            } else if ("publisherDeregistered".equals(msg.name)) {
                Device publisher = null;
                Description publisherService = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                publisher = new Device();
                                publisher.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                publisherService = new Description();
                                publisherService.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                try {
                    iface.publisherDeregistered(publisher, publisherService);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            }
            TProtocolUtil.skip(iprot, TType.STRUCT);
            iprot.readMessageEnd();
            writeException(oprot, msg, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                    "Invalid method name: '" + msg.name + "'"));
            return true;
        }

        private static void writeException(TProtocol oprot, TMessage msg, TApplicationException x) throws TException {
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }
}
