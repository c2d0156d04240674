package com.amazon.whisperlink.prv.service.wifi;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: how the owner of the credentials allows the transfer. Manual: the requester
 * answers a challenge with the shared secret.
 */
public class AuthMethod implements TEnum {
    public static final AuthMethod Manual = new AuthMethod(1);
    private final int value;

    private AuthMethod(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static AuthMethod findByValue(int value) {
        switch (value) {
            case 1:
                return Manual;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static AuthMethod findByName(String name) {
        if ("Manual".equals(name)) {
            return Manual;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "Manual";
            default:
                return Integer.toString(value);
        }
    }
}
