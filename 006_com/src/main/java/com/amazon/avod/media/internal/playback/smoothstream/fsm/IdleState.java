package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.fsm.Trigger;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * In this state, the player is assumed to be resting in a safe place, waiting for a {@link Triggers.Type#PREPARE} signal.
 */
public class IdleState extends PlayerLifecycleState {

    public IdleState(final PlayerLifecycleStateMachine owningMachine,
                     final PlayerLifecycleStateDependencies playerDependencies,
                     final PlayerLifecycleStateContext playerState) {
        super(owningMachine, Type.IDLE, playerDependencies, playerState);
    }

    /**
     * Entering IDLE, whether at start or after TEARDOWN_COMPLETE, drops the session, the engine,
     * the settings and the pause token. The machine's getters then return null.
     */
    @Override
    protected void doEnter(@Nonnull final Trigger<Triggers.Type> trigger) {
        /* Clear all per-session state. */
        mPlayerState.reset();
    }

    @Override
    public void exit(@Nonnull final Trigger<Triggers.Type> trigger) {
        // Idle holds nothing to release, so exit only checks that the trigger is non-null.
        Preconditions.checkNotNull(trigger, "exit() must be called with a valid trigger.");
    }
}
