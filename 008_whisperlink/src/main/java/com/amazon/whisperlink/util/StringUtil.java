package com.amazon.whisperlink.util;

/**
 * String helpers of the platform.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null and for the empty string
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
