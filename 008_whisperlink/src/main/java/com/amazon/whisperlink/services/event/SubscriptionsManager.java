/*
 * Keeps the subscriptions this process holds, each identified by the uuid of its publishing device
 * and the sid of its publisher. Lookups, removal and the subscribed check all walk the list in
 * insertion order and compare both of these ids. Every public method synchronizes on the instance,
 * so the list is never walked by one thread while another changes it.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsManager {
    private static final String TAG = "SubscriptionManager";
    private List<Subscription> subscriptions = new ArrayList();

    /**
     * Rejects a null subscription or one with an empty id by throwing IllegalArgumentException.
     * The contains check relies on Subscription.equals, so managing an equal subscription twice
     * keeps a single entry.
     */
    public synchronized void manage(Subscription subscription) {
        Log.debug(TAG, "Managing subscription=" + subscription);
        if (subscription == null || StringUtil.isEmpty(subscription.getId())) {
            throw new IllegalArgumentException("Malformed subscription : Subscription ID is not present :" + subscription);
        } else if (!this.subscriptions.contains(subscription)) {
            this.subscriptions.add(subscription);
        }
    }

    /**
     * Does nothing if either argument is null; otherwise it stops auto-renewal on each
     * subscription matching both the device uuid and the publisher sid, then drops it from the
     * list.
     */
    public synchronized void unmanageSubscriptions(Device targetDevice, Description publisher) {
        Log.debug(TAG, "this=" + this);
        if (!(targetDevice == null || publisher == null)) {
            // Matches are gathered first and removed after the loop, because removing during the
            // for-each would throw ConcurrentModificationException.
            List<Subscription> toRemove = new ArrayList();
            for (Subscription inList : this.subscriptions) {
                if (targetDevice.uuid != null && targetDevice.uuid.equals(inList.getPublishingDevice().uuid) && publisher.sid != null && publisher.sid.equals(inList.getPublisher().sid)) {
                    inList.cancelAutoRenewal();
                    toRemove.add(inList);
                }
            }
            Log.debug(TAG, "#subscriptions to remove" + toRemove.size());
            this.subscriptions.removeAll(toRemove);
        }
    }

    public synchronized void cancelAll() {
        Log.debug(TAG, "this=" + this);
        // Each subscription is cancelled but left in the list, so getSubscription and isSubscribed
        // still find it afterwards.
        for (Subscription _subscription : this.subscriptions) {
            _subscription.cancel();
        }
    }

    /**
     * Returns the first subscription, in insertion order, whose device uuid and publisher sid both
     * match. A null propertyKey accepts any of these; otherwise the subscription must also report
     * hasProperty for the key. A null uuid or sid on the arguments never matches.
     */
    public synchronized Subscription getSubscription(Device targetDevice, Description publisher, String propertyKey) {
        Log.debug(TAG, "this=" + this);
        if (targetDevice == null || publisher == null) {
            return null;
        }
        for (Subscription s : this.subscriptions) {
            String deviceUuid = targetDevice.uuid;
            String publisherSid = publisher.sid;
            if (!(deviceUuid == null || publisherSid == null || !deviceUuid.equals(s.getPublishingDevice().uuid) || !publisherSid.equals(s.getPublisher().sid))) {
                if (propertyKey == null || s.hasProperty(propertyKey)) {
                    return s;
                }
            }
        }
        return null;
    }

    public synchronized Subscription getSubscription(Device targetDevice, Description publisher) {
        Log.debug(TAG, "this=" + this);
        return getSubscription(targetDevice, publisher, null);
    }

    /**
     * Uses the same uuid and sid match as getSubscription with no property check, so it is true
     * exactly when that lookup would return a subscription.
     */
    public synchronized boolean isSubscribed(Device targetDevice, Description publisher) {
        Log.debug(TAG, "this=" + this);
        boolean ret = false;
        if (targetDevice != null && publisher != null) {
            Log.info("WPEN.SubscriptionsManager", "Device uuid=" + targetDevice.uuid + ", Publiher=" + publisher.sid);
            for (Subscription s : this.subscriptions) {
                String deviceUuid = targetDevice.uuid;
                String publisherSid = publisher.sid;
                Log.info("WPEN.SubscriptionsManager", "Subscription : Device uuid=" + s.getPublishingDevice().uuid + ", sid=" + s.getPublisher().sid);
                if (deviceUuid != null && publisherSid != null && deviceUuid.equals(s.getPublishingDevice().uuid)) {
                    if (publisherSid.equals(s.getPublisher().sid)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            Log.info("WPEN.SubscriptionsManager", "Null device - isSubscribed");
        }
        return ret;
    }
}
