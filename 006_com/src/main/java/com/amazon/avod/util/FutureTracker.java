package com.amazon.avod.util;

import android.content.Intent;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

/**
 * A class which allows us to track Futures across Activity recreations.
 * Handles garbage collecting futures that have been forgotten about and cleaning up futures so that
 * they don't hang around for longer than necessary instead of being cancelled.
 */
@Singleton
public class FutureTracker {
    /** Map of the futures currently tracked. */
    private final ConcurrentMap<Integer, FutureWrapper> mManagedFutures;
    /** A Queue which is used to track futures where we may have allowed a Future to "age out" waiting for it to be
     * fetched from the intent. */
    private final BlockingQueue<ReapingMarker> mAutoReapingQueue;
    /** A Queue which is used to determine which futures are old enough to cancel if we get the chance. */
    private final BlockingQueue<CancellingMarker> mCancelQueue;

    /** The amount of time in milliseconds the FutureTracker waits from put to auto reap. */
    private final long mTimeToAutoReapMilliseconds;
    /** The amount of time in milliseconds the FutureTracker waits from untracked to cancel. */
    private final long mTimeToCancelMilliseconds;

    /** Thread used for handling timeouts of futures for this Activity. */
    private final ScheduledExecutorService mScheduledExecutorService;
    /** The source of all time with-in this class, used to facilitate unit tests. */
    private final TimeSource mTimeSource;

    /** A sequence used to generate unique ids of each future. */
    private final AtomicInteger mIdSequence = new AtomicInteger(0);

    /** A key object allowing us to work with no keys for the basic use case. */
    private final Object mDefaultKey = new Object(){};

    /** The prefix used for naming each intent's future so that we don't collide. */
    public static final String FUTURE_KEY_PREFIX = "FutureKey-";

    /**
     * The default amount of time between a {@link FutureWrapper} being extracted from the tracker and the wrapped
     * Future being cancelled.
     */
    private static final long DEFAULT_TIME_TO_CANCEL_MILLISECONDS = TimeUnit.MINUTES.toMillis(1);

    /**
     * The default amount of time between a {@link FutureWrapper} being added to the tracker and it being reaped if
     * it hasn't been retrieved.
     */
    private static final long DEFAULT_TIME_TO_AUTO_REAP_MILLISECONDS = TimeUnit.MINUTES.toMillis(2);

    /** The basis for all time within the {@link FutureTracker}. */
    private static final TimeSource STANDARD_TIME_SOURCE = new TimeSource() {
        @Override
        public long currentTimeMillis() {
            // This is wall-clock time, so both delay queues compare target times against the
            // system clock.
            return System.currentTimeMillis();
        }
    };

    /**
     * Constructor Allowing us to customize our timeouts.
     *  @param futureManagerReaper
     *            Thread used for auto Reaping and automatically cancelling our futures.
     * @param timeToAutoReapMilliseconds
     *            Milliseconds until we should remove the entry from the map if it hasn't been retrieved.
     * @param timeToCancelMilliseconds
*            Milliseconds until we should cancel the Future held within.
*/
    @VisibleForTesting
    public FutureTracker(final ScheduledExecutorService futureManagerReaper,
            final long timeToAutoReapMilliseconds,
            final long timeToCancelMilliseconds,
            final TimeSource timeSource) {
        mManagedFutures = new ConcurrentHashMap<Integer, FutureWrapper>();
        // Both queues are DelayQueues. drainTo hands over only markers whose delay has reached
        // zero, so each cleanup pass acts only on expired entries.
        mAutoReapingQueue = new DelayQueue<ReapingMarker>();
        mCancelQueue = new DelayQueue<CancellingMarker>();

        mScheduledExecutorService = futureManagerReaper;
        // Cleanup runs every 10 seconds, so reaping and cancelling happen up to about 10 seconds
        // after their target time.
        mScheduledExecutorService.scheduleAtFixedRate(buildCleanupRunner(), 10, 10, TimeUnit.SECONDS);

        mTimeToAutoReapMilliseconds = timeToAutoReapMilliseconds;
        mTimeToCancelMilliseconds = timeToCancelMilliseconds;
        mTimeSource = timeSource;
    }

    /** Default constructor, which uses the default timeouts. */
    public FutureTracker() {
        this(
                NamedExecutors.newSingleThreadScheduledExecutor("FutureManagerReaper", Profiler.TRACE_LV_3),
                DEFAULT_TIME_TO_AUTO_REAP_MILLISECONDS,
                DEFAULT_TIME_TO_CANCEL_MILLISECONDS,
                STANDARD_TIME_SOURCE);
    }

    /**
     * Put the given future into the Intent.
     *
     * @param future
     *            The future to be put into the Intent. Cannot be null.
     * @param intent
     *            The Intent to put the future into.
     */
    public void putIntoIntent(final Future<?> future, final Intent intent) {
        // There is one default key per tracker and its identity never changes. Put and get without
        // a key therefore meet only on the same tracker instance.
        putIntoIntent(future, intent, mDefaultKey);
    }

    /**
     * Call when creating the intent for a Future. Generates a key, places it in the map and returns it.
     *
     * @param future
     *            The Future to track.
     * @param intent
     *            The intent to place the future in.
     * @param futureKey
     *            The key which will be used in the Intent when transferring the future.  We keep an incrementing
     *            integer for this class internally, and use those as keys in the map.
     */
    public void putIntoIntent(final Future<?> future, final Intent intent, final Object futureKey) {
        Preconditions.checkNotNull(future, "Can't work with null futures");

        final FutureWrapper futureWrapper = wrapFuture(future);
        final int id = futureWrapper.getId();
        // Only the integer id travels in the Intent. The future itself stays in this tracker's
        // map, so the receiver must read through the same tracker.
        final String intentExtrasKey = buildKey(futureKey);
        intent.putExtra(intentExtrasKey, id);
    }

    /**
     * Builds the appropriate String for the key we are to locate the future wrapper with.
     *
     * @param futureKey
     *            The key used for the start Activity intent extras and used to locate the future in the FutureTracker's
     *            map on the other end. It can be any object and doesn't necessarily have to map to anything (if you are
     *            only tracking one future). But it should be one that is both familiar to you when looking at the code
     *            and also memorable.
     */
    private String buildKey(final Object futureKey) {
        // The key is matched by identity, not equals(). Two equal but distinct key objects produce
        // different extras names, and the lookup returns null.
        return FUTURE_KEY_PREFIX + System.identityHashCode(futureKey);
    }

    /**
     * Retrieve the Future which was broadcast through the provided Intent.
     *
     * @param intent
     *            The Intent which contains the key from which we'll extract the Future.
     *
     * @return The Future we found in the Intent. Returns null if no future was put into the intent.
     */
    public Future<?> getFromIntent(final Intent intent) {
        return getFromIntent(intent, mDefaultKey);
    }

    /**
     * Retrieve the Future which was broadcast through the provided Intent.
     *
     * @param intent
     *            The Intent which contains the key from which we'll extract the Future.
     * @param futureKey
     *            An Object which is being used to locate the Future in the map.
     *
     * @return The Future we found in the Intent. Returns null if no future was put into the intent or the key provided
     * differs from the key that would have been used when {@link #putIntoIntent(Future, Intent, Object)} was called.
     */
    public Future<?> getFromIntent(final Intent intent, final Object futureKey) {
        Future<?> future = null;
        final String intentExtrasKey = buildKey(futureKey);
        // Ids start at 0 and count up, so -1 stands for an extra that was never put.
        final int futureId = intent.getIntExtra(intentExtrasKey, -1);
        if (futureId != -1) {
            future = fetchFuture(futureId);
            // Removing the extra makes a second read of the same Intent return null.
            intent.removeExtra(intentExtrasKey);
        }

        return future;
    }

    /**
     * Packages the given future up and places it into the map.
     *
     * @param future
     *            The Future to be wrapped in the appropriate wrapper an added to the map.
     * @return The FutureWrapper which is now in the map.
     */
    private FutureWrapper wrapFuture(final Future<?> future) {
        final FutureWrapper futureWrapper = new FutureWrapper(future);
        // The wrapper's constructor has already queued its reaping marker before it is stored
        // here.
        mManagedFutures.put(futureWrapper.getId(), futureWrapper);

        return futureWrapper;
    }

    /**
     * Tears down the FutureWrapper.
     *
     * @param futureId
     *            Id of the FutureWrapper that should be torn down.
     * @return The wrapped Future for the given id
     */
    private Future<?> fetchFuture(final int futureId) {
        Future<?> result = null;
        // remove() makes a fetch single-shot. A wrapper that was already fetched or reaped yields
        // null.
        final FutureWrapper futureWrapper = mManagedFutures.remove(futureId);
        if (futureWrapper != null) {
            // Extraction starts the cancel countdown. The caller receives a future that cleanup
            // cancels mTimeToCancelMilliseconds later; cancelling an already finished future has
            // no effect.
            result = futureWrapper.extractFuture();
        }
        return result;
    }

    /**
     * Builds the periodic task which removes unclaimed entries from the map and cancels old untracked Futures.
     *
     * @return A runnable which removes the entry from the map and cancels the Future contained within.
     */
    private Runnable buildCleanupRunner() {
        return new Runnable() {

            @Override
            public void run() {
                reapUnclaimedTasks();
                cancelOldFutures();
            }

            /**
             * Reaps tasks which haven't been requested.
             */
            private void reapUnclaimedTasks() {
                final Collection<DelayedFutureWrapper> reapUs = new ArrayList<DelayedFutureWrapper>();
                mAutoReapingQueue.drainTo(reapUs);

                for (final DelayedFutureWrapper reapMe : reapUs) {
                    // Reaping goes through fetchFuture, so an unclaimed future is also extracted
                    // and queued for cancelling. With the defaults that is 2 minutes after the put
                    // plus 1 minute more. If the future was already fetched, the map lookup finds
                    // nothing.
                    fetchFuture(reapMe.getFutureWrapper().getId());
                }
            }

            /**
             * Cancels futures which have been sitting untracked for too long.
             */
            private void cancelOldFutures() {
                final Collection<DelayedFutureWrapper> cancelUs = new ArrayList<DelayedFutureWrapper>();
                mCancelQueue.drainTo(cancelUs);

                for (final DelayedFutureWrapper cancelMe : cancelUs) {
                    cancelMe.getFutureWrapper().cancel();
                }
            }
        };
    }

    /**
     * You should call when shutting down the Application. Hopefully this never gets called because your Application
     * remains in memory, but let's be thourough.
     */
    public void shutdown() {
        // After shutdown no further cleanup runs. Markers still in the queues are never processed.
        mScheduledExecutorService.shutdown();
    }

    /**
     * Marks a FutureWrapper as needing to be cancelled if it hasn't been requested. Lives in the delay queue.
     */
    private class CancellingMarker extends DelayedFutureWrapper {
        /** Instantiates a new cancelling marker. */
        private CancellingMarker(final FutureWrapper futureWrapper) {
            super(futureWrapper);
        }

        @Override
        public long getTargetTime() {
            // With the default settings, an extraction at time T is cancelled at T + 60000 ms.
            return getFutureWrapper().mExtractTime + mTimeToCancelMilliseconds;
        }
    }

    /**
     * Marks a FutureWrapper as needing to be reaped if it hasn't been requested.  Lives in the delay queue.
     */
    private class ReapingMarker extends DelayedFutureWrapper {
        /** Instantiates a new reaping marker. */
        private ReapingMarker(final FutureWrapper futureWrapper) {
            super(futureWrapper);
        }

        @Override
        public long getTargetTime() {
            // With the default settings, a put at time T is reaped at T + 120000 ms if it is not
            // fetched first.
            return getFutureWrapper().mEntryTime + mTimeToAutoReapMilliseconds;
        }
    }

    /**
     * Base class which moves us into the Delayed universe.  Handles determining when the entry expires.
     */
    private abstract class DelayedFutureWrapper implements Delayed {
        /** The FutureWrapper we are tracking. */
        private final FutureWrapper mFutureWrapper;

        /** Instantiates a new delayed future wrapper. */
        private DelayedFutureWrapper(final FutureWrapper futureWrapper) {
            mFutureWrapper = futureWrapper;
        }

        /** Returns the target time which we will act on. */
        public abstract long getTargetTime();

        @Override
        public long getDelay(final TimeUnit timeUnit) {
            // A zero or negative delay means the target time has passed and the DelayQueue
            // releases the marker.
            return timeUnit.convert(getTargetTime() - mTimeSource.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(final Delayed delayed) {
            final DelayedFutureWrapper other = (DelayedFutureWrapper) delayed;
            int result = (int) (getTargetTime() - other.getTargetTime());

            if (result == 0) {
                // Ties on target time are broken by id, which is distinct per wrapper, so two
                // markers in one queue compare as equal only when they share a wrapper.
                result = mFutureWrapper.mId - other.mFutureWrapper.mId;
            }
            return result;
        }

        /**
         * Gets the FutureWrapper for this entry.
         *
         * @return the FutureWrapper
         */
        public FutureWrapper getFutureWrapper() {
            return mFutureWrapper;
        }
    }

    /**
     * A wrapper around a Future which holds metadata about it so that we can more effectively track
     * and retrieve Futures across Intents.
     */
    private class FutureWrapper {
        /** The wrapped Future. */
        private final Future<?> mFuture;
        /** The current state of the underlying Future. */
        private TrackingState mTrackingState;
        /** A Unique task id used for this Future. */
        private final int mId;
        /** Entry time of when we were added to the map. */
        private final long mEntryTime;
        /** Time when this wrapper was taken out of the map. */
        private long mExtractTime;

        /** Constructs the wrapper. */
        private FutureWrapper(final Future<?> future) {
            mFuture = future;
            mTrackingState = TrackingState.Tracked;
            // mEntryTime must be set before the marker is offered, because the queue orders
            // markers by a target time read from it.
            mEntryTime = mTimeSource.currentTimeMillis();
            mId = mIdSequence.getAndIncrement();

            // A marker for every wrapper goes into the reaping queue at construction, whether or
            // not the wrapper is ever fetched.
            if (!mAutoReapingQueue.offer(new ReapingMarker(this))) {
                DLog.errorf("Failed to add Future %s to Reaping Queue", mId);
            }
        }

        /** Extracts the wrapped Future. */
        private Future<?> extractFuture() {
            // A wrapper can be extracted only once.
            if (!getState().isTracked()) {
                throw new IllegalStateException("can't do extractFuture if state!=tracked");
            }

            // mExtractTime must be set before the cancelling marker is offered, because that
            // marker's target time is computed from it.
            mExtractTime = mTimeSource.currentTimeMillis();
            mTrackingState = TrackingState.Untracked;
            if (!mCancelQueue.offer(new CancellingMarker(this))) {
                DLog.errorf("Failed to schedule Future %s for cancelling", mId);
            }

            return mFuture;
        }

        /** Returns the current tracking state of the Future. */
        private TrackingState getState() {
            return mTrackingState;
        }

        /** Returns the unique Id of the FutureWrapper. */
        private int getId() {
            return mId;
        }

        /** Cancels the wrapped Future. */
        private void cancel() {
            // A wrapper still tracked is never cancelled here. Only extracted wrappers reach the
            // cancel queue.
            if (getState().isUntracked()) {
                mFuture.cancel(true);
            }
        }
    }

    /** Represents the different possible tracking states of a Future contained within a FutureWrapper. */
    private enum TrackingState {
        /** Indicates that a FutureWrapper has a Future currently tracked. */
        Tracked,
        /** Indicates that a FutureWrapper no longer has a tracked Future contained within it. */
        Untracked;

        /** Returns true if in the Tracked state else false. */
        public boolean isTracked() {
            return this == Tracked;
        }

        /** Return true if in the Untracked state else false. */
        public boolean isUntracked() {
            return this == Untracked;
        }
    }

    /** Provides a way for multiple {@link FutureTracker} to be synchronized off a single unified clock, this is not
     * necessarily the clock that will be returned when time is requested outside of the context of the {@link
     * FutureTracker}. */
    interface TimeSource {
        /** Returns the current time in milliseconds. */
        long currentTimeMillis();
    }
}
