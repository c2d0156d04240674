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
 * Thrift struct: a token that authenticates this device to a service of another device until
 * expiresAt (milliseconds since the epoch).
 */
public class AuthToken implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("AuthToken");
    private static final TField TOKEN_FIELD_DESC = new TField("token", TType.STRING, (short) 1);
    private static final TField EXPIRES_AT_FIELD_DESC = new TField("expiresAt", TType.I64, (short) 2);
    private static final int __EXPIRESAT_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public String token;
    public long expiresAt;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        TOKEN((short) 1, "token"),
        EXPIRES_AT((short) 2, "expiresAt");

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

    public AuthToken() {
    }

    public AuthToken(String token, long expiresAt) {
        this();
        this.token = token;
        this.expiresAt = expiresAt;
        this.__isset_vector[__EXPIRESAT_ISSET_ID] = true;
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public AuthToken(AuthToken other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.token = other.token;
        this.expiresAt = other.expiresAt;
    }

    @Override // org.apache.thrift.TBase
    public AuthToken deepCopy() {
        return new AuthToken(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.token = null;
        this.expiresAt = 0L;
        this.__isset_vector[__EXPIRESAT_ISSET_ID] = false;
    }

    public String getToken() {
        return this.token;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.token != null;
            case 2:
                return this.__isset_vector[__EXPIRESAT_ISSET_ID];
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.token;
            case 2:
                return this.expiresAt;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.token = (String) value;
                break;
            case 2:
                if (value == null) {
                    this.__isset_vector[__EXPIRESAT_ISSET_ID] = false;
                } else {
                    this.expiresAt = (Long) value;
                    this.__isset_vector[__EXPIRESAT_ISSET_ID] = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof AuthToken)) {
            return false;
        }
        return equals((AuthToken) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(AuthToken that) {
        if (that == null) {
            return false;
        }
        if (this.token == null ? that.token != null : !this.token.equals(that.token)) {
            return false;
        }
        if (this.expiresAt != that.expiresAt) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.token == null ? 0 : this.token.hashCode());
        result = 31 * result + (int) (this.expiresAt ^ (this.expiresAt >>> 32));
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
        AuthToken other = (AuthToken) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.TOKEN), other.isSet(_Fields.TOKEN));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.TOKEN) && (lastComparison = TBaseHelper.compareTo(this.token, other.token)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.EXPIRES_AT), other.isSet(_Fields.EXPIRES_AT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.EXPIRES_AT) && (lastComparison = TBaseHelper.compareTo(this.expiresAt, other.expiresAt)) != 0) {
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
                        this.token = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.expiresAt = iprot.readI64();
                        this.__isset_vector[__EXPIRESAT_ISSET_ID] = true;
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
        if (this.token != null) {
            oprot.writeFieldBegin(TOKEN_FIELD_DESC);
            oprot.writeString(this.token);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRES_AT_FIELD_DESC);
        oprot.writeI64(this.expiresAt);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("AuthToken(");
        sb.append("token:").append(this.token);
        sb.append(", expiresAt:").append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
