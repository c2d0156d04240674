package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.whisperlink.service.event.Property;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Builds the list of WPEN properties to publish for a playback status event.
 *
 */
public class PropertyListBuilder  {
    /**
     * Only these three events carry title, status and image_uri; any other event yields only
     * player_status.
     */
    private static final Map<ATVDeviceStatusEvent.StatusEventName, ActivityViewStatus> ACTIVITY_VIEW_STATUS_LOOKUP =
            ImmutableMap.of(
                    ATVDeviceStatusEvent.StatusEventName.BUFFERING, ActivityViewStatus.BUFFERING,
                    ATVDeviceStatusEvent.StatusEventName.PLAYING, ActivityViewStatus.PLAYING,
                    ATVDeviceStatusEvent.StatusEventName.PAUSED, ActivityViewStatus.PAUSED);

    @Nullable
    private String mImageUrl;

    @Nullable
    private String mVideoTitle;

    public static PropertyListBuilder newBuilder() {
        return new PropertyListBuilder();
    }

    /**
     * Private; instances come from newBuilder(), one per build.
     */
    private PropertyListBuilder() {
    }

    /**
     * Set the url of the video thumbnail image to be sent over
     *
     * @param imageUrl potentially null
     * @return this builder object
     */
    public PropertyListBuilder setImageUrl(@Nullable final String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    /**
     * Set the video title associated the most recent playback event.
     *
     * @param videoTitle potentially null, but title can be null only if status event is
     * not BUFFERING, PLAYING or PAUSED.
     * @return this builder object
     */
    public PropertyListBuilder setVideoTitle(@Nullable final String videoTitle) {
        mVideoTitle = videoTitle;
        return this;
    }

    /**
     * Build the property list
     *
     * @param playerStatus cannot be null
     * @param statusEventName cannot be null
     * @return property list
     */
    public List<Property> build(@Nonnull final JSONObject playerStatus,
            @Nonnull final ATVDeviceStatusEvent.StatusEventName statusEventName) {
        Preconditions.checkNotNull(playerStatus, "Must have playerStatus when invoking build()");
        Preconditions.checkNotNull(statusEventName, "Must have statusEventName when invoking build()");

        final List<Property> properties = new ArrayList<>();

        final ActivityViewStatus activityViewStatus = ACTIVITY_VIEW_STATUS_LOOKUP.get(statusEventName);

        if (activityViewStatus != null) {
            // Title is required for mapped events; a null title throws IllegalStateException, with
            // the player status in the message.
            Preconditions.checkState(mVideoTitle != null,
                    "video title is null when publishing this event: " + playerStatus);
            final Property titleProperty = new Property("title", mVideoTitle);
            properties.add(titleProperty);

            final Property statusProperty =
                    new Property("status", activityViewStatus.getServiceConstantName());
            properties.add(statusProperty);

            // image_uri is left out rather than sent empty when no URL is set.
            if (mImageUrl != null) {
                final Property imageUriProperty = new Property("image_uri", mImageUrl);
                properties.add(imageUriProperty);
            }
        }

        // player_status is always added, and always last. For PLAYING with an image URL the list
        // is title, status, image_uri, player_status; for an unmapped event it is player_status
        // alone.
        final Property playerStatusProperty =
                new Property("player_status", playerStatus.toString());
        properties.add(playerStatusProperty);

        return properties;
    }

    /**
     * The constant names are the exact strings sent as the "status" property value.
     */
    private enum ActivityViewStatus {
        BUFFERING("buffering"),
        PLAYING("playing"),
        PAUSED("paused");

        @Nonnull
        private final String mServiceConstantName;

        private ActivityViewStatus(@Nonnull final String serviceConstantName) {
            this.mServiceConstantName = serviceConstantName;
        }

        @Nonnull
        public String getServiceConstantName() {
            return mServiceConstantName;
        }
    }
}
