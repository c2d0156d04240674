package com.amazon.bolthttp;

import javax.annotation.Nonnull;

/**
 * An exception thrown by one of BoltHttp's internal components, wrapping its cause.
 */
public final class BoltException extends Exception {
    /** The serial UID. */
    private static final long serialVersionUID = 6403824972617278153L;

    /** Defines the various internal components that may throw a {@code BoltException}. */
    public enum Component {
        /** The exception was thrown by the network layer. */
        NETWORK,

        /** The exception was thrown by an HTTP response handler. */
        RESPONSE_HANDLER
    }

    private final Component mComponent;

    /**
     * Constructs a new {@code BoltException}.
     *
     * @param   component       The handling {@link Component Component}.
     * @param   exception       The cause of the exception.
     */
    public BoltException(@Nonnull Component component, @Nonnull Throwable exception) {
        // super must be the first statement, so the null checks below run after the cause is
        // already recorded. They still prevent a BoltException from being made with a null
        // component or cause.
        super(exception);

        if (component == null) {
            throw new NullPointerException("component == null");
        }

        if (exception == null) {
            throw new NullPointerException("exception == null");
        }

        mComponent = component;
    }

    /**
     * Gets the handling component.
     *
     * @return  The {@link Component Component}.
     */
    @Nonnull
    public Component getComponent() {
        return mComponent;
    }

    /**
     * Gets the cause of the exception.
     */
    @Override
    @Nonnull
    public Throwable getCause() {
        // Overridden only to mark the result @Nonnull. The constructor guarantees a non-null
        // cause.
        return super.getCause();
    }

    @Override
    public String toString() {
        // Example output: "BoltException[component=NETWORK, cause=java.io.IOException: ...]".
        return String.format("BoltException[component=%s, cause=%s]", mComponent, getCause());
    }
}
