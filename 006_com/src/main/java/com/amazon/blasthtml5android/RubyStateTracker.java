/*
 * Tracks the player state from Ruby's JSON messages and tells registered listeners of each change.
 * onMessage ignores "tick", parses everything else and acts only on a player_state_change command.
 * It maps that command's state string to a State and stores it before notifying listeners. A new
 * listener is told the current state at once, and reset returns the state to stopped without
 * telling anyone.
 */
package com.amazon.blasthtml5android;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RubyStateTracker implements HawaiiMessageListener {
    public static final String TAG = "RubyStateTracker";

    /**
     * Player states reported by Ruby.
     */
    public enum State {
        /**
         * Names are lowercase because valueOf must match Ruby's state string exactly, such as
         * "paused"; "Paused" throws and is logged.
         */
        playing,
        buffering,
        paused,
        stopped
    }

    private ArrayList<Listener<State>> playerStateChangedListeners = new ArrayList<>();

    /**
     * Starts as stopped, the same initial state RubyController assumes.
     */
    private State currentState = State.stopped;

    @Override
    public void onMessage(String message) {
        if (!message.equals("tick")) {
            try {
                JSONObject jsonMessage = new JSONObject(message);
                // A message without cmd, or a player_state_change without params.state, throws
                // JSONException and is logged. Other commands reach the empty default and are
                // ignored.
                final String cmd = jsonMessage.getString("cmd");
                switch (cmd) {
                    case "player_state_change":
                        JSONObject params = jsonMessage.getJSONObject("params");
                        final String state = params.getString("state");
                        try {
                            final State newState = State.valueOf(state);
                            onPlayerStateChange(newState);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "Unknown player state: " + state, e);
                        }
                    default:
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON parse error", e);
            }
        }
    }

    @Override
    public void tick() {
    }

    public void addPlayerStateChangeListener(Listener<State> listener) {
        playerStateChangedListeners.add(listener);

        // Clients should always be notified of the current state when they add their listener
        listener.onEvent(currentState);
    }

    public void removePlayerStateChangeListener(Listener<State> listener) {
        playerStateChangedListeners.remove(listener);
    }

    private void onPlayerStateChange(final State newState) {
        Log.v(TAG, "Changed state: " + newState.toString());
        // Stored before notifying, so a listener that calls getCurrentState sees the new value.
        currentState = newState;

        for (Listener<State> listeners: playerStateChangedListeners) {
            listeners.onEvent(newState);
        }
    }

    /**
     * Lets the tracker know that Ruby has reset.
     */
    public void reset() {
        // Listeners are not notified, so any state they hold stays unchanged until the next change
        // message.
        currentState = State.stopped;
    }

    public State getCurrentState() {
        return currentState;
    }
}
