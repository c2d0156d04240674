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
 * Thrift service "amzn.auth.in" of the own device: the tokens this device presents to others.
 */
public class AuthDaemonInternal {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * The token for the service of the device; a new one is made when none is held and create is set.
         */
        AuthToken getToken(Description service, Device device, boolean create) throws TException;

        /**
         * Forgets the tokens held for the device.
         */
        void revokeTokens(Device device) throws TException;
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
        public AuthToken getToken(Description service, Device device, boolean create) throws TException {
            oprot_.writeMessageBegin(new TMessage("getToken", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("getToken_args"));
            if (service != null) {
                oprot_.writeFieldBegin(new TField("service", TType.STRUCT, (short) 1));
                service.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (device != null) {
                oprot_.writeFieldBegin(new TField("device", TType.STRUCT, (short) 2));
                device.write(oprot_);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldBegin(new TField("create", TType.BOOL, (short) 3));
            oprot_.writeBool(create);
            oprot_.writeFieldEnd();
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,
                        "getToken failed: out of sequence response");
            }
            AuthToken success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    success = new AuthToken();
                    success.read(iprot_);
                } else {
                    TProtocolUtil.skip(iprot_, field.type);
                }
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
            if (success != null) {
                return success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT,
                    "getToken failed: unknown result");
        }

        @Override
        public void revokeTokens(Device device) throws TException {
            oprot_.writeMessageBegin(new TMessage("revokeTokens", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("revokeTokens_args"));
            if (device != null) {
                oprot_.writeFieldBegin(new TField("device", TType.STRUCT, (short) 1));
                device.write(oprot_);
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldStop();
            oprot_.writeStructEnd();
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,
                        "revokeTokens failed: out of sequence response");
            }
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot_, field.type);
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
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
            if ("getToken".equals(msg.name)) {
                Description service = null;
                Device device = null;
                boolean create = false;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                service = new Description();
                                service.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                device = new Device();
                                device.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.BOOL) {
                                create = iprot.readBool();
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
                AuthToken success;
                try {
                    success = iface.getToken(service, device, create);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("getToken_result"));
                if (success != null) {
                    oprot.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
                    success.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("revokeTokens".equals(msg.name)) {
                Device device = null;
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
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                Object success;
                try {
                    iface.revokeTokens(device);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("revokeTokens_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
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
