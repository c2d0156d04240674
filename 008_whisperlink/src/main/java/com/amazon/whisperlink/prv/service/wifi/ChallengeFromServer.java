package com.amazon.whisperlink.prv.service.wifi;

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
 * Thrift struct: answer to getChallenge. errorCode holds a ChallengeError value; the blob is set
 * when it is NONE.
 */
public class ChallengeFromServer implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("ChallengeFromServer");
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField CHALLENGE_BLOB_FIELD_DESC = new TField("challengeBlob", TType.STRUCT, (short) 2);
    private static final int __ERRORCODE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public int errorCode;
    public ChallengeBlob challengeBlob;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        ERROR_CODE((short) 1, "errorCode"),
        CHALLENGE_BLOB((short) 2, "challengeBlob");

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

    public ChallengeFromServer() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public ChallengeFromServer(ChallengeFromServer other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.errorCode = other.errorCode;
        if (other.challengeBlob != null) {
            this.challengeBlob = new ChallengeBlob(other.challengeBlob);
        }
    }

    @Override // org.apache.thrift.TBase
    public ChallengeFromServer deepCopy() {
        return new ChallengeFromServer(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.errorCode = 0;
        this.__isset_vector[__ERRORCODE_ISSET_ID] = false;
        this.challengeBlob = null;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.__isset_vector[__ERRORCODE_ISSET_ID];
            case 2:
                return this.challengeBlob != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.errorCode;
            case 2:
                return this.challengeBlob;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                if (value == null) {
                    this.__isset_vector[__ERRORCODE_ISSET_ID] = false;
                } else {
                    this.errorCode = (Integer) value;
                    this.__isset_vector[__ERRORCODE_ISSET_ID] = true;
                }
                break;
            case 2:
                this.challengeBlob = (ChallengeBlob) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ChallengeFromServer)) {
            return false;
        }
        return equals((ChallengeFromServer) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(ChallengeFromServer that) {
        if (that == null) {
            return false;
        }
        if (this.errorCode != that.errorCode) {
            return false;
        }
        if (this.challengeBlob == null ? that.challengeBlob != null : !this.challengeBlob.equals(that.challengeBlob)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.errorCode;
        result = 31 * result + (this.challengeBlob == null ? 0 : this.challengeBlob.hashCode());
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
        ChallengeFromServer other = (ChallengeFromServer) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.ERROR_CODE), other.isSet(_Fields.ERROR_CODE));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.ERROR_CODE) && (lastComparison = TBaseHelper.compareTo(this.errorCode, other.errorCode)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.CHALLENGE_BLOB), other.isSet(_Fields.CHALLENGE_BLOB));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.CHALLENGE_BLOB) && (lastComparison = TBaseHelper.compareTo((Comparable) this.challengeBlob, (Comparable) other.challengeBlob)) != 0) {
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
                    if (field.type == TType.I32) {
                        this.errorCode = iprot.readI32();
                        this.__isset_vector[__ERRORCODE_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.challengeBlob = new ChallengeBlob();
                        this.challengeBlob.read(iprot);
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
        oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
        oprot.writeI32(this.errorCode);
        oprot.writeFieldEnd();
        if (this.challengeBlob != null) {
            oprot.writeFieldBegin(CHALLENGE_BLOB_FIELD_DESC);
            this.challengeBlob.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("ChallengeFromServer(");
        sb.append("errorCode:").append(this.errorCode);
        sb.append(", challengeBlob:").append(this.challengeBlob);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
