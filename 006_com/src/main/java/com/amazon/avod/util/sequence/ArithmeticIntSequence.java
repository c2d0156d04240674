package com.amazon.avod.util.sequence;

/**
 * A sequence whose every value is the previous one plus a step, capped at a maximum:
 * for example 0, 1, 2, 3, ... for (0, 1, Integer.MAX_VALUE).
 */
public class ArithmeticIntSequence extends AbstractIntSequence {
    private final int mIncrement;

    /**
     * @param startValue the first value
     * @param increment the step from one value to the next
     * @param maxValue the largest value
     */
    public ArithmeticIntSequence(final int startValue, final int increment, final int maxValue) {
        super(startValue, maxValue);
        mIncrement = increment;
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        return Math.addExact(currentValue, mIncrement);
    }
}
