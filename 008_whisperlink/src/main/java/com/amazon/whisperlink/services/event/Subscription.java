package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * A subscription to the properties of a publisher: the publisher's reply, the device and service it
 * was made with and, when it renews itself, its renewer.
 */
public class Subscription {
    private static final String TAG = "WPEN.Subscription";

    private final SubscriptionReply reply;
    private final WPENSubscriptionRenewer renewer;
    private final Device publishingDevice;
    private final Description publisher;

    public Subscription(SubscriptionReply reply, WPENSubscriptionRenewer renewer, Device publishingDevice,
            Description publisher) {
        this.reply = reply;
        this.renewer = renewer;
        this.publishingDevice = publishingDevice;
        this.publisher = publisher;
    }

    /**
     * @return the subscription id, or null when the subscription was not granted
     */
    public String getId() {
        return reply == null ? null : reply.getSubscriptionId();
    }

    public SubscriptionReply getReply() {
        return reply;
    }

    public Device getPublishingDevice() {
        return publishingDevice;
    }

    public Description getPublisher() {
        return publisher;
    }

    /**
     * @return whether the publisher granted the property in this subscription
     */
    public boolean hasProperty(String propertyKey) {
        return reply != null && reply.subscribedProperties != null && reply.subscribedProperties.contains(propertyKey);
    }

    /**
     * Stops renewing; the subscription then ends when it expires.
     */
    public void cancelAutoRenewal() {
        if (renewer != null) {
            renewer.cancel();
        }
    }

    /**
     * Stops renewing and ends the subscription with the publisher.
     */
    public void cancel() {
        cancelAutoRenewal();
        if (!StringUtil.isEmpty(getId())) {
            Log.debug(TAG, "Cancelling subscription " + getId() + ", result="
                    + PropertySubscriberUtil.cancelSubscription(publishingDevice, getId()));
        }
    }

    @Override
    public String toString() {
        return "Subscription(id=" + getId() + ", publisher=" + (publisher == null ? null : publisher.sid)
                + ", device=" + (publishingDevice == null ? null : publishingDevice.uuid) + ")";
    }
}
