package com.amazon.messaging.common.whisperplay.internal.control;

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
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift service "WhisperPlayPlaybackControl" (service id amzn.aiv): lets a remote controller resume (play) and
 * pause the playback of the device that offers it. Both calls take no arguments and return nothing.
 */
public class WhisperPlayPlaybackControl {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * Resumes playback.
         *
         * @throws TException if the call fails
         */
        void play() throws TException;

        /**
         * Pauses playback.
         *
         * @throws TException if the call fails
         */
        void pause() throws TException;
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
        public void play() throws TException {
            call("play");
        }

        @Override
        public void pause() throws TException {
            call("pause");
        }

        private void call(final String name) throws TException {
            oprot_.writeMessageBegin(new TMessage(name, TMessageType.CALL, ++seqid_));
            EmptyStruct.write(oprot_, name + "_args");
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            final TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                final TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,
                        name + " failed: out of sequence response");
            }
            EmptyStruct.read(iprot_);
            iprot_.readMessageEnd();
        }
    }

    /**
     * Reads calls from a protocol, runs them on an {@link Iface} and writes the replies.
     */
    public static class Processor implements TProcessor {

        private interface ProcessFunction {
            void run() throws TException;
        }

        private final Map<String, ProcessFunction> mProcessMap = new HashMap<String, ProcessFunction>();

        public Processor(final Iface iface) {
            mProcessMap.put("play", new ProcessFunction() {
                @Override
                public void run() throws TException {
                    iface.play();
                }
            });
            mProcessMap.put("pause", new ProcessFunction() {
                @Override
                public void run() throws TException {
                    iface.pause();
                }
            });
        }

        @Override
        public boolean process(final TProtocol iprot, final TProtocol oprot) throws TException {
            final TMessage msg = iprot.readMessageBegin();
            final ProcessFunction fn = mProcessMap.get(msg.name);
            if (fn == null) {
                TProtocolUtil.skip(iprot, TType.STRUCT);
                iprot.readMessageEnd();
                writeException(oprot, msg, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                        "Invalid method name: '" + msg.name + "'"));
                return true;
            }
            EmptyStruct.read(iprot);
            iprot.readMessageEnd();
            try {
                fn.run();
            } catch (final TException e) {
                writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR,
                        e.getMessage()));
                return true;
            }
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
            EmptyStruct.write(oprot, msg.name + "_result");
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return true;
        }

        private static void writeException(final TProtocol oprot, final TMessage msg,
                final TApplicationException x) throws TException {
            oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }

    /**
     * The arguments and results of play and pause: structs without fields.
     */
    private static final class EmptyStruct {
        private EmptyStruct() {
        }

        static void read(final TProtocol iprot) throws TException {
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

        static void write(final TProtocol oprot, final String name) throws TException {
            oprot.writeStructBegin(new TStruct(name));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
