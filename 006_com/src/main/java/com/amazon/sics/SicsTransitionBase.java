package com.amazon.sics;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * An edge of the state graph: the work that moves an image from one state to the next. apply()
 * runs on the executor given (or on the overlord thread when there is none) and returns the data
 * the new state holds.
 */
abstract class SicsTransitionBase {
    /**
     * Whether the edge loads an image further or evicts it.
     */
    enum Direction {
        LOAD,
        EVICTION
    }

    /**
     * What {@link #preapply} decides.
     */
    enum Execution {
        /** Go on with apply(). */
        Execute,
        /** Do nothing now and report nothing; the transition will be run again. */
        SkipSilently
    }

    private final SicsInternalState from;
    private final SicsInternalState to;
    private final Direction direction;
    private final ThreadPoolExecutor executor;

    SicsTransitionBase(final SicsInternalState from, final SicsInternalState to, final Direction direction,
            final ThreadPoolExecutor executor) {
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.executor = executor;
    }

    final SicsInternalState getFrom() {
        return from;
    }

    final SicsInternalState getTo() {
        return to;
    }

    final boolean isEviction() {
        return direction == Direction.EVICTION;
    }

    /**
     * @return true if the users see no change from this transition, so no one is told about it.
     */
    final boolean isInternal() {
        return from.looksLike(to);
    }

    /**
     * @return the executor to run the transition on, or null for the overlord thread.
     */
    ThreadPoolExecutor getExecutor(final SicsInternalStateTracker image) {
        return executor;
    }

    /**
     * Called right before apply(), on the same thread.
     */
    Execution preapply(final SicsInternalStateTracker image) {
        return Execution.Execute;
    }

    /**
     * Does the work.
     *
     * @return the data the image holds in the new state.
     */
    abstract Object apply(SicsInternalStateTracker image) throws SicsInternalException;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + from + " -> " + to + ")";
    }
}
