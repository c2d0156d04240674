package com.amazon.whisperlink.service;

import java.util.ArrayList;
import java.util.List;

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
 * Thrift service "amzn.reg": the registry of devices and services that the explorers found.
 */
public class Registrar {

    /**
     * The calls of the service.
     */
    public interface Iface {
        /**
         * Registers a RegistrarCb service that hears of services found and lost.
         */
        void addRegistrarListener(DeviceCallback callback) throws TException;

        /**
         * Removes a listener added with addRegistrarListener.
         */
        void removeRegistrarListener(DeviceCallback callback) throws TException;

        /**
         * The devices (local one included) that offer a service matching the filter; null matches all.
         */
        List<Device> getKnownDevices(DescriptionFilter filter) throws TException;

        /**
         * The services that the device with the uuid of the given device offers.
         */
        List<Description> getServicesByDevice(Device device) throws TException;

        /**
         * Asks the explorers (all when null) to search the network. Each explorer reports searchComplete
         * at the end of a round; a continuous search repeats until cancelSearch.
         */
        void searchAll(DescriptionFilter filter, List<String> explorerIds, boolean continuous) throws TException;

        /**
         * Ends the searches of the explorers (all when null).
         */
        void cancelSearch(List<String> explorerIds) throws TException;

        /**
         * Makes this device announce itself (or stop announcing) on the explorers; a positive timeout ends it.
         */
        void setDiscoverable(boolean discoverable, int timeoutMillis, List<String> explorerIds) throws TException;

        /**
         * Adds a service of this device to the registry and announces it.
         */
        void registerService(Description description) throws TException;

        /**
         * Removes a service of this device.
         */
        void deregisterService(Description description) throws TException;

        /**
         * Checks that the given devices can still be reached and drops those that cannot.
         */
        void verifyConnectivity(List<Device> devices) throws TException;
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
        public void addRegistrarListener(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("addRegistrarListener", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("addRegistrarListener_args"));
            if (callback != null) {
                oprot_.writeFieldBegin(new TField("callback", TType.STRUCT, (short) 1));
                callback.write(oprot_);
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
                        "addRegistrarListener failed: out of sequence response");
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
        public void removeRegistrarListener(DeviceCallback callback) throws TException {
            oprot_.writeMessageBegin(new TMessage("removeRegistrarListener", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("removeRegistrarListener_args"));
            if (callback != null) {
                oprot_.writeFieldBegin(new TField("callback", TType.STRUCT, (short) 1));
                callback.write(oprot_);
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
                        "removeRegistrarListener failed: out of sequence response");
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
        public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
            oprot_.writeMessageBegin(new TMessage("getKnownDevices", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("getKnownDevices_args"));
            if (filter != null) {
                oprot_.writeFieldBegin(new TField("filter", TType.STRUCT, (short) 1));
                filter.write(oprot_);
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
                        "getKnownDevices failed: out of sequence response");
            }
            List<Device> success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.LIST) {
                    {
                        TList _list0 = iprot_.readListBegin();
                        success = new ArrayList<Device>(_list0.size);
                        for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                            Device _elem0 = new Device();
                            _elem0.read(iprot_);
                            success.add(_elem0);
                        }
                        iprot_.readListEnd();
                    }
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
                    "getKnownDevices failed: unknown result");
        }

        @Override
        public List<Description> getServicesByDevice(Device device) throws TException {
            oprot_.writeMessageBegin(new TMessage("getServicesByDevice", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("getServicesByDevice_args"));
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
                        "getServicesByDevice failed: out of sequence response");
            }
            List<Description> success = null;
            iprot_.readStructBegin();
            while (true) {
                TField field = iprot_.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                if (field.id == 0 && field.type == TType.LIST) {
                    {
                        TList _list0 = iprot_.readListBegin();
                        success = new ArrayList<Description>(_list0.size);
                        for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                            Description _elem0 = new Description();
                            _elem0.read(iprot_);
                            success.add(_elem0);
                        }
                        iprot_.readListEnd();
                    }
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
                    "getServicesByDevice failed: unknown result");
        }

        @Override
        public void searchAll(DescriptionFilter filter, List<String> explorerIds, boolean continuous) throws TException {
            oprot_.writeMessageBegin(new TMessage("searchAll", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("searchAll_args"));
            if (filter != null) {
                oprot_.writeFieldBegin(new TField("filter", TType.STRUCT, (short) 1));
                filter.write(oprot_);
                oprot_.writeFieldEnd();
            }
            if (explorerIds != null) {
                oprot_.writeFieldBegin(new TField("explorerIds", TType.LIST, (short) 2));
                oprot_.writeListBegin(new TList(TType.STRING, explorerIds.size()));
                for (String _iter0 : explorerIds) {
                    oprot_.writeString(_iter0);
                }
                oprot_.writeListEnd();
                oprot_.writeFieldEnd();
            }
            oprot_.writeFieldBegin(new TField("continuous", TType.BOOL, (short) 3));
            oprot_.writeBool(continuous);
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
                        "searchAll failed: out of sequence response");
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
        public void cancelSearch(List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("cancelSearch", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("cancelSearch_args"));
            if (explorerIds != null) {
                oprot_.writeFieldBegin(new TField("explorerIds", TType.LIST, (short) 1));
                oprot_.writeListBegin(new TList(TType.STRING, explorerIds.size()));
                for (String _iter0 : explorerIds) {
                    oprot_.writeString(_iter0);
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
                        "cancelSearch failed: out of sequence response");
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
        public void setDiscoverable(boolean discoverable, int timeoutMillis, List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new TMessage("setDiscoverable", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("setDiscoverable_args"));
            oprot_.writeFieldBegin(new TField("discoverable", TType.BOOL, (short) 1));
            oprot_.writeBool(discoverable);
            oprot_.writeFieldEnd();
            oprot_.writeFieldBegin(new TField("timeoutMillis", TType.I32, (short) 2));
            oprot_.writeI32(timeoutMillis);
            oprot_.writeFieldEnd();
            if (explorerIds != null) {
                oprot_.writeFieldBegin(new TField("explorerIds", TType.LIST, (short) 3));
                oprot_.writeListBegin(new TList(TType.STRING, explorerIds.size()));
                for (String _iter0 : explorerIds) {
                    oprot_.writeString(_iter0);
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
                        "setDiscoverable failed: out of sequence response");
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
        public void registerService(Description description) throws TException {
            oprot_.writeMessageBegin(new TMessage("registerService", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("registerService_args"));
            if (description != null) {
                oprot_.writeFieldBegin(new TField("description", TType.STRUCT, (short) 1));
                description.write(oprot_);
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
                        "registerService failed: out of sequence response");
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
        public void deregisterService(Description description) throws TException {
            oprot_.writeMessageBegin(new TMessage("deregisterService", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("deregisterService_args"));
            if (description != null) {
                oprot_.writeFieldBegin(new TField("description", TType.STRUCT, (short) 1));
                description.write(oprot_);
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
                        "deregisterService failed: out of sequence response");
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
        public void verifyConnectivity(List<Device> devices) throws TException {
            oprot_.writeMessageBegin(new TMessage("verifyConnectivity", TMessageType.CALL, ++seqid_));
            oprot_.writeStructBegin(new TStruct("verifyConnectivity_args"));
            if (devices != null) {
                oprot_.writeFieldBegin(new TField("devices", TType.LIST, (short) 1));
                oprot_.writeListBegin(new TList(TType.STRUCT, devices.size()));
                for (Device _iter0 : devices) {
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
                        "verifyConnectivity failed: out of sequence response");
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
            if ("addRegistrarListener".equals(msg.name)) {
                DeviceCallback callback = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                callback = new DeviceCallback();
                                callback.read(iprot);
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
                    iface.addRegistrarListener(callback);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("addRegistrarListener_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("removeRegistrarListener".equals(msg.name)) {
                DeviceCallback callback = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                callback = new DeviceCallback();
                                callback.read(iprot);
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
                    iface.removeRegistrarListener(callback);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("removeRegistrarListener_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("getKnownDevices".equals(msg.name)) {
                DescriptionFilter filter = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                filter = new DescriptionFilter();
                                filter.read(iprot);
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
                List<Device> success;
                try {
                    success = iface.getKnownDevices(filter);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
                if (success != null) {
                    oprot.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                    oprot.writeListBegin(new TList(TType.STRUCT, success.size()));
                    for (Device _iter0 : success) {
                        _iter0.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("getServicesByDevice".equals(msg.name)) {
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
                List<Description> success;
                try {
                    success = iface.getServicesByDevice(device);
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("getServicesByDevice_result"));
                if (success != null) {
                    oprot.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                    oprot.writeListBegin(new TList(TType.STRUCT, success.size()));
                    for (Description _iter0 : success) {
                        _iter0.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("searchAll".equals(msg.name)) {
                DescriptionFilter filter = null;
                List<String> explorerIds = null;
                boolean continuous = false;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                filter = new DescriptionFilter();
                                filter.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    explorerIds = new ArrayList<String>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        String _elem0 = iprot.readString();
                                        explorerIds.add(_elem0);
                                    }
                                    iprot.readListEnd();
                                }
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.BOOL) {
                                continuous = iprot.readBool();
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
                    iface.searchAll(filter, explorerIds, continuous);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("searchAll_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("cancelSearch".equals(msg.name)) {
                List<String> explorerIds = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    explorerIds = new ArrayList<String>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        String _elem0 = iprot.readString();
                                        explorerIds.add(_elem0);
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
                Object success;
                try {
                    iface.cancelSearch(explorerIds);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("cancelSearch_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("setDiscoverable".equals(msg.name)) {
                boolean discoverable = false;
                int timeoutMillis = 0;
                List<String> explorerIds = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.BOOL) {
                                discoverable = iprot.readBool();
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 2:
                            if (field.type == TType.I32) {
                                timeoutMillis = iprot.readI32();
                            } else {
                                TProtocolUtil.skip(iprot, field.type);
                            }
                            break;
                        case 3:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    explorerIds = new ArrayList<String>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        String _elem0 = iprot.readString();
                                        explorerIds.add(_elem0);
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
                Object success;
                try {
                    iface.setDiscoverable(discoverable, timeoutMillis, explorerIds);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("setDiscoverable_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("registerService".equals(msg.name)) {
                Description description = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                description = new Description();
                                description.read(iprot);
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
                    iface.registerService(description);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("registerService_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("deregisterService".equals(msg.name)) {
                Description description = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.STRUCT) {
                                description = new Description();
                                description.read(iprot);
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
                    iface.deregisterService(description);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("deregisterService_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } else if ("verifyConnectivity".equals(msg.name)) {
                List<Device> devices = null;
                iprot.readStructBegin();
                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    switch (field.id) {
                        case 1:
                            if (field.type == TType.LIST) {
                                {
                                    TList _list0 = iprot.readListBegin();
                                    devices = new ArrayList<Device>(_list0.size);
                                    for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                        Device _elem0 = new Device();
                                        _elem0.read(iprot);
                                        devices.add(_elem0);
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
                Object success;
                try {
                    iface.verifyConnectivity(devices);
                    success = null;
                } catch (TException e) {
                    writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.getMessage()));
                    return true;
                }
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                oprot.writeStructBegin(new TStruct("verifyConnectivity_result"));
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
