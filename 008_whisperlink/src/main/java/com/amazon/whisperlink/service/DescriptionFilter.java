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
 * Thrift struct: selects services by service id and, when set, by the device that offers them.
 * A null filter or a null field matches everything.
 */
public class DescriptionFilter implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("DescriptionFilter");
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 2);
    public String sid;
    public Device device;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        SID((short) 1, "sid"),
        DEVICE((short) 2, "device");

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

    public DescriptionFilter() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public DescriptionFilter(DescriptionFilter other) {
        this.sid = other.sid;
        if (other.device != null) {
            this.device = new Device(other.device);
        }
    }

    @Override // org.apache.thrift.TBase
    public DescriptionFilter deepCopy() {
        return new DescriptionFilter(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.sid = null;
        this.device = null;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.sid != null;
            case 2:
                return this.device != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.sid;
            case 2:
                return this.device;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.sid = (String) value;
                break;
            case 2:
                this.device = (Device) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof DescriptionFilter)) {
            return false;
        }
        return equals((DescriptionFilter) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(DescriptionFilter that) {
        if (that == null) {
            return false;
        }
        if (this.sid == null ? that.sid != null : !this.sid.equals(that.sid)) {
            return false;
        }
        if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.sid == null ? 0 : this.sid.hashCode());
        result = 31 * result + (this.device == null ? 0 : this.device.hashCode());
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
        DescriptionFilter other = (DescriptionFilter) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SID), other.isSet(_Fields.SID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SID) && (lastComparison = TBaseHelper.compareTo(this.sid, other.sid)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.DEVICE), other.isSet(_Fields.DEVICE));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.DEVICE) && (lastComparison = TBaseHelper.compareTo((Comparable) this.device, (Comparable) other.device)) != 0) {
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
                    if (field.type == TType.STRING) {
                        this.sid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.device = new Device();
                        this.device.read(iprot);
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
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("DescriptionFilter(");
        sb.append("sid:").append(this.sid);
        sb.append(", device:").append(this.device);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
