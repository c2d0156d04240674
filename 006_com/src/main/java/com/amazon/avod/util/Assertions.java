/*
 * Tests boolean conditions and, when one is false, logs an error through DLog with the caller's
 * messages and stack information. The check and checkf methods report failures tagged ASSERTION
 * FAILED, while validate and validatef report bad arguments tagged INVALID ARGUMENT. Every public
 * method tests ASSERTIONS_ENABLED together with the condition. On failure it hands off to one of
 * two private report methods, which throw only when CRASH_ON_ASSERT_FAILURE is true. With the
 * constants as set, a failed condition is logged and the caller carries on.
 */
package com.amazon.avod.util;

/**
 * This class provides a minimal set of methods for dealing with assertion failures and invalid
 * argument values. Failures are logged together with the stack frames of the caller.
 */
public class Assertions {
    /**
     * Master switch read by every public method; when false, nothing is logged or formatted,
     * though callers still evaluate the condition and message arguments before the call.
     */
    private static final boolean ASSERTIONS_ENABLED = true;
    /**
     * Chooses between logging only and logging then throwing; while it is false, a failed
     * condition returns normally to the caller and the declared throws clauses are never reached.
     */
    private static final boolean CRASH_ON_ASSERT_FAILURE = false;
    /**
     * Passed to DLog.makeStack for check failures only; validate failures log two single frames
     * instead.
     */
    private static final int DISPLAYED_STACK_DEPTH = 8;

    /**
     * The messages are separate fixed parameters rather than varargs, so the Object array handed
     * to reportCheckFailure is only built after the condition has failed; each overload, up to
     * five messages, follows the same pattern.
     */
    public static void check(final boolean condition) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure();
        }
    }

    public static void check(final boolean condition, final Object message1) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(message1);
        }
    }

    public static void check(final boolean condition, final Object message1, final Object message2)
            throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(message1, message2);
        }
    }

    public static void check(final boolean condition, final Object message1, final Object message2,
            final Object message3) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(message1, message2, message3);
        }
    }

    public static void check(final boolean condition, final Object message1, final Object message2,
            final Object message3, final Object message4) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(message1, message2, message3, message4);
        }
    }

    public static void check(final boolean condition, final Object message1, final Object message2,
            final Object message3, final Object message4, final Object message5) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(message1, message2, message3, message4, message5);
        }
    }

    /**
     * The format is applied only once the condition has failed, so condition false with format "%s
     * items" and arg1 3 logs "3 items"; a format that does not match its arguments makes
     * String.format throw an IllegalFormatException at that point.
     */
    public static void checkf(final boolean condition, final String format, final Object arg1)
            throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(String.format(format, arg1));
        }
    }

    public static void checkf(final boolean condition, final String format, final Object arg1,
            final Object arg2) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(String.format(format, arg1, arg2));
        }
    }

    public static void checkf(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(String.format(format, arg1, arg2, arg3));
        }
    }

    public static void checkf(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3, final Object arg4) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(String.format(format, arg1, arg2, arg3, arg4));
        }
    }

    public static void checkf(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3, final Object arg4, final Object arg5) throws AssertionError {
        if (ASSERTIONS_ENABLED && !condition) {
            reportCheckFailure(String.format(format, arg1, arg2, arg3, arg4, arg5));
        }
    }

    /**
     * Same shape as check, but failures go to reportValidateFailure, whose log names a location
     * and its caller instead of a multi-frame stack.
     */
    public static void validate(final boolean condition) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure();
        }
    }

    public static void validate(final boolean condition, final Object message1)
            throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(message1);
        }
    }

    public static void validate(final boolean condition, final Object message1, final Object message2)
            throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(message1, message2);
        }
    }

    public static void validate(final boolean condition, final Object message1, final Object message2,
            final Object message3) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(message1, message2, message3);
        }
    }

    public static void validate(final boolean condition, final Object message1, final Object message2,
            final Object message3, final Object message4) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(message1, message2, message3, message4);
        }
    }

    public static void validate(final boolean condition, final Object message1, final Object message2,
            final Object message3, final Object message4, final Object message5) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(message1, message2, message3, message4, message5);
        }
    }

    /**
     * Like checkf, this formats only on failure and hands the single formatted string to
     * reportValidateFailure.
     */
    public static void validatef(final boolean condition, final String format, final Object arg1)
            throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(String.format(format, arg1));
        }
    }

    public static void validatef(final boolean condition, final String format, final Object arg1,
            final Object arg2) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(String.format(format, arg1, arg2));
        }
    }

    public static void validatef(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(String.format(format, arg1, arg2, arg3));
        }
    }

    public static void validatef(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3, final Object arg4) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(String.format(format, arg1, arg2, arg3, arg4));
        }
    }

    public static void validatef(final boolean condition, final String format, final Object arg1,
            final Object arg2, final Object arg3, final Object arg4, final Object arg5) throws IllegalArgumentException {
        if (ASSERTIONS_ENABLED && !condition) {
            reportValidateFailure(String.format(format, arg1, arg2, arg3, arg4, arg5));
        }
    }

    /**
     * Shared sink for every check and checkf overload; the messages arrive as one Object array and
     * are passed to DLog.error as a single argument between the prefix and the stack text.
     */
    private static void reportCheckFailure(final Object... message) throws AssertionError {
        // The stack text from DLog.makeStack is built on every failure, before and regardless of
        // the crash decision below.
        DLog.error("ASSERTION FAILED: ", message, "\nAt ", DLog.makeStack(3, DISPLAYED_STACK_DEPTH));

        // The AssertionError carries no message, so the details of a crash exist only in the log
        // line written just above.
        if (CRASH_ON_ASSERT_FAILURE) {
            throw new AssertionError();
        }
    }

    /**
     * Shared sink for every validate and validatef overload, mirroring reportCheckFailure but
     * tagged INVALID ARGUMENT.
     */
    private static void reportValidateFailure(final Object... message) throws IllegalArgumentException {
        // Instead of a stack, the log labels DLog.stackFrame(2) as the failure location and
        // DLog.stackFrame(3) as its caller.
        DLog.error("INVALID ARGUMENT: ", message, " at ", DLog.stackFrame(2), " called by ", DLog.stackFrame(3));

        // As on the check path, the exception has no message, so the logged line holds the
        // argument details.
        if (CRASH_ON_ASSERT_FAILURE) {
            throw new IllegalArgumentException();
        }
    }
}
