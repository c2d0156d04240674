/*
 * Sends a batch of stored clickstream events to the older report service as a bulkActions request
 * parameter. preprocessLocally discards the batch when no child is unexpired, waits until it is
 * full or old enough, and otherwise calls the base class. createRequest joins the unexpired
 * children into records separated by semicolons, each made of fields separated by pipes. The full
 * and unexpired child lists are both built lazily and cached, and setBody clears them.
 */
package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.ServiceCallEvent;
import com.amazon.avod.events.batch.BatchedEvent;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.ReportClickstreamServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Legacy batched event for {@link com.amazon.avod.service.ReportClickstreamServiceClient} that is
 * still used for dumping Clickstream events.
 *
 * @deprecated Use {@link ClickstreamBatchedEvent} instead.
 */
@Deprecated
public class LegacyClickstreamBatchedEvent extends ServiceCallEvent<Void> implements BatchedEvent {
    private final BatchedEventHelper mBatchedEventHelper;
    private final ClickstreamConfig mClickstreamConfig;
    private final ReportClickstreamServiceClient mServiceClient;
    /**
     * Unmodifiable child events for the current body; null until first loaded.
     */
    private List<EventData> mCachedChildEvents;
    /**
     * Unmodifiable subset of the cached children below the expiry age; built from that list and
     * cleared along with it.
     */
    private List<EventData> mCachedUnexpiredChildEvents;

    /**
     * Constructs a LegacyClickstreamBatchedEvent.
     *
     * @param event                 Event data model.
     * @param eventPolicy           Event policy.
     * @param dataConnection        Data connection instance.
     * @param serviceClient         {@link ReportClickstreamServiceClient}.
     */
    public LegacyClickstreamBatchedEvent(@Nonnull final EventData event,
                                         @Nonnull final EventPolicy eventPolicy,
                                         @Nonnull final DataConnection dataConnection,
                                         @Nonnull final ClickstreamConfig clickstreamConfig,
                                         @Nonnull final BatchedEventHelper batchedEventHelper,
                                         @Nonnull final ReportClickstreamServiceClient serviceClient) {
        super(event, eventPolicy, dataConnection);
        mClickstreamConfig = clickstreamConfig;
        mBatchedEventHelper = batchedEventHelper;
        mServiceClient = serviceClient;
    }

    /**
     * Both caches come from the body; keeping either would make the expiry check and the request
     * use the previous batch's children.
     */
    @Override
    public void setBody(@Nonnull final String body) {
        super.setBody(body);
        mCachedChildEvents = null;
        mCachedUnexpiredChildEvents = null;
    }

    /**
     * Loads children through the shared helper once per body and afterwards returns the cached
     * unmodifiable list.
     */
    @Override
    public List<EventData> getChildEvents(@Nonnull final EventPersistance eventPersistance) {
        if (mCachedChildEvents == null) {
            mCachedChildEvents = Collections.unmodifiableList(mBatchedEventHelper.getChildEvents(eventPersistance, this));
        }
        return mCachedChildEvents;
    }

    /**
     * Uses strict less-than, so a child exactly at the expiry age counts as expired; with 60000
     * ms, 59999 ms stays and 60000 ms is dropped. Ages are judged once, at the first call after a
     * body change, and later calls reuse that result even as the children grow older.
     */
    private List<EventData> getUnexpiredChildEvents(@Nonnull final EventPersistance eventPersistance) {
        if (mCachedUnexpiredChildEvents == null) {
            final List<EventData> unexpiredChildEvents = new LinkedList<>();
            for (final EventData eventData : getChildEvents(eventPersistance)) {
                if (eventData.getAgeMillis() < mClickstreamConfig.getEventExpiryAgeMillis()) {
                    unexpiredChildEvents.add(eventData);
                }
            }
            mCachedUnexpiredChildEvents = Collections.unmodifiableList(unexpiredChildEvents);
        }
        return mCachedUnexpiredChildEvents;
    }

    @Override
    protected AbstractServiceClient<Void> getClient() {
        return mServiceClient;
    }

    /**
     * Expiry is checked before readiness, so a batch with no unexpired children gets SUCCESS at
     * once even if it is neither full nor old enough. A batch that is not ready gets SKIPPED, and
     * a ready one goes to the base class.
     */
    @Override
    protected Event.ProcessResponse preprocessLocally(@Nonnull final EventPersistance eventPersistance) {
        Event.ProcessResponse response;
        if (isExpired(eventPersistance)) {
            DLog.devf("Discarding expired batch event %s.", this);
            response = Event.ProcessResponse.SUCCESS;
        } else if (!isReady(eventPersistance)) {
            DLog.devf("Postponing processing of batch event %s.", this);
            response = Event.ProcessResponse.SKIPPED;
        } else {
            response = super.preprocessLocally(eventPersistance);
        }
        return response;
    }

    /**
     * Builds bulkActions from the cached unexpired children, one record each, joined with ';', so
     * records A and B give A;B. The version parameter is always 2.
     */
    @Override
    protected HttpServiceClientRequest createRequest(@Nonnull final EventPersistance eventPersistance) {
        final List<String> actions = new LinkedList<>();
        for (final EventData childEvent : getUnexpiredChildEvents(eventPersistance)) {
            actions.add(convertEventToApiString(childEvent));
        }
        final String actionsParam = Joiner.on(";").join(actions);
        DLog.devf("Sending event [%s]. Param = [%s].", this, actionsParam);
        return HttpServiceClientRequestBuilder.newBuilder()
                .withHeader("x-atv-session-id", getSessionId())
                .withRequestParameters(ImmutableMap.of(
                        "version",
                        "2",
                        "bulkActions",
                        actionsParam))
                .build();
    }

    /**
     * True when no child is below the expiry age, and also when the batch has no children at all.
     */
    private boolean isExpired(@Nonnull final EventPersistance eventPersistance) {
        return getUnexpiredChildEvents(eventPersistance).size() == 0;
    }

    /**
     * Counts all children, expired ones included, against the maximum size, or compares the
     * batch's own age with the maximum batch age; either limit reached makes the batch ready.
     */
    private boolean isReady(@Nonnull final EventPersistance eventPersistance) {
        return getChildEvents(eventPersistance).size() >= mClickstreamConfig.getMaxBatchSize()
                || getAgeMillis() >= mClickstreamConfig.getMaxBatchAgeMillis();
    }

    /**
     * Builds an eleven-field record in this order: pageAction, pageType, subPageType, refMarker,
     * startTime, pageTypeID, three always-empty fields, additionalRequestData and
     * pageTypeIDSource. Missing keys become empty strings, so the field count never changes; a
     * body with only pageAction click and pageType home gives click|home|||||||||.
     */
    private static String convertEventToApiString(final EventData eventData) {
        final Map<String, String> map = JSONUtils.transformStringBodyToHash(eventData.getBody());
        return Joiner.on("|").join(Strings.nullToEmpty(map.get("pageAction")),
                Strings.nullToEmpty(map.get("pageType")),
                Strings.nullToEmpty(map.get("subPageType")), Strings.nullToEmpty(map.get("refMarker")),
                Strings.nullToEmpty(map.get("startTime")), Strings.nullToEmpty(map.get("pageTypeID")),
                "", "", "",
                Strings.nullToEmpty(map.get("additionalRequestData")),
                Strings.nullToEmpty(map.get("pageTypeIDSource")));
    }
}
