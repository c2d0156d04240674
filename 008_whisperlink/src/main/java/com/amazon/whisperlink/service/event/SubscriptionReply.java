package com.amazon.whisperlink.service.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct: the answer to a subscription or its renewal. expirationTimeInMillis is the
 * lifetime left, in milliseconds.
 */
public class SubscriptionReply implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("SubscriptionReply");
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", TType.STRING, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short) 2);
    private static final TField RESULT_FIELD_DESC = new TField("result", TType.I32, (short) 3);
    private static final TField REASON_FIELD_DESC = new TField("reason", TType.I32, (short) 4);
    private static final TField SUBSCRIBED_PROPERTIES_FIELD_DESC = new TField("subscribedProperties", TType.LIST, (short) 5);
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public String subscriptionId;
    public long expirationTimeInMillis;
    public SubscriptionResult result;
    public SubscriptionResultReason reason;
    public List<String> subscribedProperties;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        SUBSCRIPTION_ID((short) 1, "subscriptionId"),
        EXPIRATION_TIME_IN_MILLIS((short) 2, "expirationTimeInMillis"),
        RESULT((short) 3, "result"),
        REASON((short) 4, "reason"),
        SUBSCRIBED_PROPERTIES((short) 5, "subscribedProperties");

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

    public SubscriptionReply() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public SubscriptionReply(SubscriptionReply other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.subscriptionId = other.subscriptionId;
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        this.result = other.result;
        this.reason = other.reason;
        if (other.subscribedProperties != null) {
            this.subscribedProperties = new ArrayList<String>(other.subscribedProperties);
        }
    }

    @Override // org.apache.thrift.TBase
    public SubscriptionReply deepCopy() {
        return new SubscriptionReply(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.subscriptionId = null;
        this.expirationTimeInMillis = 0L;
        this.__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = false;
        this.result = null;
        this.reason = null;
        this.subscribedProperties = null;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    public void setResult(SubscriptionResult result) {
        this.result = result;
    }

    public void setReason(SubscriptionResultReason reason) {
        this.reason = reason;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.subscriptionId != null;
            case 2:
                return this.__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID];
            case 3:
                return this.result != null;
            case 4:
                return this.reason != null;
            case 5:
                return this.subscribedProperties != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.subscriptionId;
            case 2:
                return this.expirationTimeInMillis;
            case 3:
                return this.result;
            case 4:
                return this.reason;
            case 5:
                return this.subscribedProperties;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.subscriptionId = (String) value;
                break;
            case 2:
                if (value == null) {
                    this.__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = false;
                } else {
                    this.expirationTimeInMillis = (Long) value;
                    this.__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = true;
                }
                break;
            case 3:
                this.result = (SubscriptionResult) value;
                break;
            case 4:
                this.reason = (SubscriptionResultReason) value;
                break;
            case 5:
                this.subscribedProperties = (List<String>) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof SubscriptionReply)) {
            return false;
        }
        return equals((SubscriptionReply) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(SubscriptionReply that) {
        if (that == null) {
            return false;
        }
        if (this.subscriptionId == null ? that.subscriptionId != null : !this.subscriptionId.equals(that.subscriptionId)) {
            return false;
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        if (this.result == null ? that.result != null : !this.result.equals(that.result)) {
            return false;
        }
        if (this.reason == null ? that.reason != null : !this.reason.equals(that.reason)) {
            return false;
        }
        if (this.subscribedProperties == null ? that.subscribedProperties != null : !this.subscribedProperties.equals(that.subscribedProperties)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.subscriptionId == null ? 0 : this.subscriptionId.hashCode());
        result = 31 * result + (int) (this.expirationTimeInMillis ^ (this.expirationTimeInMillis >>> 32));
        result = 31 * result + (this.result == null ? 0 : this.result.hashCode());
        result = 31 * result + (this.reason == null ? 0 : this.reason.hashCode());
        result = 31 * result + (this.subscribedProperties == null ? 0 : this.subscribedProperties.hashCode());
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
        SubscriptionReply other = (SubscriptionReply) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SUBSCRIPTION_ID), other.isSet(_Fields.SUBSCRIPTION_ID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SUBSCRIPTION_ID) && (lastComparison = TBaseHelper.compareTo(this.subscriptionId, other.subscriptionId)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.EXPIRATION_TIME_IN_MILLIS), other.isSet(_Fields.EXPIRATION_TIME_IN_MILLIS));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.EXPIRATION_TIME_IN_MILLIS) && (lastComparison = TBaseHelper.compareTo(this.expirationTimeInMillis, other.expirationTimeInMillis)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.RESULT), other.isSet(_Fields.RESULT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.RESULT) && (lastComparison = TBaseHelper.compareTo(this.result.getValue(), other.result.getValue())) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.REASON), other.isSet(_Fields.REASON));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.REASON) && (lastComparison = TBaseHelper.compareTo(this.reason.getValue(), other.reason.getValue())) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SUBSCRIBED_PROPERTIES), other.isSet(_Fields.SUBSCRIBED_PROPERTIES));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SUBSCRIBED_PROPERTIES) && (lastComparison = TBaseHelper.compareTo(this.subscribedProperties, other.subscribedProperties)) != 0) {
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
                        this.subscriptionId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.expirationTimeInMillis = iprot.readI64();
                        this.__isset_vector[__EXPIRATIONTIMEINMILLIS_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.result = SubscriptionResult.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.reason = SubscriptionResultReason.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        {
                            TList _list0 = iprot.readListBegin();
                            this.subscribedProperties = new ArrayList<String>(_list0.size);
                            for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                String _elem0 = iprot.readString();
                                this.subscribedProperties.add(_elem0);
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
        validate();
    }

    /**
     * Null fields are left out; primitive fields are always written.
     */
    @Override // org.apache.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        if (this.reason != null) {
            oprot.writeFieldBegin(REASON_FIELD_DESC);
            oprot.writeI32(this.reason.getValue());
            oprot.writeFieldEnd();
        }
        if (this.subscribedProperties != null) {
            oprot.writeFieldBegin(SUBSCRIBED_PROPERTIES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.subscribedProperties.size()));
            for (String _iter0 : this.subscribedProperties) {
                oprot.writeString(_iter0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("SubscriptionReply(");
        sb.append("subscriptionId:").append(this.subscriptionId);
        sb.append(", expirationTimeInMillis:").append(this.expirationTimeInMillis);
        sb.append(", result:").append(this.result);
        sb.append(", reason:").append(this.reason);
        sb.append(", subscribedProperties:").append(this.subscribedProperties);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
