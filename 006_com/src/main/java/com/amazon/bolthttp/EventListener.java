package com.amazon.bolthttp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Listener for memory cache, disk cache, network and response handler events of requests.
 */
@ThreadSafe
public abstract class EventListener {

    /**
     * The various memory cache events.
     */
    public static final class MemoryCacheEvent {
        public enum State {
            CACHE_HIT,
            CACHE_MISS
        }

        private final State mState;

        /**
         * A null state is rejected. There is no other validation.
         */
        public MemoryCacheEvent(@Nonnull final State state) {
            if (state == null) {
                throw new NullPointerException("state == null");
            }
            mState = state;

        }

        /**
         * @return The state of the memory cache event.
         */
        @Nonnull
        public State getState() {
            return mState;
        }
    }

    /**
     * The various disk cache events.
     */
    public static final class DiskCacheEvent {
        public enum State {
            CACHE_HIT,
            CACHE_MISS
        }

        private final State mState;

        public DiskCacheEvent(@Nonnull final State state) {
            if (state == null) {
                throw new NullPointerException("state == null");
            }

            mState = state;
        }

        /**
         * @return The state of the disk event.
         */
        @Nonnull
        public State getState() {
            return mState;
        }
    }

    /**
     * The various network events.
     */
    public static final class NetworkEvent {
        public enum State {
            SUCCESS,
            FAILURE
        }

        private final State mState;
        /**
         * Count and duration are stored without range checks. The duration is in milliseconds, as
         * its getter says.
         */
        private final int mAttemptCount;
        private final long mAttemptDuration;
        private final Exception mException;

        /**
         * Nothing ties the exception to the state. A FAILURE may carry a null exception, and a
         * SUCCESS may carry a non-null one.
         */
        public NetworkEvent(@Nonnull final State state, final int attemptCount, final long attemptDuration, @Nullable final Exception exception) {
            if (state == null) {
                throw new NullPointerException("state == null");
            }

            mState = state;
            mAttemptCount = attemptCount;
            mAttemptDuration = attemptDuration;
            mException = exception;
        }

        /**
         * @return The state of the network event.
         */
        @Nonnull
        public State getState() {
            return mState;
        }

        /**
         * @return The number of attempts.
         */
        public int getAttemptCount() {
            return mAttemptCount;
        }

        /**
         * @return The duration of the attempt, in milliseconds.
         */
        public long getAttemptDurationMillis() {
            return mAttemptDuration;
        }

        /**
         * @return The exception. May be null on success.
         */
        @Nullable
        public Exception getException() {
            return mException;
        }
    }

    /**
     * The various response handler events.
     */
    public static final class ResponseHandlerEvent {
        public enum State {
            SUCCESS,
            FAILURE
        }

        private final State mState;
        private final long mDuration;
        private final Exception mException;

        public ResponseHandlerEvent(@Nonnull final State state, final long duration, final Exception exception) {
            if (state == null) {
                throw new NullPointerException("state == null");
            }

            mState = state;
            mDuration = duration;
            mException = exception;
        }

        /**
         * @return The state of the response handler event.
         */
        @Nonnull
        public State getState() {
            return mState;
        }

        /**
         * @return The duration, in milliseconds.
         */
        public long getDurationMillis() {
            return mDuration;
        }

        /**
         * @return The exception. May be null on success.
         */
        @Nullable
        public Exception getException() {
            return mException;
        }
    }

    /**
     * Events triggered when a memory cache lookup occurs.
     * @param event The memory cache event.
     * @param request The request.
     */
    public void onMemoryCacheEvent(@Nonnull final MemoryCacheEvent event, @Nonnull final Request<?> request) {}

    /**
     * Events triggered when a disk cache lookup occurs.
     * @param event The disk cache event.
     * @param request The request.
     */
    public void onDiskCacheEvent(@Nonnull final DiskCacheEvent event, @Nonnull final Request<?> request) {}

    /**
     * Events triggered when a network request is completed.
     * @param event The network event.
     * @param request The request.
     */
    public void onNetworkEvent(@Nonnull final NetworkEvent event, @Nonnull final Request<?> request) {}

    /**
     * Events triggered after a request is completed and returned by the response handler.
     * @param event The response handler event.
     * @param request The request.
     */
    public void onResponseHandlerEvent(@Nonnull final ResponseHandlerEvent event, @Nonnull final Request<?> request) {}

}
