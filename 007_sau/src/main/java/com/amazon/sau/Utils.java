package com.amazon.sau;

/**
 * Helpers shared by the library.
 */
public final class Utils {

    /** Android's limit on the length of a log tag. */
    private static final int MAX_TAG_LENGTH = 23;

    private Utils() {
    }

    /**
     * @param clazz The class that logs.
     * @return Its simple name, cut to the length Android allows for a log tag.
     */
    public static String getTag(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return (name.length() > MAX_TAG_LENGTH) ? name.substring(0, MAX_TAG_LENGTH) : name;
    }
}
