package com.amazon.sau;

/**
 * Checks of method parameters.
 */
public final class ParamCheck {

    private ParamCheck() {
    }

    /**
     * @param param A parameter that must be given.
     * @throws IllegalArgumentException When it is null.
     */
    public static void notNull(Object param) {
        if (param == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
    }
}
