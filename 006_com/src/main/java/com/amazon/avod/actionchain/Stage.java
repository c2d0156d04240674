package com.amazon.avod.actionchain;

import javax.annotation.Nonnull;

/**
 * One step of a {@link StageChain}. When the {@link StageRunner} reaches the stage it calls
 * {@link #enterStage}; the stage then decides, at once or later (for example from a dialog), to
 * go on with {@link StageTransition#next(String)} or to stop the chain with
 * {@link StageTransition#cancel(String)}.
 *
 * @param <T> the context the chain runs with.
 */
public abstract class Stage<T> {
    /**
     * Runs this stage.
     *
     * @param stageData the context of the chain.
     * @param transition the transition that moves the chain on or cancels it; call exactly one of
     *        its methods, once.
     */
    public abstract void enterStage(@Nonnull T stageData, @Nonnull StageTransition transition);
}
