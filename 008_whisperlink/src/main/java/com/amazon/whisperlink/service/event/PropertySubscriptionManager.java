package com.amazon.whisperlink.service.event;

import java.util.ArrayList;
import java.util.List;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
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
 * Thrift service "amzn.wpen.sub": subscriptions to the properties of the publishers of a device.
 */
public class PropertySubscriptionManager {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * Subscribes the callback to the properties of the publisher.
         */
        SubscriptionReply subscribeListener(Description publisher, DeviceCallback callback, List<PropertySubscriptionInfo> propertiesInfo) throws TException;

        /**
         * Extends a subscription.
         */
        SubscriptionReply renewSubscription(String subscriptionId) throws TException;

        /**
         * Ends a subscription.
         */
        ResultCode cancelSubscription(String subscriptionId) throws TException;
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
        public SubscriptionReply subscribeListener(Description publisher, DeviceCallback callback, List<PropertySubscriptionInfo> propertiesInfo) throws TException {
            oprot_.writeMessageBegin(new TMessage("subscribeListener", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("subscribeListener_args"));
            if (publisher != null) {
                oprot_.writeFieldBegin(new TField("publisher", TType.STRUCT, (short) 1));
                publisher.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (callback != null) {
                oprot_.writeFieldBegin(new TField("callback", TType.STRUCT, (short) 2));
                callback.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (propertiesInfo != null) {
                oprot_.writeFieldBegin(new TField("propertiesInfo", TType.LIST, (short) 3));
                oprot_.writeListBegin(new TList(TType.STRUCT, propertiesInfo.size()));
                for (PropertySubscriptionInfo _iter0 : propertiesInfo) {
                    _iter0.write(oprot_);
                }
                oprot_.writeListEnd();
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
                        "subscribeListener failed: out of sequence response");
            }
            SubscriptionReply success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    success = new SubscriptionReply();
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
                    "subscribeListener failed: unknown result");
        }

        @Override
        public SubscriptionReply renewSubscription(String subscriptionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("renewSubscription", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("renewSubscription_args"));
            if (subscriptionId != null) {
                oprot_.writeFieldBegin(new TField("subscriptionId", TType.STRING, (short) 1));
                oprot_.writeString(subscriptionId);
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
                        "renewSubscription failed: out of sequence response");
            }
            SubscriptionReply success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    success = new SubscriptionReply();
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
                    "renewSubscription failed: unknown result");
        }

        @Override
        public ResultCode cancelSubscription(String subscriptionId) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelSubscription", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("cancelSubscription_args"));
            if (subscriptionId != null) {
                oprot_.writeFieldBegin(new TField("subscriptionId", TType.STRING, (short) 1));
                oprot_.writeString(subscriptionId);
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
                        "cancelSubscription failed: out of sequence response");
            }
            ResultCode success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.I32) {
                    success = ResultCode.findByValue(iprot_.readI32());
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
                    "cancelSubscription failed: unknown result");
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
            if ("subscribeListener".equals(msg.name)) {
                Description publisher = null;
                DeviceCallback callback = null;
                List<PropertySubscriptionInfo> propertiesInfo = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                publisher = new Description();
                                publisher.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.STRUCT) {
                                callback = new DeviceCallback();
                                callback.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    propertiesInfo = new ArrayList<PropertySubscriptionInfo>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        PropertySubscriptionInfo _elem0 = new PropertySubscriptionInfo();
                                        _elem0.read(iprot);
                                        propertiesInfo.add(_elem0);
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
                SubscriptionReply success;
                try {
                    success = iface.subscribeListener(publisher, callback, propertiesInfo);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("subscribeListener_result"));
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
            } else if ("renewSubscription".equals(msg.name)) {
                String subscriptionId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRING) {
                                subscriptionId = iprot.readString();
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
                SubscriptionReply success;
                try {
                    success = iface.renewSubscription(subscriptionId);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("renewSubscription_result"));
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
            } else if ("cancelSubscription".equals(msg.name)) {
                String subscriptionId = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRING) {
                                subscriptionId = iprot.readString();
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
                ResultCode success;
                try {
                    success = iface.cancelSubscription(subscriptionId);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("cancelSubscription_result"));
                if (success != null) {
                    oprot.writeFieldBegin(new TField("success", TType.I32, (short) 0));
                    oprot.writeI32(success.getValue());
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
