/*
 * An immutable state that holds only a non-null type value and does nothing on enter or exit. It
 * suits machines whose states need no behaviour of their own.
 */
package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Simple state container class with a defined wrapped type.
 */
@Immutable
public final class SimpleState<S,T> implements State<S, T> {
    private final S mStateType;
    
    public SimpleState(final S stateType) {
        // A null type fails here, so getType and toString never see null.
        mStateType = Preconditions.checkNotNull(stateType);
    }
    
    @Override
    public S getType() {
        return mStateType;
    }
    
    @Override
    public String toString() {
        return String.format("[State: %s]", getType());
    }
    
    @Override
    public void enter(final Trigger<T> trigger) {
        // No-op
    }

    @Override
    public void exit(final Trigger<T> trigger) {
        // No-op
    }
}
