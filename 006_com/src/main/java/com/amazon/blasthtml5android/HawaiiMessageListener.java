package com.amazon.blasthtml5android;

/**
 * Receives the messages that pass between the page's JavaScript and Ruby, the native media player.
 */
public interface HawaiiMessageListener {

    /**
     * @param message a JSON message, or "tick"
     */
    void onMessage(String message);

    /**
     * Called each time the page sends its periodic "tick".
     */
    void tick();
}
