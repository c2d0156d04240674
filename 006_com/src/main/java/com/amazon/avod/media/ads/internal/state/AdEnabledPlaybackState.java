package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.StateBase;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Intermediary base class for AdEnabledPlayback states, giving each state access to the shared context.
 */
class AdEnabledPlaybackState extends StateBase<PlayerStateType, PlayerTriggerType> {
    private final PlayerStateType mStateType;
    private final AdEnabledPlaybackSharedContext mContext;


    /**
     * Constructs the base-class with required context parameters
     * @param stateType The state-type identifier of the particular state-instance being constructed.
     * @param context The shared context passed between all cooperating states.
     */
    public AdEnabledPlaybackState(final PlayerStateType stateType, final AdEnabledPlaybackSharedContext context) {
        // The state machine is read from the context here, so initialize() must already have run
        // on the context. Otherwise the base class receives null.
        super(context.getStateMachine());
        // Java runs super first, so a null context fails inside getStateMachine before this check
        // is reached. Only the stateType check gets here first.
        mStateType = Preconditions.checkNotNull(stateType);
        mContext = Preconditions.checkNotNull(context);
    }


    /**
     * @return The identifier of this instance of the state within the state machine.
     */
    @Override
    public PlayerStateType getType() {
        return mStateType;
    }


    public @Nonnull AdEnabledPlaybackSharedContext getContext() {
        return mContext;
    }


    /**
     * Override to provide operations that should execute on transition into this state.
     *
     * @param triggeringAction Action that set off the state transition.
     */
    @Override
    public void enter(final Trigger<PlayerTriggerType> triggeringAction) {
        // By default, do nothing
    }

    /**
     * Override to provide operations that should execute on transition out of this state.
     *
     * @param triggeringAction Action that started state transition to the following state.
     */
    @Override
    public void exit(final Trigger<PlayerTriggerType> triggeringAction) {
        // By default, do nothing
    }
}
