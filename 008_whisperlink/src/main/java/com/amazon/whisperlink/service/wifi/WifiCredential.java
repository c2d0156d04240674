package com.amazon.whisperlink.service.wifi;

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
 * Thrift struct: one saved Wi-Fi network with its key material. The int fields hold the bit values
 * that WifiCredSharingUtility maps to and from WifiConfiguration.
 */
public class WifiCredential implements TBase, Serializable {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("WifiCredential");
    private static final TField SSID_FIELD_DESC = new TField("ssid", TType.STRING, (short) 1);
    private static final TField PRE_SHARED_KEY_FIELD_DESC = new TField("preSharedKey", TType.STRING, (short) 2);
    private static final TField WEP_KEYS_FIELD_DESC = new TField("wepKeys", TType.LIST, (short) 3);
    private static final TField WEP_KEY_INDEX_FIELD_DESC = new TField("wepKeyIndex", TType.I32, (short) 4);
    private static final TField KEY_MANAGEMENT_FIELD_DESC = new TField("keyManagement", TType.I32, (short) 5);
    private static final TField AUTH_ALGORITHM_FIELD_DESC = new TField("authAlgorithm", TType.I32, (short) 6);
    private static final TField PROTOCOLS_FIELD_DESC = new TField("protocols", TType.I32, (short) 7);
    private static final TField PAIRWISE_CIPHER_FIELD_DESC = new TField("pairwiseCipher", TType.I32, (short) 8);
    private static final TField GROUP_CIPHER_FIELD_DESC = new TField("groupCipher", TType.I32, (short) 9);
    private static final TField IS_HIDDEN_FIELD_DESC = new TField("isHidden", TType.BOOL, (short) 10);
    private static final int __WEPKEYINDEX_ISSET_ID = 0;
    private static final int __KEYMANAGEMENT_ISSET_ID = 1;
    private static final int __AUTHALGORITHM_ISSET_ID = 2;
    private static final int __PROTOCOLS_ISSET_ID = 3;
    private static final int __PAIRWISECIPHER_ISSET_ID = 4;
    private static final int __GROUPCIPHER_ISSET_ID = 5;
    private static final int __ISHIDDEN_ISSET_ID = 6;
    private boolean[] __isset_vector = new boolean[7];
    public String ssid;
    public String preSharedKey;
    public List<String> wepKeys;
    public int wepKeyIndex;
    public int keyManagement;
    public int authAlgorithm;
    public int protocols;
    public int pairwiseCipher;
    public int groupCipher;
    public boolean isHidden;

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        SSID((short) 1, "ssid"),
        PRE_SHARED_KEY((short) 2, "preSharedKey"),
        WEP_KEYS((short) 3, "wepKeys"),
        WEP_KEY_INDEX((short) 4, "wepKeyIndex"),
        KEY_MANAGEMENT((short) 5, "keyManagement"),
        AUTH_ALGORITHM((short) 6, "authAlgorithm"),
        PROTOCOLS((short) 7, "protocols"),
        PAIRWISE_CIPHER((short) 8, "pairwiseCipher"),
        GROUP_CIPHER((short) 9, "groupCipher"),
        IS_HIDDEN((short) 10, "isHidden");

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

    public WifiCredential() {
    }

    /**
     * Deep copy: containers and nested structs are copied, not shared.
     */
    public WifiCredential(WifiCredential other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.ssid = other.ssid;
        this.preSharedKey = other.preSharedKey;
        if (other.wepKeys != null) {
            this.wepKeys = new ArrayList<String>(other.wepKeys);
        }
        this.wepKeyIndex = other.wepKeyIndex;
        this.keyManagement = other.keyManagement;
        this.authAlgorithm = other.authAlgorithm;
        this.protocols = other.protocols;
        this.pairwiseCipher = other.pairwiseCipher;
        this.groupCipher = other.groupCipher;
        this.isHidden = other.isHidden;
    }

    @Override // org.apache.thrift.TBase
    public WifiCredential deepCopy() {
        return new WifiCredential(this);
    }

    @Override // org.apache.thrift.TBase
    public void clear() {
        this.ssid = null;
        this.preSharedKey = null;
        this.wepKeys = null;
        this.wepKeyIndex = 0;
        this.__isset_vector[__WEPKEYINDEX_ISSET_ID] = false;
        this.keyManagement = 0;
        this.__isset_vector[__KEYMANAGEMENT_ISSET_ID] = false;
        this.authAlgorithm = 0;
        this.__isset_vector[__AUTHALGORITHM_ISSET_ID] = false;
        this.protocols = 0;
        this.__isset_vector[__PROTOCOLS_ISSET_ID] = false;
        this.pairwiseCipher = 0;
        this.__isset_vector[__PAIRWISECIPHER_ISSET_ID] = false;
        this.groupCipher = 0;
        this.__isset_vector[__GROUPCIPHER_ISSET_ID] = false;
        this.isHidden = false;
        this.__isset_vector[__ISHIDDEN_ISSET_ID] = false;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.ssid != null;
            case 2:
                return this.preSharedKey != null;
            case 3:
                return this.wepKeys != null;
            case 4:
                return this.__isset_vector[__WEPKEYINDEX_ISSET_ID];
            case 5:
                return this.__isset_vector[__KEYMANAGEMENT_ISSET_ID];
            case 6:
                return this.__isset_vector[__AUTHALGORITHM_ISSET_ID];
            case 7:
                return this.__isset_vector[__PROTOCOLS_ISSET_ID];
            case 8:
                return this.__isset_vector[__PAIRWISECIPHER_ISSET_ID];
            case 9:
                return this.__isset_vector[__GROUPCIPHER_ISSET_ID];
            case 10:
                return this.__isset_vector[__ISHIDDEN_ISSET_ID];
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                return this.ssid;
            case 2:
                return this.preSharedKey;
            case 3:
                return this.wepKeys;
            case 4:
                return this.wepKeyIndex;
            case 5:
                return this.keyManagement;
            case 6:
                return this.authAlgorithm;
            case 7:
                return this.protocols;
            case 8:
                return this.pairwiseCipher;
            case 9:
                return this.groupCipher;
            case 10:
                return this.isHidden;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // org.apache.thrift.TBase
    @SuppressWarnings("unchecked")
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch (((_Fields) field).getThriftFieldId()) {
            case 1:
                this.ssid = (String) value;
                break;
            case 2:
                this.preSharedKey = (String) value;
                break;
            case 3:
                this.wepKeys = (List<String>) value;
                break;
            case 4:
                if (value == null) {
                    this.__isset_vector[__WEPKEYINDEX_ISSET_ID] = false;
                } else {
                    this.wepKeyIndex = (Integer) value;
                    this.__isset_vector[__WEPKEYINDEX_ISSET_ID] = true;
                }
                break;
            case 5:
                if (value == null) {
                    this.__isset_vector[__KEYMANAGEMENT_ISSET_ID] = false;
                } else {
                    this.keyManagement = (Integer) value;
                    this.__isset_vector[__KEYMANAGEMENT_ISSET_ID] = true;
                }
                break;
            case 6:
                if (value == null) {
                    this.__isset_vector[__AUTHALGORITHM_ISSET_ID] = false;
                } else {
                    this.authAlgorithm = (Integer) value;
                    this.__isset_vector[__AUTHALGORITHM_ISSET_ID] = true;
                }
                break;
            case 7:
                if (value == null) {
                    this.__isset_vector[__PROTOCOLS_ISSET_ID] = false;
                } else {
                    this.protocols = (Integer) value;
                    this.__isset_vector[__PROTOCOLS_ISSET_ID] = true;
                }
                break;
            case 8:
                if (value == null) {
                    this.__isset_vector[__PAIRWISECIPHER_ISSET_ID] = false;
                } else {
                    this.pairwiseCipher = (Integer) value;
                    this.__isset_vector[__PAIRWISECIPHER_ISSET_ID] = true;
                }
                break;
            case 9:
                if (value == null) {
                    this.__isset_vector[__GROUPCIPHER_ISSET_ID] = false;
                } else {
                    this.groupCipher = (Integer) value;
                    this.__isset_vector[__GROUPCIPHER_ISSET_ID] = true;
                }
                break;
            case 10:
                if (value == null) {
                    this.__isset_vector[__ISHIDDEN_ISSET_ID] = false;
                } else {
                    this.isHidden = (Boolean) value;
                    this.__isset_vector[__ISHIDDEN_ISSET_ID] = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown field " + field);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof WifiCredential)) {
            return false;
        }
        return equals((WifiCredential) that);
    }

    /**
     * Field by field; the set flags of primitive fields are not compared.
     */
    public boolean equals(WifiCredential that) {
        if (that == null) {
            return false;
        }
        if (this.ssid == null ? that.ssid != null : !this.ssid.equals(that.ssid)) {
            return false;
        }
        if (this.preSharedKey == null ? that.preSharedKey != null : !this.preSharedKey.equals(that.preSharedKey)) {
            return false;
        }
        if (this.wepKeys == null ? that.wepKeys != null : !this.wepKeys.equals(that.wepKeys)) {
            return false;
        }
        if (this.wepKeyIndex != that.wepKeyIndex) {
            return false;
        }
        if (this.keyManagement != that.keyManagement) {
            return false;
        }
        if (this.authAlgorithm != that.authAlgorithm) {
            return false;
        }
        if (this.protocols != that.protocols) {
            return false;
        }
        if (this.pairwiseCipher != that.pairwiseCipher) {
            return false;
        }
        if (this.groupCipher != that.groupCipher) {
            return false;
        }
        if (this.isHidden != that.isHidden) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.ssid == null ? 0 : this.ssid.hashCode());
        result = 31 * result + (this.preSharedKey == null ? 0 : this.preSharedKey.hashCode());
        result = 31 * result + (this.wepKeys == null ? 0 : this.wepKeys.hashCode());
        result = 31 * result + this.wepKeyIndex;
        result = 31 * result + this.keyManagement;
        result = 31 * result + this.authAlgorithm;
        result = 31 * result + this.protocols;
        result = 31 * result + this.pairwiseCipher;
        result = 31 * result + this.groupCipher;
        result = 31 * result + (this.isHidden ? 1231 : 1237);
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
        WifiCredential other = (WifiCredential) otherObject;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.SSID), other.isSet(_Fields.SSID));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.SSID) && (lastComparison = TBaseHelper.compareTo(this.ssid, other.ssid)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.PRE_SHARED_KEY), other.isSet(_Fields.PRE_SHARED_KEY));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.PRE_SHARED_KEY) && (lastComparison = TBaseHelper.compareTo(this.preSharedKey, other.preSharedKey)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.WEP_KEYS), other.isSet(_Fields.WEP_KEYS));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.WEP_KEYS) && (lastComparison = TBaseHelper.compareTo(this.wepKeys, other.wepKeys)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.WEP_KEY_INDEX), other.isSet(_Fields.WEP_KEY_INDEX));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.WEP_KEY_INDEX) && (lastComparison = TBaseHelper.compareTo(this.wepKeyIndex, other.wepKeyIndex)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.KEY_MANAGEMENT), other.isSet(_Fields.KEY_MANAGEMENT));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.KEY_MANAGEMENT) && (lastComparison = TBaseHelper.compareTo(this.keyManagement, other.keyManagement)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.AUTH_ALGORITHM), other.isSet(_Fields.AUTH_ALGORITHM));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.AUTH_ALGORITHM) && (lastComparison = TBaseHelper.compareTo(this.authAlgorithm, other.authAlgorithm)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.PROTOCOLS), other.isSet(_Fields.PROTOCOLS));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.PROTOCOLS) && (lastComparison = TBaseHelper.compareTo(this.protocols, other.protocols)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.PAIRWISE_CIPHER), other.isSet(_Fields.PAIRWISE_CIPHER));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.PAIRWISE_CIPHER) && (lastComparison = TBaseHelper.compareTo(this.pairwiseCipher, other.pairwiseCipher)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.GROUP_CIPHER), other.isSet(_Fields.GROUP_CIPHER));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.GROUP_CIPHER) && (lastComparison = TBaseHelper.compareTo(this.groupCipher, other.groupCipher)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(isSet(_Fields.IS_HIDDEN), other.isSet(_Fields.IS_HIDDEN));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSet(_Fields.IS_HIDDEN) && (lastComparison = TBaseHelper.compareTo(this.isHidden, other.isHidden)) != 0) {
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
                        this.ssid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.preSharedKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        {
                            TList _list0 = iprot.readListBegin();
                            this.wepKeys = new ArrayList<String>(_list0.size);
                            for (int _i0 = 0; _i0 < _list0.size; ++_i0) {
                                String _elem0 = iprot.readString();
                                this.wepKeys.add(_elem0);
                            }
                            iprot.readListEnd();
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.wepKeyIndex = iprot.readI32();
                        this.__isset_vector[__WEPKEYINDEX_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.keyManagement = iprot.readI32();
                        this.__isset_vector[__KEYMANAGEMENT_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.authAlgorithm = iprot.readI32();
                        this.__isset_vector[__AUTHALGORITHM_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I32) {
                        this.protocols = iprot.readI32();
                        this.__isset_vector[__PROTOCOLS_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        this.pairwiseCipher = iprot.readI32();
                        this.__isset_vector[__PAIRWISECIPHER_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.I32) {
                        this.groupCipher = iprot.readI32();
                        this.__isset_vector[__GROUPCIPHER_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.isHidden = iprot.readBool();
                        this.__isset_vector[__ISHIDDEN_ISSET_ID] = true;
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
        if (this.ssid != null) {
            oprot.writeFieldBegin(SSID_FIELD_DESC);
            oprot.writeString(this.ssid);
            oprot.writeFieldEnd();
        }
        if (this.preSharedKey != null) {
            oprot.writeFieldBegin(PRE_SHARED_KEY_FIELD_DESC);
            oprot.writeString(this.preSharedKey);
            oprot.writeFieldEnd();
        }
        if (this.wepKeys != null) {
            oprot.writeFieldBegin(WEP_KEYS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.wepKeys.size()));
            for (String _iter0 : this.wepKeys) {
                oprot.writeString(_iter0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(WEP_KEY_INDEX_FIELD_DESC);
        oprot.writeI32(this.wepKeyIndex);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(KEY_MANAGEMENT_FIELD_DESC);
        oprot.writeI32(this.keyManagement);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(AUTH_ALGORITHM_FIELD_DESC);
        oprot.writeI32(this.authAlgorithm);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(PROTOCOLS_FIELD_DESC);
        oprot.writeI32(this.protocols);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(PAIRWISE_CIPHER_FIELD_DESC);
        oprot.writeI32(this.pairwiseCipher);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(GROUP_CIPHER_FIELD_DESC);
        oprot.writeI32(this.groupCipher);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(IS_HIDDEN_FIELD_DESC);
        oprot.writeBool(this.isHidden);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder("WifiCredential(");
        sb.append("ssid:").append(this.ssid);
        sb.append(", preSharedKey:").append(this.preSharedKey);
        sb.append(", wepKeys:").append(this.wepKeys);
        sb.append(", wepKeyIndex:").append(this.wepKeyIndex);
        sb.append(", keyManagement:").append(this.keyManagement);
        sb.append(", authAlgorithm:").append(this.authAlgorithm);
        sb.append(", protocols:").append(this.protocols);
        sb.append(", pairwiseCipher:").append(this.pairwiseCipher);
        sb.append(", groupCipher:").append(this.groupCipher);
        sb.append(", isHidden:").append(this.isHidden);
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is required.
     */
    public void validate() throws TException {
    }
}
