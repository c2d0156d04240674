package com.amazon.avod.util.sequence;

/**
 * A sequence whose every value is the previous one times a factor, capped at a maximum:
 * for example 15, 30, 60, 120, 240, 300, 300, ... for (15, 2.0, 300).
 */
public class ExponentialSequence extends AbstractIntSequence {
    private final double mMultiplier;

    /**
     * @param startValue the first value
     * @param multiplier the factor from one value to the next
     * @param maxValue the largest value
     */
    public ExponentialSequence(final int startValue, final double multiplier, final int maxValue) {
        super(startValue, maxValue);
        mMultiplier = multiplier;
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        final double nextValue = Math.ceil(currentValue * mMultiplier);
        if (nextValue > Integer.MAX_VALUE) {
            throw new ArithmeticException("Sequence value overflows an int");
        }
        return (int) nextValue;
    }
}
