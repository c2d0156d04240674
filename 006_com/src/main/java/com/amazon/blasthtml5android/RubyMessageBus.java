/*
 * Relays messages between the app and the native Ruby side. sendMessage passes each outbound
 * message to NativeHawaiiInterface and then to the send listeners. It then drains the queue that
 * onMessage fills with messages from Ruby, delivering them to the on-message listeners. Messages
 * from Ruby therefore reach listeners only during a later sendMessage call, on that caller's
 * thread, in arrival order.
 */
package com.amazon.blasthtml5android;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class RubyMessageBus implements HawaiiMessageListener {

    /**
     * Holds messages from Ruby until the next sendMessage; it is guarded by its own monitor, so
     * onMessage and sendMessage can run on different threads.
     */
    private final ArrayDeque<String> rubyOutboundMessageQueue = new ArrayDeque<>();
    private final ArrayList<HawaiiMessageListener> sendMessageListeners = new ArrayList<>();
    private final ArrayList<HawaiiMessageListener> onMessageListeners = new ArrayList<>();


    public void addSendMessageListener(HawaiiMessageListener listener) {
        sendMessageListeners.add(listener);
    }

    public void removeSendMessageListener(HawaiiMessageListener listener) {
        sendMessageListeners.remove(listener);
    }


    public void addOnMessageListener(HawaiiMessageListener listener) {
        onMessageListeners.add(listener);
    }

    public void removeOnMessageListener(HawaiiMessageListener listener) {
        onMessageListeners.remove(listener);
    }


    public void sendMessage(String message) {
        NativeHawaiiInterface.sendMessage(message);

        // The literal "tick" also makes every on-message listener run tick before the queued
        // messages are delivered.
        if ("tick".equals(message)) {
            tick();
        }

        for (HawaiiMessageListener listener: sendMessageListeners) {
            listener.onMessage(message);
        }

        synchronized (rubyOutboundMessageQueue) {
            // Listeners run while the lock is held, so a concurrent onMessage waits until the
            // whole queue is drained.
            while (!rubyOutboundMessageQueue.isEmpty()) {
                String messageFromRuby = rubyOutboundMessageQueue.poll();
                for (HawaiiMessageListener listener : onMessageListeners) {
                    listener.onMessage(messageFromRuby);
                }
            }
        }
    }


    @Override
    public void onMessage(String message) {
        synchronized (rubyOutboundMessageQueue) {
            rubyOutboundMessageQueue.add(message);
        }
    }


    @Override
    public void tick() {
        for (HawaiiMessageListener listener: onMessageListeners) {
            listener.tick();
        }
    }
}
