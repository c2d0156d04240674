package com.amazon.whisperlink.service;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift callback service of the registrar. All calls are oneway.
 */
public class RegistrarCb {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * A service was found (or registered locally).
         */
        void serviceAdded(Device device, Description description, String explorerId) throws TException;

        /**
         * A service was lost.
         */
        void serviceRemoved(Device device, Description description, String explorerId) throws TException;

        /**
         * A search round of the explorer ended.
         */
        void searchComplete(String explorerId) throws TException;

        /**
         * The explorer stopped making this device discoverable.
         */
        void discoveryComplete(String explorerId) throws TException;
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
        public void serviceAdded(Device device, Description description, String explorerId) throws TException {
            oprot_.writeMessageBegin(new TMessage("serviceAdded", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("serviceAdded_args"));
            if (device != null) {
                oprot_.writeFieldBegin(new TField("device", TType.STRUCT, (short) 1));
                device.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (description != null) {
                oprot_.writeFieldBegin(new TField("description", TType.STRUCT, (short) 2));
                description.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (explorerId != null) {
                oprot_.writeFieldBegin(new TField("explorerId", TType.STRING, (short) 3));
                oprot_.writeString(explorerId);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void serviceRemoved(Device device, Description description, String explorerId) throws TException {
            oprot_.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("serviceRemoved_args"));
            if (device != null) {
                oprot_.writeFieldBegin(new TField("device", TType.STRUCT, (short) 1));
                device.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (description != null) {
                oprot_.writeFieldBegin(new TField("description", TType.STRUCT, (short) 2));
                description.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (explorerId != null) {
                oprot_.writeFieldBegin(new TField("explorerId", TType.STRING, (short) 3));
                oprot_.writeString(explorerId);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void searchComplete(String explorerId) throws TException {
            oprot_.writeMessageBegin(new TMessage("searchComplete", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("searchComplete_args"));
            if (explorerId != null) {
                oprot_.writeFieldBegin(new TField("explorerId", TType.STRING, (short) 1));
                oprot_.writeString(explorerId);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        @Override
        public void discoveryComplete(String explorerId) throws TException {
            oprot_.writeMessageBegin(new TMessage("discoveryComplete", TMessageType.ONEWAY, ++seqid_));
            oprot_.writeStructBegin(new TStruct("discoveryComplete_args"));
            if (explorerId != null) {
                oprot_.writeFieldBegin(new TField("explorerId", TType.STRING, (short) 1));
                oprot_.writeString(explorerId);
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
            if ("serviceAdded".equals(msg.name)) {
                Device device = null;
                Description description = null;
                String explorerId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                device = new Device();
                                device.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                description = new Description();
                                description.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.STRING) {
                                explorerId = iprot.readString();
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
                    iface.serviceAdded(device, description, explorerId);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            } else if ("serviceRemoved".equals(msg.name)) {
                Device device = null;
                Description description = null;
                String explorerId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                device = new Device();
                                device.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                description = new Description();
                                description.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.STRING) {
                                explorerId = iprot.readString();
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
                    iface.serviceRemoved(device, description, explorerId);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            } else if ("searchComplete".equals(msg.name)) {
                String explorerId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRING) {
                                explorerId = iprot.readString();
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
                    iface.searchComplete(explorerId);
                } catch (TException e) {
                    // A oneway call has no reply to carry the failure.
                }
                return true;
            } else if ("discoveryComplete".equals(msg.name)) {
                String explorerId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRING) {
                                explorerId = iprot.readString();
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
                    iface.discoveryComplete(explorerId);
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
