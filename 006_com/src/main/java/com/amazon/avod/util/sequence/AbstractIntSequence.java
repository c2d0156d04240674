package com.amazon.avod.util.sequence;

/**
 * Base class for implementing integer sequences.
 */
public abstract class AbstractIntSequence {

    /**
     * Value restored by reset() and returned by the first getNextValue() call.
     */
    private final int mStartValue;
    private final int mMaxValue;
    private int mCurrentValue;

    public AbstractIntSequence(final int startValue, final int maxValue) {
        mStartValue = startValue;
        mMaxValue = maxValue;
        mCurrentValue = mStartValue;
    }

    /**
     * @return the maximum value that can be returned by this sequence.
     */
    public int getMaxValue() {
        return mMaxValue;
    }

    /**
     * @return the next value that will be returned by {@link #getNextValue()}
     */
    public synchronized int peekNextValue() {
        return mCurrentValue;
    }

    /**
     * @return compute and return the next value in the sequence.
     */
    public synchronized int getNextValue() {
        int returnValue = mCurrentValue;
        try {
            int nextValue = computeNextValue(mCurrentValue);
            // A non-positive result is treated as overflow, and it and anything above the maximum
            // are pinned to mMaxValue.
            if (nextValue > mMaxValue || nextValue <= 0) {
                nextValue = mMaxValue;
            }
            mCurrentValue = nextValue;
        } catch (final ArithmeticException ae)  {
            mCurrentValue = mMaxValue;
        }

        return returnValue;
    }

    /**
     * Reset the sequence to start again from the initial value.
     */
    public synchronized void reset() {
        mCurrentValue = mStartValue;
    }

    protected abstract int computeNextValue(int currentValue);
}
