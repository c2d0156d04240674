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
 * Thrift struct: a service, identified by its service id (sid). accessLevel holds AccessLevel bits,
 * flags holds Flags bits and security the encryption bits.
 */
public class Description implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("Description");
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 2);
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 3);
    private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 4);
    private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I32, (short) 5);
    private static final int __ACCESSLEVEL_ISSET_ID = 0;
    private static final int __VERSION_ISSET_ID = 1;
    private static final int __SECURITY_ISSET_ID = 2;
    private static final int __FLAGS_ISSET_ID = 3;
    private boolean[] __isset_vector = new boolean[4];
    public String sid;
    public int accessLevel;
    public short version;
    public int security;
    public int flags;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        SID((short) 1, "sid"),
        ACCESS_LEVEL((short) 2, "accessLevel"),
        VERSION((short) 3, "version"),
        SECURITY((short) 4, "security"),
        FLAGS((short) 5, "flags");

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

    public Description() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public Description(Description other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.sid = other.sid;
        this.accessLevel = other.accessLevel;
        this.version = other.version;
        this.security = other.security;
        this.flags = other.flags;
    }

    @Override // org.apache.thrift.TBase
    public Description deepCopy() {
        return new Description(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.sid = null;
        this.accessLevel = 0;
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = false;
        this.version = (short) 0;
        this.__isset_vector[__VERSION_ISSET_ID] = false;
        this.security = 0;
        this.__isset_vector[__SECURITY_ISSET_ID] = false;
        this.flags = 0;
        this.__isset_vector[__FLAGS_ISSET_ID] = false;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
    }

    public short getVersion() {
        return this.version;
    }

    public void setVersion(short version) {
        this.version = version;
        this.__isset_vector[__VERSION_ISSET_ID] = true;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.__isset_vector[__SECURITY_ISSET_ID] = true;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        this.__isset_vector[__FLAGS_ISSET_ID] = true;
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
                return this.__isset_vector[__ACCESSLEVEL_ISSET_ID];
            case 3:
                return this.__isset_vector[__VERSION_ISSET_ID];
            case 4:
                return this.__isset_vector[__SECURITY_ISSET_ID];
            case 5:
                return this.__isset_vector[__FLAGS_ISSET_ID];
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
                return this.accessLevel;
            case 3:
                return this.version;
            case 4:
                return this.security;
            case 5:
                return this.flags;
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
                if (value == null) {
                    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = false;
                } else {
                    this.accessLevel = (Integer) value;
                    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
                }
                break;
            case 3:
                if (value == null) {
                    this.__isset_vector[__VERSION_ISSET_ID] = false;
                } else {
                    this.version = (Short) value;
                    this.__isset_vector[__VERSION_ISSET_ID] = true;
                }
                break;
            case 4:
                if (value == null) {
                    this.__isset_vector[__SECURITY_ISSET_ID] = false;
                } else {
                    this.security = (Integer) value;
                    this.__isset_vector[__SECURITY_ISSET_ID] = true;
                }
                break;
            case 5:
                if (value == null) {
                    this.__isset_vector[__FLAGS_ISSET_ID] = false;
                } else {
                    this.flags = (Integer) value;
                    this.__isset_vector[__FLAGS_ISSET_ID] = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Description)) {
            return false;
        }
        return equals((Description) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(Description that) {
        if (that == null) {
            return false;
        }
        if (this.sid == null ? that.sid != null : !this.sid.equals(that.sid)) {
            return false;
        }
        if (this.accessLevel != that.accessLevel) {
            return false;
        }
        if (this.version != that.version) {
            return false;
        }
        if (this.security != that.security) {
            return false;
        }
        if (this.flags != that.flags) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.sid == null ? 0 : this.sid.hashCode());
        result = 31 * result + this.accessLevel;
        result = 31 * result + this.version;
        result = 31 * result + this.security;
        result = 31 * result + this.flags;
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
        Description other = (Description) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SID), other.isSet(_Fields.SID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SID) && (lastComparison = TBaseHelper.compareTo(this.sid, other.sid)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.ACCESS_LEVEL), other.isSet(_Fields.ACCESS_LEVEL));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.ACCESS_LEVEL) && (lastComparison = TBaseHelper.compareTo(this.accessLevel, other.accessLevel)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.VERSION), other.isSet(_Fields.VERSION));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.VERSION) && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SECURITY), other.isSet(_Fields.SECURITY));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SECURITY) && (lastComparison = TBaseHelper.compareTo(this.security, other.security)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.FLAGS), other.isSet(_Fields.FLAGS));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.FLAGS) && (lastComparison = TBaseHelper.compareTo(this.flags, other.flags)) != 0) {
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
                    if (field.type == TType.I32) {
                        this.accessLevel = iprot.readI32();
                        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I16) {
                        this.version = iprot.readI16();
                        this.__isset_vector[__VERSION_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.security = iprot.readI32();
                        this.__isset_vector[__SECURITY_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.flags = iprot.readI32();
                        this.__isset_vector[__FLAGS_ISSET_ID] = true;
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
        oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURITY_FIELD_DESC);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(FLAGS_FIELD_DESC);
        oprot.writeI32(this.flags);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("Description(");
        sb.append("sid:").append(this.sid);
        sb.append(", accessLevel:").append(this.accessLevel);
        sb.append(", version:").append(this.version);
        sb.append(", security:").append(this.security);
        sb.append(", flags:").append(this.flags);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
