package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: outcome of a publishing or cancelling call.
 */
public class ResultCode implements TEnum {
    public static final ResultCode SUCCESS = new ResultCode(0);
    public static final ResultCode UNSUCCESSFUL = new ResultCode(1);
    private final int value;

    private ResultCode(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static ResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return UNSUCCESSFUL;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static ResultCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("UNSUCCESSFUL".equals(name)) {
            return UNSUCCESSFUL;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "SUCCESS";
            case 1:
                return "UNSUCCESSFUL";
            default:
                return Integer.toString(value);
        }
    }
}
