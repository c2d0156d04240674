package com.amazon.avod.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.amazon.avod.clickstream.logger.event.ClickstreamBatchedEvent;
import com.amazon.avod.clickstream.logger.event.ClickstreamBatchedEventConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.util.ClickstreamConfigJSON;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The event policies: a failed event is retried up to its limit and then dropped; done events leave the store; an event that throws stops no later run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPolicyTest {
    private final Store mStore = new Store();

    @Test
    public void aFailedEventIsRetriedUpToItsLimitThenDropped() {
        final Event event = new DeprecatedEvent(data(EventType.CLSM, null), new DefaultEventPolicy(2));
        event.queue(mStore);
        for (int retry = 1; retry <= 2; retry++) {
            event.getPolicy().onFailure(event, mStore);
            assertEquals(retry, mStore.getEvent(event.getId()).getRetryCount());
        }
        event.getPolicy().onFailure(event, mStore);
        assertNull(mStore.getEvent(event.getId()));
    }

    @Test
    public void aSucceededEventLeavesTheStoreUnlessABatchHoldsIt() {
        final Event sent = new DeprecatedEvent(data(EventType.CLSM, null), new DefaultEventPolicy(0));
        final Event batched = new DeprecatedEvent(data(EventType.CLSM, null), new DefaultEventPolicy(0));
        sent.queue(mStore);
        batched.queue(mStore);
        batched.setProcessed();

        sent.getPolicy().onSuccess(sent, mStore);
        batched.getPolicy().onSuccess(batched, mStore);

        assertNull(mStore.getEvent(sent.getId()));
        assertNotNull(mStore.getEvent(batched.getId()));
    }

    @Test
    public void aBatchOutOfRetriesIsDroppedWithItsEvents() {
        final EventData first = data(EventType.CLSM, null);
        final EventData second = data(EventType.CLSM, null);
        mStore.persistEvent(first);
        mStore.persistEvent(second);
        final EventData batchData = data(EventType.CLSM_BATCH,
                "{\"eventIds\":[" + first.getId() + "," + second.getId() + "]}");
        mStore.persistEvent(batchData);
        final Event batch = new ClickstreamBatchedEvent(batchData, new BatchedEventPolicy(1), null,
                new ClickstreamConfigJSON(), new BatchedEventHelper(new ClickstreamBatchedEventConfig(
                        ClickstreamConfigSupplier.getInstance())), null);

        batch.getPolicy().onFailure(batch, mStore);
        assertEquals(1, mStore.getEvent(batch.getId()).getRetryCount());
        assertNotNull(mStore.getEvent(first.getId()));

        batch.getPolicy().onFailure(batch, mStore);
        assertNull(mStore.getEvent(batch.getId()));
        assertNull(mStore.getEvent(first.getId()));
        assertNull(mStore.getEvent(second.getId()));
    }

    @Test
    public void anEventThatThrowsLeavesLaterRunsWorking() throws Exception {
        mStore.persistEvent(data(EventType.CLSM, null));
        final AtomicInteger tries = new AtomicInteger();
        final CompositeEventModelFactory events = new CompositeEventModelFactory();
        events.registerEventType(EventType.CLSM, new EventModelFactory() {
            @Override
            public Event createEvent(final EventData eventData) {
                return new DeprecatedEvent(eventData) {
                    @Override
                    public ProcessResponse process(final EventPersistance persistence) {
                        tries.incrementAndGet();
                        throw new IllegalStateException("service down");
                    }
                };
            }
        });
        final EventManager manager = new EventManager(events, MoreExecutors.newDirectExecutorService(),
                new EventManager.PersistenceFactory() {
                    @Override
                    public EventPersistance newPersistence(final Context appContext) {
                        return mStore;
                    }
                });
        manager.initialize(RuntimeEnvironment.getApplication());

        // Each run tries the stored event once; the next run starts once the last has ended.
        final long end = System.currentTimeMillis() + 5000;
        while (tries.get() < 2 && System.currentTimeMillis() < end) {
            manager.run();
            Thread.sleep(20);
        }
        assertEquals(2, tries.get());
    }

    private static EventData data(final EventType type, final String body) {
        return new BaseEventData(type, "", "session", EventPriority.MediumLow, null, body);
    }

    /** Stores copies of the events by id, as a database would. */
    private static final class Store implements EventPersistance {
        private final Map<Long, EventData> mRows = new TreeMap<>();

        @Override
        public boolean persistEvent(final EventData event) {
            if (event.getId() == BaseEventData.UNSTORED_ID) {
                event.setId(mRows.size() + 1L);
            } else if (!mRows.containsKey(event.getId())) {
                return false;
            }
            mRows.put(event.getId(), new BaseEventData(event.getId(), event.getType(), event.getName(),
                    event.getSessionId(), event.getPriority(), event.getTag(), event.getBody(), event.getTimestamp(),
                    event.getRetryCount(), event.isProcessed()));
            return true;
        }

        @Override
        public boolean deleteEvent(final EventData event) {
            return mRows.remove(event.getId()) != null;
        }

        @Override
        public EventData getEvent(final long id) {
            return mRows.get(id);
        }

        @Override
        public List<EventData> getEvents(final EventQueryRequest query) {
            // Every stored row, whatever the query asks.
            return new ArrayList<>(mRows.values());
        }

        @Override
        public void close() {
        }
    }
}
