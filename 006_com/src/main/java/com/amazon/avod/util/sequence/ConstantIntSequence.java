package com.amazon.avod.util.sequence;

/**
 * A sequence that always gives the same value.
 */
public class ConstantIntSequence extends AbstractIntSequence {
    /**
     * @param value the value given every time
     */
    public ConstantIntSequence(final int value) {
        super(value, value);
    }

    @Override
    protected int computeNextValue(final int currentValue) {
        return currentValue;
    }
}
