package com.amazon.avod.events;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

/**
 * Manages event transactions for storing key events in the local
 * database for later retrieval for persisting or transmitting them to back-end services.
 *
 * Events are managed via two manager threads to ensure that each thread has transaction ownership
 * of the {@link Event}.  This also ensures that they can be managed entirely on a
 * background thread.
 *
 * This class declares no public constructors because it is intended to be a singleton.
 */
@Singleton
public class EventManager {
    private static final String QUEUEING_THREAD_NAME = "AIV.EventManager.QueueingThread";
    private static final String RUNNER_THREAD_NAME = "AIV.EventManager.RunnerThread";

    /**
     * Any events currently being processed via an asynchronous event processor.
     *
     * We need to keep track of this so that the event runner doesn't retrieve events that are
     * currently getting processed by the asynchronous processor (and send duplicates)
     */
    private final Set<Long> mCheckedOutEventIds = Sets.newHashSet();

    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Single-threaded, so tasks from queueEventAsync and processEventAsync run one at a time, in
     * submission order.
     */
    private final ExecutorService mQueueingExecutor;

    /**
     * Assigned once in initialize and null until then. Public entry points check mIsInitialized
     * before using it.
     */
    private EventPersistance mEventPersistance;
    private final PersistenceFactory mPersistenceFactory;

    private final CompositeEventModelFactory mCompositeFactory;
    /**
     * Each query returns at most 200 rows. For example, 450 pending events are read as 200, 200
     * and 50, then an empty batch ends the loop.
     */
    private static final int BATCH_SIZE = 200;

    /**
     * Used for testing to not affect the real instance.
     *
     * @param compositeFactory define the composite factory to use.
     * @param executorService the {@link ExecutorService} that posts a {@link Event}.
     * @param persistenceFactory assign the persistence factory which creates this class implementation.
     */
    @VisibleForTesting
    EventManager(final CompositeEventModelFactory compositeFactory,
            final ExecutorService executorService,
            final PersistenceFactory persistenceFactory) {
        mCompositeFactory = compositeFactory;
        mQueueingExecutor = executorService;

        mPersistenceFactory = persistenceFactory;
    }

    @Nonnull
    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    private EventManager() {
        this(new CompositeEventModelFactory(),
             NamedExecutors.newSingleThreadExecutor(QUEUEING_THREAD_NAME, Profiler.TRACE_LV_3),
             new PersistenceFactory());
    }

    /**
     * Initialize the EventManager.
     *
     * <i>Note that this must be done before using the EventManager at all.</i>
     *
     * @param appContext the application context used to initialize.
     */
    public void initialize(@Nonnull final Context appContext) {
        Preconditions.checkNotNull(appContext);

        // getAndSet makes every call after the first throw, including concurrent ones.
        if (mIsInitialized.getAndSet(true)) {
            throw new IllegalStateException("EventManager should be initialized exactly once.");
        }

        mEventPersistance = mPersistenceFactory.newPersistence(appContext);
    }

    /**
     * @param eventType the enum datatype for the event.
     * @param eventFactory the factory that can create the implementation for the event.
     */
    public void registerEventType(@Nonnull final EventType eventType,
            @Nonnull final EventModelFactory eventFactory) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(eventFactory);
        mCompositeFactory.registerEventType(eventType, eventFactory);
    }

    /**
     * Post the {@link Event} implementation specified by {@link EventData}
     *
     * Note: This call waits on persisting to DB
     *
     * @param eventData database representation of a {@link Event}.
     */
    public void queueEvent(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        Preconditions.checkState(mIsInitialized.get(), "Initialiaze has not been called.");

        final Event event = mCompositeFactory.createEvent(eventData);
        // Unregistered types fail here on the caller's thread, before anything is persisted.
        Preconditions.checkState(event != null, "Event type %s is not recognized",
                eventData.getType());
        // Runs on the caller's thread and blocks on the database write.
        event.queue(mEventPersistance);
    }

    /**
     * Persist an event on the queueing thread, independent of the EventRunner.
     *
     * Note: This call will NOT block waiting for event processing
     *
     * @param eventData database representation of a {@link Event}.
     */
    public void queueEventAsync(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        Preconditions.checkState(mIsInitialized.get(), "Initialiaze has not been called.");

        final Event event = mCompositeFactory.createEvent(eventData);
        Preconditions.checkState(event != null, "Event type %s is not recognized",
                eventData.getType());

        // The event is built on the caller's thread, so an unknown type fails immediately.
        // Failures during the later write happen on the queueing thread and never reach the
        // caller.
        mQueueingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                event.queue(mEventPersistance);
            }
        });
    }

    /**
     * Creates an event from the given {@link EventData} and processes it asynchronously,
     * independent of the EventRunner.
     *
     * Note: This call will NOT block waiting for event processing
     *
     * @param eventData Database representation of a {@link Event}.
     */
    public void processEventAsync(final EventData eventData) {
        Preconditions.checkNotNull(eventData);
        Preconditions.checkState(mIsInitialized.get(), "Initialiaze has not been called.");

        final Event event = mCompositeFactory.createEvent(eventData);
        Preconditions.checkState(event != null, "Event type %s is not recognized",
                eventData.getType());

        mQueueingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Storing and checking out happen under the same lock the runner holds in
                // checkOutEvents. This keeps the runner from fetching the new row between insert
                // and check-out, which would send it twice.
                synchronized (mCheckedOutEventIds) {
                    event.queue(mEventPersistance);
                    mCheckedOutEventIds.add(event.getId());
                }
                // Processing runs outside the lock, so the runner can keep checking out other
                // events meanwhile.
                try {
                    processEvent(event);
                } finally {
                    synchronized (mCheckedOutEventIds) {
                        mCheckedOutEventIds.remove(event.getId());
                        DLog.devf("Done with id %d. Checked-out: %s", event.getId(), mCheckedOutEventIds);
                    }
                }
            }
        });
    }

    /**
     * Volatile because the worker thread clears it while run() reads it on other threads.
     */
    private volatile boolean mIsRunning = false;

    /**
     * Processes the queued events on a background thread, unless a run is already in progress.
     */
    public synchronized void run() {
        // Does nothing when a run is in progress or initialize has not been called.
        if (!mIsRunning && mIsInitialized.get()) {
            mIsRunning = true;
            final Runnable worker = new EventManagerWorker();

            // A fresh single-thread executor is used per run. shutdown lets the submitted worker
            // finish, and then the thread ends.
            final ExecutorService executor =
                    NamedExecutors.newSingleThreadExecutor(RUNNER_THREAD_NAME, Profiler.TRACE_LV_3);
            try {
                executor.execute(worker);
            } finally {
                executor.shutdown();
            }
        }
    }

    private void processEvent(final Event event) {
        DLog.devf("Processing %s event %s (id = %s)", event.getType(), event.getName(), event.getId());

        final Event.ProcessResponse response = event.process(mEventPersistance);
        final EventPolicy eventPolicy = event.getPolicy();
        if (response == Event.ProcessResponse.SUCCESS) {
            eventPolicy.onSuccess(event, mEventPersistance);
        } else if (response == Event.ProcessResponse.FAILED) {
            eventPolicy.onFailure(event, mEventPersistance);
        }
    }

    private static class Holder {
        /**
         * The holder class defers creating the instance until the first getInstance call, and
         * class initialization makes that creation thread-safe.
         */
        private static EventManager INSTANCE = new EventManager();
    }

    /**
     * Visible for Testing.
     *
     * Used to control persistance in the unit test.
     */
    @VisibleForTesting
    static class PersistenceFactory {
        public EventPersistance newPersistence(final Context appContext) {
            return new DBEventPersistance(appContext);
        }
    }

    private class EventManagerWorker implements Runnable  {
        @Override
        public void run() {
            try {
                // Process each priority in turn, in the declared order of EventPriority.
                for (final EventPriority priority : EventPriority.values()) {
                    // Each priority is drained completely before the next one starts.
                    processPriority(priority);
                }
            } finally {
                // Cleared only after all priorities, so run() cannot start a second, overlapping
                // worker.
                mIsRunning = false;
            }
        }

        private void processPriority(final EventPriority priority) {
            long lastProcessedId = -1;
            try {
                List<EventData> eventDataList;
                // Pages by id rather than by offset. After a batch whose highest id is 200, the
                // next query asks for id > 200, ascending.
                while ((eventDataList = checkOutEvents(getRequest(priority, lastProcessedId)))
                        != null && eventDataList.size() > 0) {
                    DLog.devf("Processing [%s] events, batch starting with id = %d containing %d events.", priority, eventDataList.get(0).getId(), eventDataList.size());
                    lastProcessedId = -1;
                    try {
                        for (final EventData eventData : eventDataList) {
                            processEventData(eventData);
                            lastProcessedId = Math.max(lastProcessedId, eventData.getId());
                        }
                    } finally {
                        releaseProcessedEvents(eventDataList);
                    }
                }
            } finally {
                // The persistence is closed after every priority, even when processing throws.
                mEventPersistance.close();
            }
            DLog.devf("Processing [%s] events - done.", priority);
        }

        private List<EventData> checkOutEvents(EventQueryRequest request) {
            synchronized (mCheckedOutEventIds) {
                // The query and check-out share the lock with processEventAsync, so an event it
                // has just stored and claimed is not fetched again here.
                final List<EventData> eventDataList = mEventPersistance.getEvents(request);
    
                if (eventDataList != null) {
                    final Iterator<EventData> it = eventDataList.iterator();
                    while (it.hasNext()) {
                        final long eventId = it.next().getId();
                        // Ids already checked out are dropped from this batch. Re-adding them to
                        // the set has no effect.
                        if (mCheckedOutEventIds.contains(eventId)) {
                            it.remove();
                        }
                        mCheckedOutEventIds.add(eventId);
                    }
                    DLog.devf("Checked-out: %s", mCheckedOutEventIds);
                }
    
                return eventDataList;
            }
        }

        private void releaseProcessedEvents(List<EventData> eventDataList) {
            synchronized (mCheckedOutEventIds) {
                for (final EventData eventData : eventDataList) {
                    // Every id in the batch is released whatever its outcome, so skipped or failed
                    // rows can be picked up by a later run.
                    mCheckedOutEventIds.remove(eventData.getId());
                }
                DLog.devf("Checked-out: %s", mCheckedOutEventIds);
            }
        }

        private boolean processEventData(final EventData eventData) {
            boolean processed = false;
            final Event event = mCompositeFactory.createEvent(eventData);
            // Unregistered types are silently skipped here, unlike queueEvent, which throws. The
            // row stays in the database.
            if (event != null) {
                processEvent(event);
                processed = true;
            }
            return processed;
        }

        /**
         * setLimit(0, BATCH_SIZE) produces the limit string "0, 200".
         */
        private EventQueryRequest getRequest(EventPriority priority, long lastProcessedId) {
            return
                    EventQueryRequestBuilder.start()
                            .addPriorityMatch(priority)
                            .addIsProcessedMatch(false)
                            .addMatch(
                                    EventQueryRequest.Fields.ID,
                                    EventQueryRequest.MatchType.GREATER,
                                    String.valueOf(lastProcessedId)
                            )
                            .addOrderBy(new OrderBy(EventQueryRequest.Fields.ID, OrderBy.Direction.ASC))
                            .setLimit(0, BATCH_SIZE)
                            .build();
        }
    }
}
