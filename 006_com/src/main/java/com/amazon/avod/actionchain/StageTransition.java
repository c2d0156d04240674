package com.amazon.avod.actionchain;

/**
 * Hands the outcome of a {@link Stage} back to the {@link StageRunner}.
 */
public interface StageTransition {
    /**
     * The stage passed; the runner goes on with the next stage.
     *
     * @param status why the stage passed, for the log.
     */
    void next(String status);

    /**
     * The stage failed or the user declined; the runner stops the chain.
     *
     * @param reason why the chain stops.
     */
    void cancel(String reason);
}
