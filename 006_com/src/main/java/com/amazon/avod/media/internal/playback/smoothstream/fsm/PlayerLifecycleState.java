package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.fsm.StateBase;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;

import javax.annotation.Nonnull;

/**
 * The following states represented are:
 * <ul>
 *     <li>{@link ActiveState}</li>
 *     <li>{@link IdleState}</li>
 *     <li>{@link PreparingState}</li>
 *     <li>{@link TeardownState}</li>
 * </ul>
 */
abstract class PlayerLifecycleState extends StateBase<PlayerLifecycleState.Type, Triggers.Type> {


    /**
     * Enum of the available states.
     */
    public static enum Type {
        IDLE,
        PREPARING,
        ACTIVE,
        TEARDOWN,
    }

    /* The state type. */
    private final Type mType;


    /**
     * One dependencies object and one mutable context are shared by all four states of a machine.
     * The context is how per-session data passes between states.
     */
    protected final PlayerLifecycleStateDependencies mPlayerDependencies;
    protected final PlayerLifecycleStateContext mPlayerState;


    protected PlayerLifecycleState(final PlayerLifecycleStateMachine owningMachine,
                                   final Type type,
                                   final PlayerLifecycleStateDependencies dependencies,
                                   final PlayerLifecycleStateContext data) {
        super(owningMachine);
        mType = type;
        mPlayerDependencies = dependencies;
        mPlayerState = data;
    }

    @Override
    public Type getType() {
        return mType;
    }

    /**
     * Only MediaException is caught and turned into a fatal error plus teardown. Runtime
     * exceptions, such as failed Preconditions checks, propagate and skip the profiler stop below.
     */
    @Override
    public void enter(final Trigger<Triggers.Type> trigger) {
        /* Trace the state transition. */
        mPlayerDependencies.getProfiler().start(this.getClass().getSimpleName() + ".onEnter()");
        try {
            doEnter(trigger);
        } catch (final MediaException e) {
            handleError(e);
        }
        /* Stop tracing the state transition. */
        mPlayerDependencies.getProfiler().stop(this.getClass().getSimpleName() + ".onEnter()");
    }

    @Override
    public void exit(final Trigger<Triggers.Type> trigger) {
        // Default no-op, some (Active for example) override this.
    }

    /**
     * Posts a fatal playback error event and triggers teardown.
     */
    protected void handleError(final MediaException e) {
        // The fatal error event is posted before the teardown trigger, so listeners receive the
        // cause first. TimeSpan.ZERO is used as the event time.
        mPlayerDependencies.getPlaybackEventTransport().postEvent(new FatalPlaybackErrorEvent(TimeSpan.ZERO, e));
        doTrigger(Triggers.TEARDOWN_TRIGGER);
    }

    //
    // Template methods for derived states.
    //

    protected abstract void doEnter(@Nonnull final Trigger<Triggers.Type> trigger) throws MediaException;
}
