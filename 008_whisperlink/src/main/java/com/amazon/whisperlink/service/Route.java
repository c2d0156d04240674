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
 * Thrift struct: how to reach a device over one channel (address, ports, hardware address or URI).
 */
public class Route implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("Route");
    private static final TField IPV4_FIELD_DESC = new TField("ipv4", TType.STRING, (short) 1);
    private static final TField IPV6_FIELD_DESC = new TField("ipv6", TType.STRING, (short) 2);
    private static final TField HARDWARE_ADDR_FIELD_DESC = new TField("hardwareAddr", TType.STRING, (short) 3);
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 4);
    private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", TType.I32, (short) 5);
    private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", TType.I32, (short) 6);
    private static final int __UNSECUREPORT_ISSET_ID = 0;
    private static final int __SECUREPORT_ISSET_ID = 1;
    private boolean[] __isset_vector = new boolean[2];
    public String ipv4;
    public String ipv6;
    public String hardwareAddr;
    public String uri;
    public int unsecurePort;
    public int securePort;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        IPV4((short) 1, "ipv4"),
        IPV6((short) 2, "ipv6"),
        HARDWARE_ADDR((short) 3, "hardwareAddr"),
        URI((short) 4, "uri"),
        UNSECURE_PORT((short) 5, "unsecurePort"),
        SECURE_PORT((short) 6, "securePort");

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

    public Route() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public Route(Route other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.ipv4 = other.ipv4;
        this.ipv6 = other.ipv6;
        this.hardwareAddr = other.hardwareAddr;
        this.uri = other.uri;
        this.unsecurePort = other.unsecurePort;
        this.securePort = other.securePort;
    }

    @Override // org.apache.thrift.TBase
    public Route deepCopy() {
        return new Route(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.ipv4 = null;
        this.ipv6 = null;
        this.hardwareAddr = null;
        this.uri = null;
        this.unsecurePort = 0;
        this.__isset_vector[__UNSECUREPORT_ISSET_ID] = false;
        this.securePort = 0;
        this.__isset_vector[__SECUREPORT_ISSET_ID] = false;
    }

    public String getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getHardwareAddr() {
        return this.hardwareAddr;
    }

    public void setHardwareAddr(String hardwareAddr) {
        this.hardwareAddr = hardwareAddr;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getUnsecurePort() {
        return this.unsecurePort;
    }

    public void setUnsecurePort(int unsecurePort) {
        this.unsecurePort = unsecurePort;
        this.__isset_vector[__UNSECUREPORT_ISSET_ID] = true;
    }

    public int getSecurePort() {
        return this.securePort;
    }

    public void setSecurePort(int securePort) {
        this.securePort = securePort;
        this.__isset_vector[__SECUREPORT_ISSET_ID] = true;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.ipv4 != null;
            case 2:
                return this.ipv6 != null;
            case 3:
                return this.hardwareAddr != null;
            case 4:
                return this.uri != null;
            case 5:
                return this.__isset_vector[__UNSECUREPORT_ISSET_ID];
            case 6:
                return this.__isset_vector[__SECUREPORT_ISSET_ID];
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.ipv4;
            case 2:
                return this.ipv6;
            case 3:
                return this.hardwareAddr;
            case 4:
                return this.uri;
            case 5:
                return this.unsecurePort;
            case 6:
                return this.securePort;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.ipv4 = (String) value;
                break;
            case 2:
                this.ipv6 = (String) value;
                break;
            case 3:
                this.hardwareAddr = (String) value;
                break;
            case 4:
                this.uri = (String) value;
                break;
            case 5:
                if (value == null) {
                    this.__isset_vector[__UNSECUREPORT_ISSET_ID] = false;
                } else {
                    this.unsecurePort = (Integer) value;
                    this.__isset_vector[__UNSECUREPORT_ISSET_ID] = true;
                }
                break;
            case 6:
                if (value == null) {
                    this.__isset_vector[__SECUREPORT_ISSET_ID] = false;
                } else {
                    this.securePort = (Integer) value;
                    this.__isset_vector[__SECUREPORT_ISSET_ID] = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Route)) {
            return false;
        }
        return equals((Route) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(Route that) {
        if (that == null) {
            return false;
        }
        if (this.ipv4 == null ? that.ipv4 != null : !this.ipv4.equals(that.ipv4)) {
            return false;
        }
        if (this.ipv6 == null ? that.ipv6 != null : !this.ipv6.equals(that.ipv6)) {
            return false;
        }
        if (this.hardwareAddr == null ? that.hardwareAddr != null : !this.hardwareAddr.equals(that.hardwareAddr)) {
            return false;
        }
        if (this.uri == null ? that.uri != null : !this.uri.equals(that.uri)) {
            return false;
        }
        if (this.unsecurePort != that.unsecurePort) {
            return false;
        }
        if (this.securePort != that.securePort) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.ipv4 == null ? 0 : this.ipv4.hashCode());
        result = 31 * result + (this.ipv6 == null ? 0 : this.ipv6.hashCode());
        result = 31 * result + (this.hardwareAddr == null ? 0 : this.hardwareAddr.hashCode());
        result = 31 * result + (this.uri == null ? 0 : this.uri.hashCode());
        result = 31 * result + this.unsecurePort;
        result = 31 * result + this.securePort;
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
        Route other = (Route) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.IPV4), other.isSet(_Fields.IPV4));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.IPV4) && (lastComparison = TBaseHelper.compareTo(this.ipv4, other.ipv4)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.IPV6), other.isSet(_Fields.IPV6));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.IPV6) && (lastComparison = TBaseHelper.compareTo(this.ipv6, other.ipv6)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.HARDWARE_ADDR), other.isSet(_Fields.HARDWARE_ADDR));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.HARDWARE_ADDR) && (lastComparison = TBaseHelper.compareTo(this.hardwareAddr, other.hardwareAddr)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.URI), other.isSet(_Fields.URI));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.URI) && (lastComparison = TBaseHelper.compareTo(this.uri, other.uri)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.UNSECURE_PORT), other.isSet(_Fields.UNSECURE_PORT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.UNSECURE_PORT) && (lastComparison = TBaseHelper.compareTo(this.unsecurePort, other.unsecurePort)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SECURE_PORT), other.isSet(_Fields.SECURE_PORT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SECURE_PORT) && (lastComparison = TBaseHelper.compareTo(this.securePort, other.securePort)) != 0) {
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
                        this.ipv4 = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.ipv6 = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.hardwareAddr = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.uri = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.unsecurePort = iprot.readI32();
                        this.__isset_vector[__UNSECUREPORT_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.securePort = iprot.readI32();
                        this.__isset_vector[__SECUREPORT_ISSET_ID] = true;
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
        if (this.ipv4 != null) {
            oprot.writeFieldBegin(IPV4_FIELD_DESC);
            oprot.writeString(this.ipv4);
            oprot.writeFieldEnd();
        }
        if (this.ipv6 != null) {
            oprot.writeFieldBegin(IPV6_FIELD_DESC);
            oprot.writeString(this.ipv6);
            oprot.writeFieldEnd();
        }
        if (this.hardwareAddr != null) {
            oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
            oprot.writeString(this.hardwareAddr);
            oprot.writeFieldEnd();
        }
        if (this.uri != null) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
        oprot.writeI32(this.unsecurePort);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
        oprot.writeI32(this.securePort);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("Route(");
        sb.append("ipv4:").append(this.ipv4);
        sb.append(", ipv6:").append(this.ipv6);
        sb.append(", hardwareAddr:").append(this.hardwareAddr);
        sb.append(", uri:").append(this.uri);
        sb.append(", unsecurePort:").append(this.unsecurePort);
        sb.append(", securePort:").append(this.securePort);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
