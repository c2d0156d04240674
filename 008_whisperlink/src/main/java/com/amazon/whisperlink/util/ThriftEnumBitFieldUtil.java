package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

/**
 * Reads Thrift enums used as bit fields, such as Description.accessLevel and Description.flags.
 */
public class ThriftEnumBitFieldUtil {

    private ThriftEnumBitFieldUtil() {
    }

    /**
     * @return true when every bit of the enum value is set in the bit field
     */
    public static boolean contains(int bitField, TEnum value) {
        return value != null && (bitField & value.getValue()) == value.getValue();
    }
}
