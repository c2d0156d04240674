package com.amazon.whisperlink.util;

/**
 * Creates the platform pieces named in the configuration.
 */
public class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * Creates an object of the named class through its public no-argument constructor.
     *
     * @throws IllegalArgumentException when the class cannot be found or created
     */
    public static Object createObject(String className) {
        if (StringUtil.isEmpty(className)) {
            throw new IllegalArgumentException("No class name given");
        }
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + className, e);
        }
    }
}
