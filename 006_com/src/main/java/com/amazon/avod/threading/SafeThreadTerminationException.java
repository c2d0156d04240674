package com.amazon.avod.threading;

import javax.annotation.Nonnull;

/**
 * Exception which can be thrown on a background thread which signals its safe to terminate the thread.
 * 
 * This is used by {@link NamedExecutors} to determine if a runnable's exception should be reported.
 */
public class SafeThreadTerminationException extends RuntimeException {

    /** Generated Serial Version UID. */
    private static final long serialVersionUID = 4492704052920915496L;

    /** Standard no args constructor. */
    public SafeThreadTerminationException() {
        // The message names the thread that constructs the exception, which may not be the thread
        // that throws it.
        super(String.format("Safely exiting %s thread.", Thread.currentThread().getName()));
    }
    
    /** Constructor with the cause of the termination. */
    public SafeThreadTerminationException(@Nonnull final Throwable cause) {
        // The cause is formatted with toString(), so its class name and message appear.
        super(String.format("Safely exiting %s thread due to an %s",
                Thread.currentThread().getName(),
                cause), 
            cause);
    }
    
    /** Constructor with a detail message and the cause of the termination. */
    public SafeThreadTerminationException(@Nonnull final String detailMessage, @Nonnull final Throwable cause) {
        // Throwing any of these from a pool task keeps NamedExecutors from reporting or crashing.
        super(detailMessage, cause);
    }
}
