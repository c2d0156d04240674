package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct: where a callback service can be reached: its device, its description and the
 * channel it was registered on.
 */
public class DeviceCallback implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("DeviceCallback");
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", TType.STRUCT, (short) 2);
    private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", TType.STRING, (short) 3);
    public Device device;
    public Description callbackService;
    public String commChannelId;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        DEVICE((short) 1, "device"),
        CALLBACK_SERVICE((short) 2, "callbackService"),
        COMM_CHANNEL_ID((short) 3, "commChannelId");

        private final short thriftId;
        private final String fieldName;

        _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public static _Fields findByThriftId(int fieldId) {
            for (_Fields field : values()) {
                if (field.thriftId == fieldId) {
                    return field;
                }
            }
            return null;
        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

    public DeviceCallback() {
    }

    public DeviceCallback(Device device, Description callbackService) {
        this();
        this.device = device;
        this.callbackService = callbackService;
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public DeviceCallback(DeviceCallback other) {
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        if (other.callbackService != null) {
            this.callbackService = new Description(other.callbackService);
        }
        this.commChannelId = other.commChannelId;
    }

    @Override // org.apache.thrift.TBase
    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.device = null;
        this.callbackService = null;
        this.commChannelId = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Description getCallbackService() {
        return this.callbackService;
    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public void setCommChannelId(String commChannelId) {
        this.commChannelId = commChannelId;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.device != null;
            case 2:
                return this.callbackService != null;
            case 3:
                return this.commChannelId != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.device;
            case 2:
                return this.callbackService;
            case 3:
                return this.commChannelId;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.device = (Device) value;
                break;
            case 2:
                this.callbackService = (Description) value;
                break;
            case 3:
                this.commChannelId = (String) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof DeviceCallback)) {
            return false;
        }
        return equals((DeviceCallback) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(DeviceCallback that) {
        if (that == null) {
            return false;
        }
        if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
            return false;
        }
        if (this.callbackService == null ? that.callbackService != null : !this.callbackService.equals(that.callbackService)) {
            return false;
        }
        if (this.commChannelId == null ? that.commChannelId != null : !this.commChannelId.equals(that.commChannelId)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.device == null ? 0 : this.device.hashCode());
        result = 31 * result + (this.callbackService == null ? 0 : this.callbackService.hashCode());
        result = 31 * result + (this.commChannelId == null ? 0 : this.commChannelId.hashCode());
        return result;
    }

    /**
     * Orders field by field in wire-id order, an unset field before a set one. Objects of another
     * class are ordered by class name.
     */
    @Override // java.lang.Comparable
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        DeviceCallback other = (DeviceCallback) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.DEVICE), other.isSet(_Fields.DEVICE));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.DEVICE) && (lastComparison = TBaseHelper.compareTo((Comparable) this.device, (Comparable) other.device)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.CALLBACK_SERVICE), other.isSet(_Fields.CALLBACK_SERVICE));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.CALLBACK_SERVICE) && (lastComparison = TBaseHelper.compareTo((Comparable) this.callbackService, (Comparable) other.callbackService)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.COMM_CHANNEL_ID), other.isSet(_Fields.COMM_CHANNEL_ID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.COMM_CHANNEL_ID) && (lastComparison = TBaseHelper.compareTo(this.commChannelId, other.commChannelId)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    @Override // org.apache.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.device = new Device();
                        this.device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.callbackService = new Description();
                        this.callbackService.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.commChannelId = iprot.readString();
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
        validate();
    }

    /**
     * Null fields are left out; primitive fields are always written.
     */
    @Override // org.apache.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.commChannelId != null) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("DeviceCallback(");
        sb.append("device:").append(this.device);
        sb.append(", callbackService:").append(this.callbackService);
        sb.append(", commChannelId:").append(this.commChannelId);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
