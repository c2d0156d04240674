/*
 * Broadcasts playback status events over WPEN in increasing sequence-number order, then updates
 * the activity view registration. publishEvent holds the instance lock and refuses to run on the
 * UI thread. It drops any event whose sequence number is not above that of the last published
 * event. Otherwise it wraps the event, plus any message context, in a JSON object and turns it
 * into WPEN properties together with the current image URL and the event's title. It then sends
 * them through WPENPublisher. JSON or WPEN failures are wrapped, logged and swallowed, so a failed
 * event is never recorded as last published.
 */
package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.whisperlink.service.event.Property;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class exposes a method to broadcast playback events via WPEN. In addition, it also
 * registers and deregisters the custom activity view based on the most recently published event.
 *
 */
@ThreadSafe
public class WPENPlaybackEventPublisher {

    /**
     * Told about each event only after it has been sent successfully.
     */
    private final ActivityViewRegistrationDelegate mActivityViewRegistrationDelegate;
    private final WPENPublisher mWpenPublisher;

    /**
     * Latest value from setImageUrl, read on each publish; when it is null, the builder leaves out
     * the image_uri property.
     */
    private String mImageUrl;
    /**
     * Null until the first successful publish, so the first event always passes the ordering
     * check.
     */
    private ATVDeviceStatusEvent mLastPublishedStatusEvent;

    /**
     * Get an instance of the WPENPlaybackEventPublisher
     *
     * @return instance of WPENPlaybackEventPublisher
     */
    public static WPENPlaybackEventPublisher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final WPENPlaybackEventPublisher INSTANCE = new WPENPlaybackEventPublisher();
    }

    private WPENPlaybackEventPublisher() {
        this(new ActivityViewRegistrationDelegate(), new WPENPublisher());
    }

    @VisibleForTesting
    WPENPlaybackEventPublisher(@Nonnull final ActivityViewRegistrationDelegate activityViewRegistrationDelegate,
            @Nonnull final WPENPublisher wpenPublisher) {
        mActivityViewRegistrationDelegate = Preconditions.checkNotNull(activityViewRegistrationDelegate);
        mWpenPublisher = Preconditions.checkNotNull(wpenPublisher);
    }

    /**
     * Broadcast a playback event via WPEN
     *
     * @param statusEvent the event to publish to WPEN. It cannot be null.
     * @param messageContext context of the given message. It is nullable.
     */
    public synchronized void publishEvent(@Nonnull final ATVDeviceStatusEvent statusEvent,
            @Nullable final MessageContext messageContext) {
        ThreadUtils.throwIfCalledFromUI();

        // Example: if the last published sequence number is 7, incoming events numbered 7 or 5 are
        // skipped, and one numbered 8 is published.
        if (mLastPublishedStatusEvent != null
                && mLastPublishedStatusEvent.getSequenceNumber() >= statusEvent.getSequenceNumber()) {
            DLog.warnf("Skip publishing this event (%s) because its sequence number (%d) is not greater " +
                    "than the last published event's sequence number (%d)",
                    statusEvent.serializeToJSONString(), statusEvent.getSequenceNumber(),
                    mLastPublishedStatusEvent.getSequenceNumber());
        } else {
            try {
                publish(statusEvent, messageContext);
                // Runs only if publish() did not throw, so registration follows what was actually
                // sent.
                mActivityViewRegistrationDelegate.onSuccessfullyPublishedEvent(statusEvent);
                // Recorded only on success; after a failure, a later event with the same sequence
                // number can still be published.
                mLastPublishedStatusEvent = statusEvent;
            } catch (final PlaybackEventPublishingException ex) {
                DLog.exception(ex, "Exception while trying to publish the event: "
                        + statusEvent.serializeToJSONString());
            }
        }
    }

    /**
     * Set the URL of the video thumbnail image.
     * <p>
     * NOTE: When publishing playback events, the most recently set image URL will be used.
     *
     * @param imageUrl potentially null
     * @see PropertyListBuilder#setImageUrl(String)
     */
    public void setImageUrl(@Nullable final String imageUrl) {
        mImageUrl = imageUrl;
    }

    private void publish(@Nonnull final ATVDeviceStatusEvent statusEvent,
            @Nullable final MessageContext messageContext)
                    throws PlaybackEventPublishingException {
        final JSONObject statusJson = statusEvent.serializeToJSONObject();
        // The event is nested so the optional context can sit beside it, giving {"statusEvent":
        // {...}, "metricsContext": {...}}.
        final JSONObject propertyToPublish = new JSONObject();

        try {
            propertyToPublish.put("statusEvent", statusJson);
            addMessageContextToProperty(propertyToPublish, messageContext);
        } catch (final JSONException ex) {
            throw new PlaybackEventPublishingException(ex);
        }

        DLog.logf("Publishing property: %s", propertyToPublish);

        final ATVDeviceStatusEvent.StatusEventName statusEventName =
                ATVDeviceStatusEvent.StatusEventName.fromString(statusEvent.getEventName());
        // An IllegalStateException here is not a PlaybackEventPublishingException, so it escapes
        // publishEvent instead of being logged.
        Preconditions.checkState(statusEventName != null,
                "Coding bug: invalid status event name: " + statusEvent.getEventName());

        final String videoTitle = statusEvent.getVideoTitle();
        // For BUFFERING, PLAYING and PAUSED, the builder requires a non-null title and throws
        // IllegalStateException otherwise.
        final List<Property> properties = PropertyListBuilder.newBuilder()
                .setImageUrl(mImageUrl)
                .setVideoTitle(videoTitle)
                .build(propertyToPublish, statusEventName);

        try {
            mWpenPublisher.publish(properties);
        } catch (final WPENPublisher.WPENPublishingException ex) {
            // Converting the WPEN error lets publishEvent handle both JSON and transport failures
            // with one catch.
            throw new PlaybackEventPublishingException(ex);
        }
    }

    private void addMessageContextToProperty(
            @Nonnull final JSONObject propertyJson,
            @Nullable final MessageContext messageContext) throws JSONException {
        // A null context adds no metricsContext key, so the published JSON then holds only
        // statusEvent.
        if (messageContext != null) {
            final JSONObject messageContextJson = messageContext.toJSONObject();
            propertyJson.put("metricsContext", messageContextJson);
        }
    }

    // Checked exception wrapper for publishing errors
    private static class PlaybackEventPublishingException extends Exception {
        private static final long serialVersionUID = -7526686900459067242L;

        public PlaybackEventPublishingException(final Exception ex) {
            super(ex);
        }
    }
}
