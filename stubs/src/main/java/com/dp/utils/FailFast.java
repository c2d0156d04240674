// Stand-in for the DP fail-fast checks (com.dp.utils) that TComm's CommunicationFactory uses; another
// product's library, which cannot be had. Only the members the app calls.
package com.dp.utils;

/**
 * Checks that throw at once when an expectation does not hold.
 */
public final class FailFast {
    private FailFast() {
    }

    /**
     * @throws IllegalStateException with the message if the condition is false
     */
    public static void expectTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * @throws IllegalStateException with the message if the value is null
     */
    public static void expectNotNull(final Object value, final String message) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
    }
}
