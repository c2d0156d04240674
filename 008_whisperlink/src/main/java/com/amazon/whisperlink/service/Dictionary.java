package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct: a versioned string-to-string map, used for device capabilities.
 */
public class Dictionary implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("Dictionary");
    private static final TField ENTRIES_FIELD_DESC = new TField("entries", TType.MAP, (short) 1);
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 2);
    private static final int __VERSION_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public Map<String, String> entries;
    public short version;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        ENTRIES((short) 1, "entries"),
        VERSION((short) 2, "version");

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

    public Dictionary() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public Dictionary(Dictionary other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.entries != null) {
            this.entries = new HashMap<String, String>(other.entries);
        }
        this.version = other.version;
    }

    @Override // org.apache.thrift.TBase
    public Dictionary deepCopy() {
        return new Dictionary(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.entries = null;
        this.version = (short) 0;
        this.__isset_vector[__VERSION_ISSET_ID] = false;
    }

    public Map<String, String> getEntries() {
        return this.entries;
    }

    public void setEntries(Map<String, String> entries) {
        this.entries = entries;
    }

    public void putToEntries(String key, String val) {
        if (this.entries == null) {
            this.entries = new HashMap<String, String>();
        }
        this.entries.put(key, val);
    }

    public void setVersion(short version) {
        this.version = version;
        this.__isset_vector[__VERSION_ISSET_ID] = true;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.entries != null;
            case 2:
                return this.__isset_vector[__VERSION_ISSET_ID];
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.entries;
            case 2:
                return this.version;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.entries = (Map<String, String>) value;
                break;
            case 2:
                if (value == null) {
                    this.__isset_vector[__VERSION_ISSET_ID] = false;
                } else {
                    this.version = (Short) value;
                    this.__isset_vector[__VERSION_ISSET_ID] = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Dictionary)) {
            return false;
        }
        return equals((Dictionary) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(Dictionary that) {
        if (that == null) {
            return false;
        }
        if (this.entries == null ? that.entries != null : !this.entries.equals(that.entries)) {
            return false;
        }
        if (this.version != that.version) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.entries == null ? 0 : this.entries.hashCode());
        result = 31 * result + this.version;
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
        Dictionary other = (Dictionary) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.ENTRIES), other.isSet(_Fields.ENTRIES));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.ENTRIES) && (lastComparison = TBaseHelper.compareTo(this.entries, other.entries)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.VERSION), other.isSet(_Fields.VERSION));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.VERSION) && (lastComparison = TBaseHelper.compareTo(this.version, other.version)) != 0) {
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
                    if (field.type == TType.MAP) {
                        {
                            TMap _map0 = iprot.readMapBegin();
                            this.entries = new HashMap<String, String>(2 * _map0.size);
                            for (int _i0 = 0; _i0 < _map0.size; ++_i0) {
                                String _key0 = iprot.readString();
                                String _val0 = iprot.readString();
                                this.entries.put(_key0, _val0);
                            }
                            iprot.readMapEnd();
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I16) {
                        this.version = iprot.readI16();
                        this.__isset_vector[__VERSION_ISSET_ID] = true;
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
        if (this.entries != null) {
            oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.entries.size()));
            for (Map.Entry<String, String> _iter0 : this.entries.entrySet()) {
                oprot.writeString(_iter0.getKey());
                oprot.writeString(_iter0.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("Dictionary(");
        sb.append("entries:").append(this.entries);
        sb.append(", version:").append(this.version);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
