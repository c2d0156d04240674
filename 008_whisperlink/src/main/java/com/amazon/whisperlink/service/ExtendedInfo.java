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
 * Thrift struct: the details of a device that only the full local device carries.
 */
public class ExtendedInfo implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("ExtendedInfo");
    private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", TType.STRING, (short) 1);
    private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", TType.STRING, (short) 2);
    private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", TType.STRING, (short) 3);
    private static final TField MODEL_FIELD_DESC = new TField("model", TType.STRING, (short) 4);
    private static final TField OSMAJOR_FIELD_DESC = new TField("OSMajor", TType.STRING, (short) 5);
    private static final TField OSMINOR_FIELD_DESC = new TField("OSMinor", TType.STRING, (short) 6);
    private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", TType.STRUCT, (short) 7);
    public String deviceClassMajor;
    public String deviceClassMinor;
    public String manufacturer;
    public String model;
    public String OSMajor;
    public String OSMinor;
    public Dictionary capabilities;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        DEVICE_CLASS_MAJOR((short) 1, "deviceClassMajor"),
        DEVICE_CLASS_MINOR((short) 2, "deviceClassMinor"),
        MANUFACTURER((short) 3, "manufacturer"),
        MODEL((short) 4, "model"),
        OSMAJOR((short) 5, "OSMajor"),
        OSMINOR((short) 6, "OSMinor"),
        CAPABILITIES((short) 7, "capabilities");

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

    public ExtendedInfo() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public ExtendedInfo(ExtendedInfo other) {
        this.deviceClassMajor = other.deviceClassMajor;
        this.deviceClassMinor = other.deviceClassMinor;
        this.manufacturer = other.manufacturer;
        this.model = other.model;
        this.OSMajor = other.OSMajor;
        this.OSMinor = other.OSMinor;
        if (other.capabilities != null) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    @Override // org.apache.thrift.TBase
    public ExtendedInfo deepCopy() {
        return new ExtendedInfo(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.deviceClassMajor = null;
        this.deviceClassMinor = null;
        this.manufacturer = null;
        this.model = null;
        this.OSMajor = null;
        this.OSMinor = null;
        this.capabilities = null;
    }

    public void setDeviceClassMajor(String deviceClassMajor) {
        this.deviceClassMajor = deviceClassMajor;
    }

    public void setDeviceClassMinor(String deviceClassMinor) {
        this.deviceClassMinor = deviceClassMinor;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOSMajor(String OSMajor) {
        this.OSMajor = OSMajor;
    }

    public void setOSMinor(String OSMinor) {
        this.OSMinor = OSMinor;
    }

    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.deviceClassMajor != null;
            case 2:
                return this.deviceClassMinor != null;
            case 3:
                return this.manufacturer != null;
            case 4:
                return this.model != null;
            case 5:
                return this.OSMajor != null;
            case 6:
                return this.OSMinor != null;
            case 7:
                return this.capabilities != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.deviceClassMajor;
            case 2:
                return this.deviceClassMinor;
            case 3:
                return this.manufacturer;
            case 4:
                return this.model;
            case 5:
                return this.OSMajor;
            case 6:
                return this.OSMinor;
            case 7:
                return this.capabilities;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.deviceClassMajor = (String) value;
                break;
            case 2:
                this.deviceClassMinor = (String) value;
                break;
            case 3:
                this.manufacturer = (String) value;
                break;
            case 4:
                this.model = (String) value;
                break;
            case 5:
                this.OSMajor = (String) value;
                break;
            case 6:
                this.OSMinor = (String) value;
                break;
            case 7:
                this.capabilities = (Dictionary) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ExtendedInfo)) {
            return false;
        }
        return equals((ExtendedInfo) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        if (this.deviceClassMajor == null ? that.deviceClassMajor != null : !this.deviceClassMajor.equals(that.deviceClassMajor)) {
            return false;
        }
        if (this.deviceClassMinor == null ? that.deviceClassMinor != null : !this.deviceClassMinor.equals(that.deviceClassMinor)) {
            return false;
        }
        if (this.manufacturer == null ? that.manufacturer != null : !this.manufacturer.equals(that.manufacturer)) {
            return false;
        }
        if (this.model == null ? that.model != null : !this.model.equals(that.model)) {
            return false;
        }
        if (this.OSMajor == null ? that.OSMajor != null : !this.OSMajor.equals(that.OSMajor)) {
            return false;
        }
        if (this.OSMinor == null ? that.OSMinor != null : !this.OSMinor.equals(that.OSMinor)) {
            return false;
        }
        if (this.capabilities == null ? that.capabilities != null : !this.capabilities.equals(that.capabilities)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.deviceClassMajor == null ? 0 : this.deviceClassMajor.hashCode());
        result = 31 * result + (this.deviceClassMinor == null ? 0 : this.deviceClassMinor.hashCode());
        result = 31 * result + (this.manufacturer == null ? 0 : this.manufacturer.hashCode());
        result = 31 * result + (this.model == null ? 0 : this.model.hashCode());
        result = 31 * result + (this.OSMajor == null ? 0 : this.OSMajor.hashCode());
        result = 31 * result + (this.OSMinor == null ? 0 : this.OSMinor.hashCode());
        result = 31 * result + (this.capabilities == null ? 0 : this.capabilities.hashCode());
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
        ExtendedInfo other = (ExtendedInfo) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.DEVICE_CLASS_MAJOR), other.isSet(_Fields.DEVICE_CLASS_MAJOR));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.DEVICE_CLASS_MAJOR) && (lastComparison = TBaseHelper.compareTo(this.deviceClassMajor, other.deviceClassMajor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.DEVICE_CLASS_MINOR), other.isSet(_Fields.DEVICE_CLASS_MINOR));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.DEVICE_CLASS_MINOR) && (lastComparison = TBaseHelper.compareTo(this.deviceClassMinor, other.deviceClassMinor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.MANUFACTURER), other.isSet(_Fields.MANUFACTURER));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.MANUFACTURER) && (lastComparison = TBaseHelper.compareTo(this.manufacturer, other.manufacturer)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.MODEL), other.isSet(_Fields.MODEL));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.MODEL) && (lastComparison = TBaseHelper.compareTo(this.model, other.model)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.OSMAJOR), other.isSet(_Fields.OSMAJOR));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.OSMAJOR) && (lastComparison = TBaseHelper.compareTo(this.OSMajor, other.OSMajor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.OSMINOR), other.isSet(_Fields.OSMINOR));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.OSMINOR) && (lastComparison = TBaseHelper.compareTo(this.OSMinor, other.OSMinor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.CAPABILITIES), other.isSet(_Fields.CAPABILITIES));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.CAPABILITIES) && (lastComparison = TBaseHelper.compareTo((Comparable) this.capabilities, (Comparable) other.capabilities)) != 0) {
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
                        this.deviceClassMajor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.deviceClassMinor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.manufacturer = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.model = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.OSMajor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.OSMinor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRUCT) {
                        this.capabilities = new Dictionary();
                        this.capabilities.read(iprot);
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
        if (this.deviceClassMajor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMajor);
            oprot.writeFieldEnd();
        }
        if (this.deviceClassMinor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMinor);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.model != null) {
            oprot.writeFieldBegin(MODEL_FIELD_DESC);
            oprot.writeString(this.model);
            oprot.writeFieldEnd();
        }
        if (this.OSMajor != null) {
            oprot.writeFieldBegin(OSMAJOR_FIELD_DESC);
            oprot.writeString(this.OSMajor);
            oprot.writeFieldEnd();
        }
        if (this.OSMinor != null) {
            oprot.writeFieldBegin(OSMINOR_FIELD_DESC);
            oprot.writeString(this.OSMinor);
            oprot.writeFieldEnd();
        }
        if (this.capabilities != null) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("ExtendedInfo(");
        sb.append("deviceClassMajor:").append(this.deviceClassMajor);
        sb.append(", deviceClassMinor:").append(this.deviceClassMinor);
        sb.append(", manufacturer:").append(this.manufacturer);
        sb.append(", model:").append(this.model);
        sb.append(", OSMajor:").append(this.OSMajor);
        sb.append(", OSMinor:").append(this.OSMinor);
        sb.append(", capabilities:").append(this.capabilities);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
