package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.clickstream.api.ClickstreamData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Singleton for exposing the backend debug API.
 */
public final class ClickstreamEventDebugger {
    private static final ClickstreamEventDebugger INSTANCE = new ClickstreamEventDebugger();
    /**
     * Stays null until setListener is called, so readers must check for null.
     */
    private ClickstreamEventListener mClickstreamEventListener = null;

    private ClickstreamEventDebugger() { }

    /**
     * @return The singleton instance of ClickstreamEventDebugger
     */
    public static final ClickstreamEventDebugger getInstance() {
        return INSTANCE;
    }

    /**
     * Listener for clickstream event notifications.
     *
     * @param clickstreamEventListener Event listener.
     */
    public void setListener(@Nonnull final ClickstreamEventListener clickstreamEventListener) {
        // Replaces any earlier listener; only one is held at a time.
        mClickstreamEventListener = clickstreamEventListener;
    }


    /**
     * @return Clickstream event listener.
     */
    @Nullable
    public ClickstreamEventListener getListener() {
        // Returns null when no listener has been set.
        return mClickstreamEventListener;
    }

    /**
     * Interface for clients to implement.
     */
    public interface ClickstreamEventListener {
        /**
         * onEvent
         *
         * @param event clickstream event.
         */
        void onEvent(@Nonnull final ClickstreamData event);
    }

}
