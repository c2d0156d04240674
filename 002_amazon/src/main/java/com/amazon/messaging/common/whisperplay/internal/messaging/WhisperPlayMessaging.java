package com.amazon.messaging.common.whisperplay.internal.messaging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift service "WhisperPlayMessaging" (service id amzn.aiv.messaging): one call, send(binary bytes), that
 * hands one serialized message to the device that offers the service.
 */
public class WhisperPlayMessaging {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * Delivers one message.
         *
         * @param bytes the message, a UTF-8 JSON object
         * @throws TException if the call fails
         */
        void send(byte[] bytes) throws TException;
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
            public Client getClient(final TProtocol prot) {
                return new Client(prot);
            }

            @Override
            public Client getClient(final TProtocol iprot, final TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(final TProtocol prot) {
            super(prot, prot);
        }

        public Client(final TProtocol iprot, final TProtocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public void send(final byte[] bytes) throws TException {
            send_send(bytes);
            recv_send();
        }

        public void send_send(final byte[] bytes) throws TException {
            oprot_.writeMessageBegin(new TMessage("send", TMessageType.CALL, ++seqid_));
            new send_args(bytes).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        public void recv_send() throws TException {
            final TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                final TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,
                        "send failed: out of sequence response");
            }
            new send_result().read(iprot_);
            iprot_.readMessageEnd();
        }
    }

    /**
     * Reads calls from a protocol, runs them on an {@link Iface} and writes the replies.
     */
    public static class Processor implements TProcessor {

        private interface ProcessFunction {
            void process(int seqid, TProtocol iprot, TProtocol oprot) throws TException;
        }

        private final Iface mIface;
        private final Map<String, ProcessFunction> mProcessMap = new HashMap<String, ProcessFunction>();

        public Processor(final Iface iface) {
            mIface = iface;
            mProcessMap.put("send", new send());
        }

        @Override
        public boolean process(final TProtocol iprot, final TProtocol oprot) throws TException {
            final TMessage msg = iprot.readMessageBegin();
            final ProcessFunction fn = mProcessMap.get(msg.name);
            if (fn == null) {
                TProtocolUtil.skip(iprot, TType.STRUCT);
                iprot.readMessageEnd();
                final TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                        "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            fn.process(msg.seqid, iprot, oprot);
            return true;
        }

        private class send implements ProcessFunction {
            @Override
            public void process(final int seqid, final TProtocol iprot, final TProtocol oprot) throws TException {
                final send_args args = new send_args();
                try {
                    args.read(iprot);
                } catch (final TProtocolException e) {
                    iprot.readMessageEnd();
                    writeException(oprot, "send", seqid,
                            new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage()));
                    return;
                }
                iprot.readMessageEnd();
                try {
                    mIface.send(args.bytes);
                } catch (final TException e) {
                    writeException(oprot, "send", seqid,
                            new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return;
                }
                oprot.writeMessageBegin(new TMessage("send", TMessageType.REPLY, seqid));
                new send_result().write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        }

        private static void writeException(final TProtocol oprot, final String name, final int seqid,
                final TApplicationException x) throws TException {
            oprot.writeMessageBegin(new TMessage(name, TMessageType.EXCEPTION, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }

    /**
     * The arguments of send: field 1, the message bytes.
     */
    public static class send_args {
        private static final TStruct STRUCT_DESC = new TStruct("send_args");
        private static final TField BYTES_FIELD_DESC = new TField("bytes", TType.STRING, (short) 1);

        public byte[] bytes;

        public send_args() {
        }

        public send_args(final byte[] bytes) {
            this.bytes = bytes;
        }

        public void read(final TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                final TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 1 && field.type == TType.STRING) {
                    final ByteBuffer buffer = iprot.readBinary();
                    this.bytes = new byte[buffer.remaining()];
                    buffer.get(this.bytes);
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            if (this.bytes == null) {
                throw new TProtocolException("Required field 'bytes' was not present");
            }
        }

        public void write(final TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            if (this.bytes != null) {
                oprot.writeFieldBegin(BYTES_FIELD_DESC);
                oprot.writeBinary(ByteBuffer.wrap(this.bytes));
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * The (empty) result of send.
     */
    public static class send_result {
        private static final TStruct STRUCT_DESC = new TStruct("send_result");

        public void read(final TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                final TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(final TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
