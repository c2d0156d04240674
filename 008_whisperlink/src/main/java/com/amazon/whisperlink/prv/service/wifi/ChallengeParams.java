/*
 * Carries a challenge request made of a uuid string, a mac string and a 64-bit nonce, and moves it
 * to and from a Thrift protocol stream. The strings count as set when they are non-null, while the
 * primitive nonce keeps a separate flag in a one-slot boolean array; setNonce, the three-argument
 * constructor and read turn that flag on. Generic access goes through the _Fields enum: fieldForId
 * maps a wire id to a field, and isSet, getFieldValue and setFieldValue dispatch on it. read fills
 * fields from the stream, write emits them in id order, and each calls the empty validate hook.
 */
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

public class ChallengeParams implements TBase, Serializable {
    /**
     * Index in __isset_vector that holds the nonce's set flag; it is the only slot, so the array
     * has length one.
     */
    private static final int __NONCE_ISSET_ID = 0;
    private static final TStruct STRUCT_DESC = new TStruct("ChallengeParams");
    /**
     * Descriptors used by write; in Thrift type codes 11 is a string and 10 is a 64-bit integer,
     * matching the type checks in read.
     */
    private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
    private static final TField MAC_FIELD_DESC = new TField("mac", (byte) 11, (short) 2);
    private static final TField NONCE_FIELD_DESC = new TField("nonce", (byte) 10, (short) 3);
    /**
     * Presence flags for primitive fields, which cannot use null to mean unset.
     */
    private boolean[] __isset_vector;
    public String mac;
    public long nonce;
    public String uuid;

    public ChallengeParams() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the nonce as set even when it is 0, so isSetNonce is true for any value passed here.
     */
    public ChallengeParams(String uuid, String mac, long nonce) {
        this();
        this.uuid = uuid;
        this.mac = mac;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Copies the flag array first. The strings are shared references, which is harmless because
     * strings are immutable, and the nonce value is copied whether or not its flag is set.
     */
    public ChallengeParams(ChallengeParams other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetUuid()) {
            this.uuid = other.uuid;
        }
        if (other.isSetMac()) {
            this.mac = other.mac;
        }
        this.nonce = other.nonce;
    }

    public ChallengeParams deepCopy() {
        return new ChallengeParams(this);
    }

    /**
     * Returns every field to its unset state; the nonce goes back to 0 as well as losing its flag.
     */
    public void clear() {
        this.uuid = null;
        this.mac = null;
        setNonceIsSet(false);
        this.nonce = 0L;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void unsetUuid() {
        this.uuid = null;
    }

    public boolean isSetUuid() {
        return this.uuid != null;
    }

    public void setUuidIsSet(boolean value) {
        if (!value) {
            this.uuid = null;
        }
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void unsetMac() {
        this.mac = null;
    }

    public boolean isSetMac() {
        return this.mac != null;
    }

    public void setMacIsSet(boolean value) {
        if (!value) {
            this.mac = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Only drops the flag and keeps the stored number: after setNonce(5) then unsetNonce(),
     * getNonce() is still 5 while isSetNonce() is false.
     */
    public void unsetNonce() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[0];
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * The fields of the struct, by wire id and name.
     */
    public enum _Fields implements TFieldIdEnum {
        UUID((short) 1, "uuid"),
        MAC((short) 2, "mac"),
        NONCE((short) 3, "nonce");

        private final short thriftId;
        private final String fieldName;

        _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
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

    /**
     * Searches the three constants linearly; an id with no match, such as 4, returns null.
     */
    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        for (_Fields field : _Fields.values()) {
            if (field.thriftId == fieldId) {
                return field;
            }
        }
        return null;
    }

    /**
     * The default branch treats any field other than UUID or MAC as the nonce; a null field
     * argument throws at the switch.
     */
    @Override // org.apache.thrift.TBase
    public boolean isSet(TFieldIdEnum field) {
        switch ((_Fields) field) {
            case UUID:
                return isSetUuid();
            case MAC:
                return isSetMac();
            default:
                return isSetNonce();
        }
    }

    /**
     * Boxes the nonce into a Long so all three fields can share the Object return type.
     */
    @Override // org.apache.thrift.TBase
    public Object getFieldValue(TFieldIdEnum field) {
        switch ((_Fields) field) {
            case UUID:
                return getUuid();
            case MAC:
                return getMac();
            default:
                return Long.valueOf(getNonce());
        }
    }

    @Override // org.apache.thrift.TBase
    public void setFieldValue(TFieldIdEnum field, Object value) {
        switch ((_Fields) field) {
            case UUID:
                setUuid((String) value);
                break;
            case MAC:
                setMac((String) value);
                break;
            // A null value clears only the nonce flag and keeps the stored number; any other value
            // must be a Long, or the cast throws.
            default:
                if (value == null) {
                    unsetNonce();
                } else {
                    setNonce((Long) value);
                }
                break;
        }
    }

    /**
     * Rejects null and other types, then defers to the typed overload.
     */
    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ChallengeParams)) {
            return false;
        }
        return equals((ChallengeParams) that);
    }

    /**
     * Each string field matches when both sides are null or both are equal; the nonce is compared
     * by value alone, without looking at its set flag.
     */
    public boolean equals(ChallengeParams that) {
        if (that == null) {
            return false;
        }
        boolean this_present_uuid = isSetUuid();
        boolean that_present_uuid = that.isSetUuid();
        if (!((!this_present_uuid && !that_present_uuid) || (this_present_uuid && that_present_uuid && this.uuid.equals(that.uuid)))) {
            return false;
        }
        boolean this_present_mac = isSetMac();
        boolean that_present_mac = that.isSetMac();
        if (!((!this_present_mac && !that_present_mac) || (this_present_mac && that_present_mac && this.mac.equals(that.mac)))) {
            return false;
        }
        boolean this_present_nonce = true;
        boolean that_present_nonce = true;
        return (!this_present_nonce && !that_present_nonce) || (this_present_nonce && that_present_nonce && this.nonce == that.nonce);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return 0;
    }

    /**
     * Orders by class name when the classes differ. Otherwise it compares field by field in id
     * order: an unset field sorts before a set one, and two set fields compare by value. The first
     * difference decides the result.
     */
    @Override // org.apache.thrift.TBase, java.lang.Comparable
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        ChallengeParams other = (ChallengeParams) otherObject;
        int uuidComparison = TBaseHelper.compareTo(isSetUuid(), other.isSetUuid());
        if (uuidComparison != 0) {
            return uuidComparison;
        }
        if (isSetUuid() && (uuidComparison = TBaseHelper.compareTo(this.uuid, other.uuid)) != 0) {
            return uuidComparison;
        }
        int macComparison = TBaseHelper.compareTo(isSetMac(), other.isSetMac());
        if (macComparison != 0) {
            return macComparison;
        }
        if (isSetMac() && (macComparison = TBaseHelper.compareTo(this.mac, other.mac)) != 0) {
            return macComparison;
        }
        int nonceComparison = TBaseHelper.compareTo(isSetNonce(), other.isSetNonce());
        if (nonceComparison != 0) {
            return nonceComparison;
        }
        if (isSetNonce() && (nonceComparison = TBaseHelper.compareTo(this.nonce, other.nonce)) != 0) {
            return nonceComparison;
        }
        return 0;
    }

    /**
     * Fields absent from the stream keep whatever this object held before, so call clear() before
     * reusing an instance for a fresh read.
     */
    @Override // org.apache.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        // Reads fields until the stop marker, type 0; fields may arrive in any order.
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // An unknown id, or a known id with the wrong wire type, is skipped rather than
            // rejected, so the read carries on past it.
            switch (field.id) {
                case 1:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.uuid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.mac = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.nonce = iprot.readI64();
                        // Setting the flag lets isSetNonce tell a received 0 apart from a nonce
                        // that never arrived.
                        setNonceIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override // org.apache.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Null strings are left out of the stream, so the reader keeps its own prior value for
        // them.
        if (this.uuid != null) {
            oprot.writeFieldBegin(UUID_FIELD_DESC);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        if (this.mac != null) {
            oprot.writeFieldBegin(MAC_FIELD_DESC);
            oprot.writeString(this.mac);
            oprot.writeFieldEnd();
        }
        // The nonce is written whatever its flag, so a reader always marks it set; an unset nonce
        // goes out as its stored value, which is 0 after clear().
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        // The stop marker ends the struct; read loops until it sees this marker.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Produces text such as ChallengeParams(uuid:abc, mac:null, nonce:7), printing null for absent
     * strings.
     */
    @Override // java.lang.Object
    public String toString() {
        StringBuffer sb = new StringBuffer("ChallengeParams(");
        sb.append("uuid:");
        if (this.uuid == null) {
            sb.append("null");
        } else {
            sb.append(this.uuid);
        }
        boolean first = 0 != 0;
        if (!first) {
            sb.append(", ");
        }
        sb.append("mac:");
        if (this.mac == null) {
            sb.append("null");
        } else {
            sb.append(this.mac);
        }
        boolean first2 = first && false;
        if (!first2) {
            sb.append(", ");
        }
        sb.append("nonce:");
        sb.append(this.nonce);
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
