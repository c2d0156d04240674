/*
 * An immutable trigger wrapping one non-null type value, which state machines read through getType
 * to look up transitions.
 */
package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Simple trigger container class with a defined wrapped type.
 */
@Immutable
public final class SimpleTrigger<T> implements Trigger<T> {
    private final T mType;
    
    public SimpleTrigger(final T type) {
        // Rejecting null here lets toString call mType.toString() safely.
        mType = Preconditions.checkNotNull(type);
    }
    
    @Override
    public T getType() {
        return mType;
    }

    @Override
    public String toString() {
        return String.format("Trigger:%s", mType.toString());
    }
}
