/*
 * Maps a fixed set of challenge error codes to shared singleton instances, in Thrift's
 * integer-enum style rather than as a Java enum. Codes run from 0 to 6. findByValue turns a wire
 * integer back into its instance, and findByName does the same from the constant's name. Both
 * return null for anything outside that set, so callers must handle null for unknown codes.
 */
package com.amazon.whisperlink.prv.service.wifi;

import org.apache.thrift.TEnum;

public class ChallengeError implements TEnum {
    public static final ChallengeError NONE = new ChallengeError(0);
    public static final ChallengeError UNKNOWN = new ChallengeError(1);
    public static final ChallengeError WRONG_HOUSEHOLD = new ChallengeError(2);
    public static final ChallengeError MISMATCH = new ChallengeError(3);
    public static final ChallengeError NOT_READY = new ChallengeError(4);
    public static final ChallengeError SESSION_EXPIRED = new ChallengeError(5);
    public static final ChallengeError NOT_AUTHORIZED = new ChallengeError(6);
    /**
     * Wire value sent for this code; the private constructor means the constants above are the
     * only instances, so codes can be compared by reference.
     */
    private final int value;

    private ChallengeError(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Example: 3 gives MISMATCH, while 7 or -1 falls to the default and yields null.
     */
    public static ChallengeError findByValue(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return UNKNOWN;
            case 2:
                return WRONG_HOUSEHOLD;
            case 3:
                return MISMATCH;
            case 4:
                return NOT_READY;
            case 5:
                return SESSION_EXPIRED;
            case 6:
                return NOT_AUTHORIZED;
            default:
                return null;
        }
    }

    /**
     * Matching uses String.equals, so it is exact and case-sensitive; "mismatch" or a null name
     * yields null.
     */
    public static ChallengeError findByName(String name) {
        if ("NONE".equals(name)) {
            return NONE;
        }
        if ("UNKNOWN".equals(name)) {
            return UNKNOWN;
        }
        if ("WRONG_HOUSEHOLD".equals(name)) {
            return WRONG_HOUSEHOLD;
        }
        if ("MISMATCH".equals(name)) {
            return MISMATCH;
        }
        if ("NOT_READY".equals(name)) {
            return NOT_READY;
        }
        if ("SESSION_EXPIRED".equals(name)) {
            return SESSION_EXPIRED;
        }
        if ("NOT_AUTHORIZED".equals(name)) {
            return NOT_AUTHORIZED;
        }
        return null;
    }
}
