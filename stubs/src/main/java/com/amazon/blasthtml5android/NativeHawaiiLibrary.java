// Stand-in for the native library libNativeHawaiiInterface (Ruby, the native media player that the
// BLAST page drives through NativeHawaiiInterface), which cannot be had. It renders nothing: it keeps
// the player state that the player_control messages ask for, reports each change back to the message
// listener as Ruby does ({"cmd":"player_state_change","params":{"state":...}}) and answers 0 (success).
package com.amazon.blasthtml5android;

import android.util.Log;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls of {@link NativeHawaiiInterface}, answered in Java.
 */
final class NativeHawaiiLibrary {

    private static final String TAG = "NativeHawaiiLibrary";

    static final int SUCCESS = 0;
    static final int ERROR_NOT_INITIALIZED = -1;
    static final int ERROR_BAD_MESSAGE = -2;

    private static HawaiiMessageListener listener;
    private static RubyStateTracker.State state = RubyStateTracker.State.stopped;

    private NativeHawaiiLibrary() {
    }

    static synchronized int init(HawaiiMessageListener messageListener, DeviceInformation deviceInfo,
                                 PlayReady drm, String dir) {
        listener = messageListener;
        state = RubyStateTracker.State.stopped;
        Log.d(TAG, "init, local dir " + dir);
        return SUCCESS;
    }

    static int sendMessage(String message) {
        final HawaiiMessageListener target;
        final String reply;
        synchronized (NativeHawaiiLibrary.class) {
            if (listener == null) {
                return ERROR_NOT_INITIALIZED;
            }
            if ("tick".equals(message)) {
                return SUCCESS;
            }
            final RubyStateTracker.State newState;
            try {
                newState = nextState(new JSONObject(message));
            } catch (JSONException e) {
                Log.w(TAG, "Not a JSON message: " + message);
                return ERROR_BAD_MESSAGE;
            }
            if (newState == null || newState == state) {
                return SUCCESS;
            }
            state = newState;
            target = listener;
            try {
                reply = new JSONObject().put("cmd", "player_state_change")
                        .put("params", new JSONObject().put("state", newState.name())).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        target.onMessage(reply);
        return SUCCESS;
    }

    /**
     * @return the state a player_control message leads to, or null for any other message
     */
    private static RubyStateTracker.State nextState(JSONObject message) throws JSONException {
        if (!"player_control".equals(message.optString("cmd"))) {
            return null;
        }
        final String function = message.getJSONObject("params").getString("call_function");
        switch (function) {
            case "play":
                return RubyStateTracker.State.playing;
            case "pause":
                return RubyStateTracker.State.paused;
            case "stop":
            case "shutdown":
                return RubyStateTracker.State.stopped;
            default:
                return null;
        }
    }

    /**
     * Nothing is drawn, so the surface is only acknowledged.
     */
    static int setSurface(Surface videoSurface, SurfaceResizer surfaceResizer) {
        Log.d(TAG, "setSurface " + videoSurface);
        return SUCCESS;
    }

    static void setVideoCodecNames(String primary, String secondary) {
        Log.d(TAG, "video codecs " + primary + ", " + secondary);
    }
}
