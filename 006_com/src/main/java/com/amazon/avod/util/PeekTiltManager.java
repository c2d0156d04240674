package com.amazon.avod.util;

import android.app.Activity;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An interface that provides a way to register and unregister with peek gesture notifications.
 */
public interface PeekTiltManager {

    /**
     * Registers the given activity with tilt peek events.
     *
     * @param context Host context this tilt/peek observer can be attached to
     */
    void initialize(@Nonnull Activity context);

    /**
     * Register with peek notifications
     *
     * @param listener The listener callback to notify on peek events
     */
    void registerPeekListener(OnPeekListener listener);

    /**
     * Unregister from peek notifications
     *
     * @param listener The listener that was previously registered
     */
    void unregisterPeekListener(OnPeekListener listener);

    /**
     * Toggle tilt/peek
     *
     * @param enable True to enable, false to disable
     */
    void setEnabled(boolean enable);

    /**
     * Represents peek callback event data
     */
    public static class PeekEventData {
        private final PeekEventData.PeekType mPeekType;

        public PeekEventData(@Nonnull final PeekType peekType) {
            // A null type is rejected at construction, so getPeekType never returns null.
            mPeekType = Preconditions.checkNotNull(peekType, "PeekType cannot be null");
        }

        public PeekEventData.PeekType getPeekType() {
            return mPeekType;
        }

        public enum PeekType {
            /**
             * Listeners receive one of these two types on each peek event.
             */
            PEEK_ON, PEEK_OFF
        }
    }

    /**
     * Interface used to allow the creator of a set of peek panels to notify peek events.
     */
    public static interface OnPeekListener {

        /**
         * Called on a peek event.
         * @param eventData Peek event data containing type
         */
        void onPeek(@Nonnull final PeekEventData eventData);
    }

    /**
     * Stub implementation that does nothing
     */
    public static class NoOpPeekTiltManager implements PeekTiltManager {

        /**
         * Every method does nothing and registered listeners are never called. Callers can hold
         * this in place of a real manager without null checks.
         */
        @Override
        public void initialize(@Nonnull final Activity view) {
            // do nothing
        }

        @Override
        public void registerPeekListener(final PeekTiltManager.OnPeekListener listener) {
            // do nothing
        }

        @Override
        public void unregisterPeekListener(final PeekTiltManager.OnPeekListener listener) {
            // do nothing
        }

        @Override
        public void setEnabled(final boolean enable) {
            // do nothing
        }
    }
}
