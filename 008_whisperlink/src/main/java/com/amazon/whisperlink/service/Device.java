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
 * Thrift struct: a device on the network, identified by its uuid, with one route per channel id.
 */
public class Device implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("Device");
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 1);
    private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 2);
    private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short) 3);
    private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", TType.STRUCT, (short) 4);
    private static final TField ROUTES_FIELD_DESC = new TField("routes", TType.MAP, (short) 5);
    private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", TType.STRING, (short) 6);
    private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", TType.STRING, (short) 7);
    private static final int __DEVICETYPE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public String friendlyName;
    public String uuid;
    public int deviceType;
    public ExtendedInfo exInfo;
    public Map<String, Route> routes;
    public String accountHint;
    public String cdsId;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        FRIENDLY_NAME((short) 1, "friendlyName"),
        UUID((short) 2, "uuid"),
        DEVICE_TYPE((short) 3, "deviceType"),
        EX_INFO((short) 4, "exInfo"),
        ROUTES((short) 5, "routes"),
        ACCOUNT_HINT((short) 6, "accountHint"),
        CDS_ID((short) 7, "cdsId");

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

    public Device() {
    }

    public Device(String friendlyName, String uuid, int deviceType) {
        this();
        this.friendlyName = friendlyName;
        this.uuid = uuid;
        this.deviceType = deviceType;
        this.__isset_vector[__DEVICETYPE_ISSET_ID] = true;
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public Device(Device other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.friendlyName = other.friendlyName;
        this.uuid = other.uuid;
        this.deviceType = other.deviceType;
        if (other.exInfo != null) {
            this.exInfo = new ExtendedInfo(other.exInfo);
        }
        if (other.routes != null) {
            this.routes = new HashMap<String, Route>();
            for (Map.Entry<String, Route> entry : other.routes.entrySet()) {
                this.routes.put(entry.getKey(), entry.getValue() == null ? null : new Route(entry.getValue()));
            }
        }
        this.accountHint = other.accountHint;
        this.cdsId = other.cdsId;
    }

    @Override // org.apache.thrift.TBase
    public Device deepCopy() {
        return new Device(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.friendlyName = null;
        this.uuid = null;
        this.deviceType = 0;
        this.__isset_vector[__DEVICETYPE_ISSET_ID] = false;
        this.exInfo = null;
        this.routes = null;
        this.accountHint = null;
        this.cdsId = null;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        this.__isset_vector[__DEVICETYPE_ISSET_ID] = true;
    }

    public ExtendedInfo getExInfo() {
        return this.exInfo;
    }

    public void setExInfo(ExtendedInfo exInfo) {
        this.exInfo = exInfo;
    }

    public Map<String, Route> getRoutes() {
        return this.routes;
    }

    public void setRoutes(Map<String, Route> routes) {
        this.routes = routes;
    }

    public void putToRoutes(String key, Route val) {
        if (this.routes == null) {
            this.routes = new HashMap<String, Route>();
        }
        this.routes.put(key, val);
    }

    public String getAccountHint() {
        return this.accountHint;
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    public void setCdsId(String cdsId) {
        this.cdsId = cdsId;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.friendlyName != null;
            case 2:
                return this.uuid != null;
            case 3:
                return this.__isset_vector[__DEVICETYPE_ISSET_ID];
            case 4:
                return this.exInfo != null;
            case 5:
                return this.routes != null;
            case 6:
                return this.accountHint != null;
            case 7:
                return this.cdsId != null;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.friendlyName;
            case 2:
                return this.uuid;
            case 3:
                return this.deviceType;
            case 4:
                return this.exInfo;
            case 5:
                return this.routes;
            case 6:
                return this.accountHint;
            case 7:
                return this.cdsId;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.friendlyName = (String) value;
                break;
            case 2:
                this.uuid = (String) value;
                break;
            case 3:
                if (value == null) {
                    this.__isset_vector[__DEVICETYPE_ISSET_ID] = false;
                } else {
                    this.deviceType = (Integer) value;
                    this.__isset_vector[__DEVICETYPE_ISSET_ID] = true;
                }
                break;
            case 4:
                this.exInfo = (ExtendedInfo) value;
                break;
            case 5:
                this.routes = (Map<String, Route>) value;
                break;
            case 6:
                this.accountHint = (String) value;
                break;
            case 7:
                this.cdsId = (String) value;
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Device)) {
            return false;
        }
        return equals((Device) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(Device that) {
        if (that == null) {
            return false;
        }
        if (this.friendlyName == null ? that.friendlyName != null : !this.friendlyName.equals(that.friendlyName)) {
            return false;
        }
        if (this.uuid == null ? that.uuid != null : !this.uuid.equals(that.uuid)) {
            return false;
        }
        if (this.deviceType != that.deviceType) {
            return false;
        }
        if (this.exInfo == null ? that.exInfo != null : !this.exInfo.equals(that.exInfo)) {
            return false;
        }
        if (this.routes == null ? that.routes != null : !this.routes.equals(that.routes)) {
            return false;
        }
        if (this.accountHint == null ? that.accountHint != null : !this.accountHint.equals(that.accountHint)) {
            return false;
        }
        if (this.cdsId == null ? that.cdsId != null : !this.cdsId.equals(that.cdsId)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.friendlyName == null ? 0 : this.friendlyName.hashCode());
        result = 31 * result + (this.uuid == null ? 0 : this.uuid.hashCode());
        result = 31 * result + this.deviceType;
        result = 31 * result + (this.exInfo == null ? 0 : this.exInfo.hashCode());
        result = 31 * result + (this.routes == null ? 0 : this.routes.hashCode());
        result = 31 * result + (this.accountHint == null ? 0 : this.accountHint.hashCode());
        result = 31 * result + (this.cdsId == null ? 0 : this.cdsId.hashCode());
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
        Device other = (Device) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.FRIENDLY_NAME), other.isSet(_Fields.FRIENDLY_NAME));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.FRIENDLY_NAME) && (lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.UUID), other.isSet(_Fields.UUID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.UUID) && (lastComparison = TBaseHelper.compareTo(this.uuid, other.uuid)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.DEVICE_TYPE), other.isSet(_Fields.DEVICE_TYPE));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.DEVICE_TYPE) && (lastComparison = TBaseHelper.compareTo(this.deviceType, other.deviceType)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.EX_INFO), other.isSet(_Fields.EX_INFO));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.EX_INFO) && (lastComparison = TBaseHelper.compareTo((Comparable) this.exInfo, (Comparable) other.exInfo)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.ROUTES), other.isSet(_Fields.ROUTES));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.ROUTES) && (lastComparison = TBaseHelper.compareTo(this.routes, other.routes)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.ACCOUNT_HINT), other.isSet(_Fields.ACCOUNT_HINT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.ACCOUNT_HINT) && (lastComparison = TBaseHelper.compareTo(this.accountHint, other.accountHint)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.CDS_ID), other.isSet(_Fields.CDS_ID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.CDS_ID) && (lastComparison = TBaseHelper.compareTo(this.cdsId, other.cdsId)) != 0) {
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
                        this.friendlyName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.uuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.deviceType = iprot.readI32();
                        this.__isset_vector[__DEVICETYPE_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRUCT) {
                        this.exInfo = new ExtendedInfo();
                        this.exInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.MAP) {
                        {
                            TMap _map0 = iprot.readMapBegin();
                            this.routes = new HashMap<String, Route>(2 * _map0.size);
                            for (int _i0 = 0; _i0 < _map0.size; ++_i0) {
                                String _key0 = iprot.readString();
                                Route _val0 = new Route();
                                _val0.read(iprot);
                                this.routes.put(_key0, _val0);
                            }
                            iprot.readMapEnd();
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.accountHint = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.cdsId = iprot.readString();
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
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        if (this.uuid != null) {
            oprot.writeFieldBegin(UUID_FIELD_DESC);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.deviceType);
        oprot.writeFieldEnd();
        if (this.exInfo != null) {
            oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
            this.exInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.routes != null) {
            oprot.writeFieldBegin(ROUTES_FIELD_DESC);
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));
            for (Map.Entry<String, Route> _iter0 : this.routes.entrySet()) {
                oprot.writeString(_iter0.getKey());
                _iter0.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.accountHint != null) {
            oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
            oprot.writeString(this.accountHint);
            oprot.writeFieldEnd();
        }
        if (this.cdsId != null) {
            oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
            oprot.writeString(this.cdsId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("Device(");
        sb.append("friendlyName:").append(this.friendlyName);
        sb.append(", uuid:").append(this.uuid);
        sb.append(", deviceType:").append(this.deviceType);
        sb.append(", exInfo:").append(this.exInfo);
        sb.append(", routes:").append(this.routes);
        sb.append(", accountHint:").append(this.accountHint);
        sb.append(", cdsId:").append(this.cdsId);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
