package com.amazon.avod.secondscreen.internal.playback.state.impl;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.secondscreen.internal.playback.state.State;

import javax.annotation.Nullable;

/**
 * The remote device plays nothing: the state before remote playback begins, and the state it ends in when the
 * device goes idle or its status becomes unknown. It carries no status event.
 */
public class IdleState implements State {

    @Override
    public StateType getType() {
        return StateType.IDLE;
    }

    /**
     * @return always <code>null</code>: an idle device reports no playback status
     */
    @Override
    @Nullable
    public ATVDeviceStatusEvent getMetadata() {
        return null;
    }

    @Override
    public String toString() {
        return "IdleState";
    }
}
