package com.amazon.whisperlink.prv.service.wifi;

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
 * Thrift service "amzn.wifi.cred": hands Wi-Fi credentials to a device that answers a challenge.
 */
public class WifiCredSharingMagic {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * Opens a transfer session and returns its id.
         */
        int startWifiCredshare(String requester, AuthMethod method) throws TException;

        /**
         * Asks the server to prepare a challenge for the requesting device.
         */
        void startChallenge(int sessionId, ChallengeParams params) throws TException;

        /**
         * The challenge, or NOT_READY while it is being prepared.
         */
        ChallengeFromServer getChallenge(int sessionId) throws TException;

        /**
         * The credentials when the solution (base64 HMAC of the challenge) is right, else an error.
         */
        Credentials getCredentials(int sessionId, String solution) throws TException;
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
        public int startWifiCredshare(String requester, AuthMethod method) throws TException {
            oprot_.writeMessageBegin(new TMessage("startWifiCredshare", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("startWifiCredshare_args"));
            if (requester != null) {
                oprot_.writeFieldBegin(new TField("requester", TType.STRING, (short) 1));
                oprot_.writeString(requester);
                oprot_.writeFieldEnd();
            }
            if (method != null) {
                oprot_.writeFieldBegin(new TField("method", TType.I32, (short) 2));
                oprot_.writeI32(method.getValue());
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
                        "startWifiCredshare failed: out of sequence response");
            }
            int success = 0;
            boolean successSet = false;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.I32) {
                    success = iprot_.readI32();
                    successSet = true;
                } else {
                    TProtocolUtil.skip(iprot_, field.type);
                }
                iprot_.readFieldEnd();
            }
            iprot_.readStructEnd();
            iprot_.readMessageEnd();
            if (successSet) {
                return success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT,
                    "startWifiCredshare failed: unknown result");
        }

        @Override
        public void startChallenge(int sessionId, ChallengeParams params) throws TException {
            oprot_.writeMessageBegin(new TMessage("startChallenge", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("startChallenge_args"));
            oprot_.writeFieldBegin(new TField("sessionId", TType.I32, (short) 1));
            oprot_.writeI32(sessionId);
            oprot_.writeFieldEnd();
            if (params != null) {
                oprot_.writeFieldBegin(new TField("params", TType.STRUCT, (short) 2));
                params.write(oprot_);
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
                        "startChallenge failed: out of sequence response");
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

        @Override
        public ChallengeFromServer getChallenge(int sessionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("getChallenge", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("getChallenge_args"));
            oprot_.writeFieldBegin(new TField("sessionId", TType.I32, (short) 1));
            oprot_.writeI32(sessionId);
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
                        "getChallenge failed: out of sequence response");
            }
            ChallengeFromServer success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    success = new ChallengeFromServer();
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
                    "getChallenge failed: unknown result");
        }

        @Override
        public Credentials getCredentials(int sessionId, String solution) throws TException {
            oprot_.writeMessageBegin(new TMessage("getCredentials", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("getCredentials_args"));
            oprot_.writeFieldBegin(new TField("sessionId", TType.I32, (short) 1));
            oprot_.writeI32(sessionId);
            oprot_.writeFieldEnd();
            if (solution != null) {
                oprot_.writeFieldBegin(new TField("solution", TType.STRING, (short) 2));
                oprot_.writeString(solution);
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
                        "getCredentials failed: out of sequence response");
            }
            Credentials success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    success = new Credentials();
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
                    "getCredentials failed: unknown result");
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
            if ("startWifiCredshare".equals(msg.name)) {
                String requester = null;
                AuthMethod method = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRING) {
                                requester = iprot.readString();
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.I32) {
                                method = AuthMethod.findByValue(iprot.readI32());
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
                int success;
                try {
                    success = iface.startWifiCredshare(requester, method);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("startWifiCredshare_result"));
                oprot.writeFieldBegin(new TField("success", TType.I32, (short) 0));
                oprot.writeI32(success);
                oprot.writeFieldEnd();
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("startChallenge".equals(msg.name)) {
                int sessionId = 0;
                ChallengeParams params = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.I32) {
                                sessionId = iprot.readI32();
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                params = new ChallengeParams();
                                params.read(iprot);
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
                    iface.startChallenge(sessionId, params);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("startChallenge_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("getChallenge".equals(msg.name)) {
                int sessionId = 0;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.I32) {
                                sessionId = iprot.readI32();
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
                ChallengeFromServer success;
                try {
                    success = iface.getChallenge(sessionId);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("getChallenge_result"));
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
            } else if ("getCredentials".equals(msg.name)) {
                int sessionId = 0;
                String solution = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.I32) {
                                sessionId = iprot.readI32();
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRING) {
                                solution = iprot.readString();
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
                Credentials success;
                try {
                    success = iface.getCredentials(sessionId, solution);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("getCredentials_result"));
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
