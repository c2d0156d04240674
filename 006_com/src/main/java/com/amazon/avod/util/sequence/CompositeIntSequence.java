package com.amazon.avod.util.sequence;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Runs several sequences one after another: values come from the first sequence until it gives
 * its maximum, then from the next, and so on. The last sequence runs on for good.
 */
public class CompositeIntSequence extends AbstractIntSequence {
    private final ImmutableList<AbstractIntSequence> mSequences;
    private int mCurrentIndex = 0;

    /**
     * @param sequences the sequences, in the order they run (at least one)
     */
    public CompositeIntSequence(@Nonnull final List<? extends AbstractIntSequence> sequences) {
        super(firstOf(sequences).peekNextValue(), sequences.get(sequences.size() - 1).getMaxValue());
        mSequences = ImmutableList.copyOf(sequences);
    }

    private static AbstractIntSequence firstOf(final List<? extends AbstractIntSequence> sequences) {
        Preconditions.checkNotNull(sequences, "sequences");
        Preconditions.checkArgument(!sequences.isEmpty(), "A composite sequence needs at least one sequence");
        return sequences.get(0);
    }

    @Override
    public synchronized int peekNextValue() {
        return mSequences.get(mCurrentIndex).peekNextValue();
    }

    @Override
    public synchronized int getNextValue() {
        final AbstractIntSequence current = mSequences.get(mCurrentIndex);
        final int value = current.getNextValue();
        if (value >= current.getMaxValue() && mCurrentIndex < mSequences.size() - 1) {
            mCurrentIndex++;
        }
        return value;
    }

    @Override
    public synchronized void reset() {
        for (final AbstractIntSequence sequence : mSequences) {
            sequence.reset();
        }
        mCurrentIndex = 0;
        super.reset();
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        throw new UnsupportedOperationException("Values come from the composed sequences");
    }
}
