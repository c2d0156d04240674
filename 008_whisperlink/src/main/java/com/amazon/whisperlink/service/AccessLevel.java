package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum used as a bit field in Description.accessLevel: LOCAL lets the own device in, ALL
 * lets every device in. The registrar has both (3).
 */
public class AccessLevel implements TEnum {
    public static final AccessLevel LOCAL = new AccessLevel(1);
    public static final AccessLevel ALL = new AccessLevel(2);
    private final int value;

    private AccessLevel(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static AccessLevel findByValue(int value) {
        switch (value) {
            case 1:
                return LOCAL;
            case 2:
                return ALL;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static AccessLevel findByName(String name) {
        if ("LOCAL".equals(name)) {
            return LOCAL;
        }
        if ("ALL".equals(name)) {
            return ALL;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "LOCAL";
            case 2:
                return "ALL";
            default:
                return Integer.toString(value);
        }
    }
}
