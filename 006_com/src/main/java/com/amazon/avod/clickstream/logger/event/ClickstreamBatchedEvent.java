/*
 * Sends a batch of stored clickstream events to the usage reporting service as one JSON request.
 * preprocessLocally waits until the batch is full or old enough and drops child events past the
 * expiry age. It then turns the remaining child bodies into an EntryList payload, keeps that text
 * in mRequestBody and calls the base class. createRequest sends the stored text, so it depends on
 * preprocessLocally having run for the current body. Child events are loaded once per body and
 * cached, and setBody clears both the cache and the stored text.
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
import com.amazon.avod.service.ReportUsageClickstreamServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Batched Clickstream event implementation.
 *
 * Collects unexpired child events into a single JSON request body and sends it via
 * {@link ReportUsageClickstreamServiceClient}. The legacy counterpart is {@link LegacyClickstreamBatchedEvent}.
 */
public class ClickstreamBatchedEvent extends ServiceCallEvent<JSONObject> implements BatchedEvent {
    /**
     * Used for both the Content-Type and the Accept header.
     */
    private static final String JSON_CONTENT = "application/json";
    private final BatchedEventHelper mBatchedEventHelper;
    private final ReportUsageClickstreamServiceClient mServiceClient;
    private final ClickstreamConfig mClickstreamConfig;
    /**
     * JSON text written by preprocessLocally and read by createRequest; null until a ready batch
     * with unexpired children has been converted, and reset whenever the body changes.
     */
    private String mRequestBody;
    /**
     * Unmodifiable child events loaded for the current body; null means they have not been loaded
     * yet.
     */
    private List<EventData> mCachedChildEvents;

    /**
     * Constructs a ClickstreamBatchedEvent.
     *
     * @param event                 Event data model.
     * @param eventPolicy           Event policy.
     * @param dataConnection        Data connection instance.
     */
    public ClickstreamBatchedEvent(@Nonnull final EventData event,
                                   @Nonnull final EventPolicy eventPolicy,
                                   @Nonnull final DataConnection dataConnection,
                                   @Nonnull final ClickstreamConfig clickstreamConfig,
                                   @Nonnull final BatchedEventHelper batchedEventHelper,
                                   @Nonnull final ReportUsageClickstreamServiceClient serviceClient) {
        super(event, eventPolicy, dataConnection);
        mClickstreamConfig = clickstreamConfig;
        mBatchedEventHelper = batchedEventHelper;
        mServiceClient = serviceClient;
    }

    @Override
    protected AbstractServiceClient<JSONObject> getClient() {
        return mServiceClient;
    }

    /**
     * Both fields are derived from the body; without clearing them, a new body would keep the old
     * batch's children and JSON.
     */
    @Override
    public void setBody(@Nonnull final String body) {
        super.setBody(body);
        mCachedChildEvents = null;
        mRequestBody = null;
    }

    /**
     * Loads children through the shared helper only on the first call after construction or
     * setBody, then returns the same unmodifiable list, so the readiness check and the expiry
     * filter see one set of children.
     */
    @Override
    public List<EventData> getChildEvents(@Nonnull final EventPersistance eventPersistance) {
        if (mCachedChildEvents == null) {
            mCachedChildEvents = Collections.unmodifiableList(mBatchedEventHelper.getChildEvents(eventPersistance, this));
        }
        return mCachedChildEvents;
    }

    /**
     * Keeps children whose age is strictly below the expiry age, in their original order, in a new
     * modifiable list. For example, with an expiry of 60000 ms a child aged 59999 ms stays and one
     * aged 60000 ms is dropped.
     */
    private List<EventData> filterToUnxpiredEvents(@Nonnull final EventPersistance eventPersistance) {
        final List<EventData> parents = getChildEvents(eventPersistance);
        final List<EventData> filtered = Lists.newArrayListWithCapacity(parents.size());

        for (final EventData event: getChildEvents(eventPersistance)) {
            if (event.getAgeMillis() < mClickstreamConfig.getEventExpiryAgeMillis()) {
                filtered.add(event);
            }
        }

        return filtered;
    }

    /**
     * Returns SKIPPED while the batch is not ready, SUCCESS without sending when nothing usable is
     * left, and otherwise the base class's result after the JSON body has been stored.
     */
    @Override
    protected Event.ProcessResponse preprocessLocally(@Nonnull final EventPersistance eventPersistance) {
        final ProcessResponse response;
        if (!isReady(eventPersistance)) {
            DLog.devf("Postponing processing of batch event %s.", this);
            response = Event.ProcessResponse.SKIPPED;
        } else {
            final List<EventData> filtered = filterToUnxpiredEvents(eventPersistance);
            // When every child is at or past the expiry age, the batch is reported as SUCCESS and
            // nothing is sent.
            if (filtered.isEmpty()) {
                DLog.devf("Discarding expired batch event %s.", this);
                response = ProcessResponse.SUCCESS;
            } else {
                final String requestBody;
                try {
                    final JSONObject payload = convertEventsToJsonObject(filtered);
                    requestBody = payload.toString();
                } catch (final JSONException e) {
                    DLog.devf("Discarding batch event with bad data %s.", this);
                    return ProcessResponse.SUCCESS;
                }
                // Stored before the base call so that createRequest, which reads this field, has
                // this batch's body.
                mRequestBody = requestBody;
                response = super.preprocessLocally(eventPersistance);
            }
        }
        return response;
    }

    /**
     * Ready when the child count, expired children included, reaches the maximum batch size, or
     * when the batch's own age reaches the maximum batch age. With a maximum size of 10 and a
     * maximum age of 30000 ms, 4 children aged 30000 ms are ready and 4 aged 29999 ms are not.
     */
    private boolean isReady(@Nonnull final EventPersistance eventPersistance) {
        return getChildEvents(eventPersistance).size() >= mClickstreamConfig.getMaxBatchSize()
                || getAgeMillis() >= mClickstreamConfig.getMaxBatchAgeMillis();
    }

    /**
     * Puts each converted child into a JSONArray in list order under the key EntryList, so two
     * children give {"EntryList":[{...},{...}]}.
     */
    @Nonnull
    private static JSONObject convertEventsToJsonObject(@Nonnull final List<EventData> events) throws JSONException {
        final JSONArray entryList = new JSONArray();
        for (final EventData event : events) {
            entryList.put(convertEventToJsonObject(event));
        }

        final JSONObject parentObject = new JSONObject();
        parentObject.put("EntryList", entryList);

        return parentObject;
    }

    /**
     * Parses the child body and copies the chosen fields under the service's names, renaming
     * pageTypeIDSource, pageTypeID, pageAction and additionalRequestData. opt yields null for an
     * absent key, and JSONObject.put with null removes the key, so missing fields are left out
     * rather than sent as null.
     */
    @Nonnull
    private static JSONObject convertEventToJsonObject(@Nonnull final EventData event) throws JSONException {
        final JSONObject dbObject = new JSONObject(event.getBody());

        final JSONObject serviceObject = new JSONObject();
        serviceObject.put("refMarker", dbObject.opt("refMarker"));
        serviceObject.put("pageType", dbObject.opt("pageType"));
        serviceObject.put("subPageType", dbObject.opt("subPageType"));
        serviceObject.put("pageTypeIdSource", dbObject.opt("pageTypeIDSource"));
        serviceObject.put("pageTypeId", dbObject.opt("pageTypeID"));
        serviceObject.put("action", dbObject.opt("pageAction"));
        serviceObject.put("hitType", dbObject.opt("hitType"));
        serviceObject.put("additionalData", dbObject.opt("additionalRequestData"));
        serviceObject.put("orderId", dbObject.opt("orderId"));

        return serviceObject;
    }

    /**
     * The entity is the stored mRequestBody, not anything read from the persistence argument; the
     * session id travels in a header.
     */
    @Override
    protected HttpServiceClientRequest createRequest(@Nonnull final EventPersistance eventPersistance) {
        return HttpServiceClientRequestBuilder.newBuilder()
                .withHeader("Content-Type", JSON_CONTENT)
                .withHeader("Accept", JSON_CONTENT)
                .withHeader("x-atv-session-id", getSessionId())
                .withStringEntity(mRequestBody)
                .build();
    }
}
