package com.amazon.avod.playback.player;

import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;

import java.util.Arrays;

/**
 * Contains tables with valid state transitions that dictate a player's behavior in each state.
 */
public class PlaybackStateTransitionTable {

    /**
     * Rows and columns cover every enum value, so any pair is a valid key. A null cell means no
     * transition. ArrayTable is not thread-safe, which is why every access below holds the lock.
     */
    private static final Table<PlaybackState, ActionType, PlaybackState> mTransitionTable =
            ArrayTable.create(Arrays.asList(PlaybackState.values()),
                    Arrays.asList(ActionType.values()));

    /**
     * Creates the PlaybackEngine state transition tables.
     */
    static {
        addTransition(PlaybackState.Uninitialized, ActionType.Initialize,
                PlaybackState.Initializing);
        addTransition(PlaybackState.Initializing, ActionType.InitialLoad,
                PlaybackState.Loading);
        addTransition(PlaybackState.Loading, ActionType.LaunchPlayback,
                PlaybackState.Launching);

        addTransition(PlaybackState.Launching, ActionType.Play,
                PlaybackState.Playing);
        addTransition(PlaybackState.Buffering, ActionType.Play,
                PlaybackState.Playing);
        addTransition(PlaybackState.Buffering, ActionType.Seek,
                PlaybackState.Seeking);
        addTransition(PlaybackState.Buffering, ActionType.Pause,
                PlaybackState.Paused);
        addTransition(PlaybackState.Paused, ActionType.Play,
                PlaybackState.Playing);
        addTransition(PlaybackState.Paused, ActionType.Seek,
                PlaybackState.Seeking);
        addTransition(PlaybackState.Playing, ActionType.Buffer,
                PlaybackState.Buffering);
        addTransition(PlaybackState.Playing, ActionType.Pause,
                PlaybackState.Paused);
        addTransition(PlaybackState.Playing, ActionType.Seek,
                PlaybackState.Seeking);
        // The loop below also sets this, with the same target.
        addTransition(PlaybackState.Playing, ActionType.Shutdown,
                PlaybackState.Shutdown);
        addTransition(PlaybackState.Seeking, ActionType.Pause,
                PlaybackState.Paused);
        addTransition(PlaybackState.Seeking, ActionType.Play,
                PlaybackState.Playing);
        addTransition(PlaybackState.Seeking, ActionType.Seek,
                PlaybackState.Seeking);

        // Any state should transition to shutdown on ShutdownAction
        for (final PlaybackState state : PlaybackState.values()) {
            if (state != PlaybackState.Shutdown) {
                addTransition(state, ActionType.Shutdown, PlaybackState.Shutdown);
            }
        }
    }

    /**
     * Adds a state transition to the table.
     *
     * @param originalState PlaybackState the player is in before transitioning
     * @param actionType The action that triggers the transition
     * @param newState PlaybackState the player will be in after the transition
     */
    public static void addTransition(final PlaybackState originalState, final ActionType actionType,
            final PlaybackState newState) {
        synchronized (mTransitionTable) {
            // Replaces any target already stored for the pair, so the last call wins.
            mTransitionTable.put(originalState, actionType, newState);
        }
    }

    /**
     * Gets the next state, based on the established transition table.
     *
     * @param state The current state that we are requesting to transition out of
     * @param actionType The action being executed
     * @return A PlaybackState that represents the next target state
     */
    public static PlaybackState getNextState(final PlaybackState state,
            final ActionType actionType) {
        synchronized (mTransitionTable) {
            // Example: Playing with Pause gives Paused. Paused with Buffer gives null plus a
            // warning, which tells the caller there is no transition.
            if (mTransitionTable.get(state, actionType) == null) {
                DLog.warn("In state: ", state, " missing action for: ", actionType);
                return null;
            }

            return mTransitionTable.get(state, actionType);
        }
    }
}
