package com.amazon.avod.actionchain;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An ordered list of {@link Stage}s that a {@link StageRunner} runs one after another.
 *
 * @param <T> the context the chain runs with.
 */
public class StageChain<T> {
    private final List<Stage<? super T>> mStages = new ArrayList<Stage<? super T>>();

    /**
     * Adds a stage at the end of the chain.
     *
     * @return this chain.
     */
    @Nonnull
    public StageChain<T> append(@Nonnull final Stage<? super T> stage) {
        mStages.add(Preconditions.checkNotNull(stage, "stage"));
        return this;
    }

    /**
     * @return the stages, in the order they run.
     */
    @Nonnull
    public List<Stage<? super T>> getStages() {
        return ImmutableList.copyOf(mStages);
    }

    @Override
    public String toString() {
        return mStages.toString();
    }
}
