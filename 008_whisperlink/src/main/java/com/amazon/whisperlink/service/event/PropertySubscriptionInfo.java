package com.amazon.whisperlink.service.event;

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
 * Thrift struct: one property a subscriber asks for.
 */
public class PropertySubscriptionInfo implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("PropertySubscriptionInfo");
    private static final TField PROPERTY_KEY_FIELD_DESC = new TField("propertyKey", TType.STRING, (short) 1);
    public String propertyKey;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        PROPERTY_KEY((short) 1, "propertyKey");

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

    public PropertySubscriptionInfo() {
    }

    public PropertySubscriptionInfo(String propertyKey) {
        this();
        this.propertyKey = propertyKey;
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public PropertySubscriptionInfo(PropertySubscriptionInfo other) {
        this.propertyKey = other.propertyKey;
    }

    @Override // org.apache.thrift.TBase
    public PropertySubscriptionInfo deepCopy() {
        return new PropertySubscriptionInfo(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.propertyKey = null;
    }

    public String getPropertyKey() {
        return this.propertyKey;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.propertyKey != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.propertyKey;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.propertyKey = (String) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PropertySubscriptionInfo)) {
            return false;
        }
        return equals((PropertySubscriptionInfo) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(PropertySubscriptionInfo that) {
        if (that == null) {
            return false;
        }
        if (this.propertyKey == null ? that.propertyKey != null : !this.propertyKey.equals(that.propertyKey)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.propertyKey == null ? 0 : this.propertyKey.hashCode());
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
        PropertySubscriptionInfo other = (PropertySubscriptionInfo) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.PROPERTY_KEY), other.isSet(_Fields.PROPERTY_KEY));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.PROPERTY_KEY) && (lastComparison = TBaseHelper.compareTo(this.propertyKey, other.propertyKey)) != 0) {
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
                        this.propertyKey = iprot.readString();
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
        if (this.propertyKey != null) {
            oprot.writeFieldBegin(PROPERTY_KEY_FIELD_DESC);
            oprot.writeString(this.propertyKey);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("PropertySubscriptionInfo(");
        sb.append("propertyKey:").append(this.propertyKey);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
