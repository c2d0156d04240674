/*
 * Sends player commands to Ruby as JSON strings over the RubyMessageBus, gated by the player state
 * it receives as a state listener. The state starts as stopped and is replaced on each onEvent. So
 * pause is sent only while playing and play only while paused, while stop and shutdown are sent in
 * any state. setLogLevel builds its command with JSONObject and sends the wire string of a Level.
 */
package com.amazon.blasthtml5android;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RubyController implements Listener<RubyStateTracker.State> {

    private final static String TAG = RubyController.class.getSimpleName();

    private final RubyMessageBus rubyMessageBus;

    /**
     * An AtomicReference, so a state set by onEvent on one thread is read atomically by commands
     * issued on another.
     */
    private AtomicReference<RubyStateTracker.State> state = new AtomicReference<>();

    public RubyController(RubyMessageBus rubyMessageBus) {
        this.rubyMessageBus = rubyMessageBus;
        state.set(RubyStateTracker.State.stopped);
    }

    @Override
    public void onEvent(RubyStateTracker.State newState) {
        this.state.set(newState);
    }

    public void pause() {
        // Ignored while buffering, paused or stopped.
        if (state.get().equals(RubyStateTracker.State.playing)) {
            sendPlayerControlMessage("pause");
        }
    }

    public void stop() {
        sendPlayerControlMessage("stop");
    }

    public void shutdown() {
        sendPlayerControlMessage("shutdown");
    }

    public void play() {
        if (state.get().equals(RubyStateTracker.State.paused)) {
            sendPlayerControlMessage("play");
        }
    }

    private void sendPlayerControlMessage(String command) {
        // The command is concatenated without escaping, and every caller passes a fixed lowercase
        // word; pause gives
        // {"cmd":"player_control","params":{"call_function":"pause","function_param":""}}.
        String message =
            "{" +
            "\"cmd\":\"player_control\"," +
            "\"params\":{" +
            "\"call_function\":\"" + command + "\"," +
            "\"function_param\":\"\"" +
            "}" +
            "}";

        rubyMessageBus.sendMessage(message);
    }

    protected void setLogLevel(Level level) {
        String message;
        try {
            // Builds {"cmd":"set_log_level","params":{"level":...}} from the level's getLevel()
            // value.
            JSONObject params = new JSONObject().put("level", level.getLevel());
            JSONObject cmd = new JSONObject().put("cmd", "set_log_level").put("params", params);
            message = cmd.toString();
            rubyMessageBus.sendMessage(message);
        } catch(JSONException e) {
            // On a JSON error nothing is sent, and the method returns normally.
            Log.wtf(TAG, "Could not construct set_log_level cmd", e);
        }
    }

    /**
     * Log levels whose lowercase strings are what Ruby receives in the level param.
     */
    public enum Level {

        VERBOSE("verbose"),
        TRACE("trace"),
        INFO("info"),
        WARN("warn"),
        ERROR("error"),
        DEVELOPMENT("development"),
        DISABLED("disabled");

        private final String level;

        Level(String level) {
            this.level = level;
        }

        public String getLevel() {
            return level;
        }
    }
}
