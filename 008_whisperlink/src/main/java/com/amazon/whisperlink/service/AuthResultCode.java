package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: outcome of authenticating a connection, passed to a failing connect handler.
 */
public class AuthResultCode implements TEnum {
    public static final AuthResultCode SUCCESS = new AuthResultCode(0);
    public static final AuthResultCode UNKNOWN_FAILURE = new AuthResultCode(1);
    private final int value;

    private AuthResultCode(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static AuthResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return UNKNOWN_FAILURE;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static AuthResultCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("UNKNOWN_FAILURE".equals(name)) {
            return UNKNOWN_FAILURE;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "SUCCESS";
            case 1:
                return "UNKNOWN_FAILURE";
            default:
                return Integer.toString(value);
        }
    }
}
