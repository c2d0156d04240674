// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.event.PropertySubscriberUtil;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The event notification service ("amzn.wpen.sub") of the own device. Publishers of this process
 * declare their properties through WPENPublisherUtil; devices subscribe to them here and get the
 * changes through their PropertyChangeCallback, in order, on one thread of the service.
 */
public class PropertySubscriptionService extends DefaultService implements PropertySubscriptionManager.Iface {
    private static final String TAG = "WPEN.SubscriptionService";

    /**
     * Name of the property info that asks for every property that is not extended.
     */
    public static final String ALL_AVAILABLE_PROPERTIES = "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES";

    /**
     * Lifetime of a subscription and of each renewal.
     */
    static final long SUBSCRIPTION_LIFETIME_MILLIS = 5 * 60 * 1000L;

    private static final class Publisher {
        final Description description;
        final Set<String> properties = new LinkedHashSet<String>();
        final Set<String> extendedProperties = new LinkedHashSet<String>();

        Publisher(Description description) {
            this.description = description;
        }
    }

    private static final class Subscriber {
        final String publisherId;
        final DeviceCallback callback;
        final List<String> properties;
        long expiresAt;

        Subscriber(String publisherId, DeviceCallback callback, List<String> properties, long expiresAt) {
            this.publisherId = publisherId;
            this.callback = callback;
            this.properties = properties;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Publisher> publishers = new HashMap<String, Publisher>();
    private final Map<String, Subscriber> subscriptions = new HashMap<String, Subscriber>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WPENNotifier");
            t.setDaemon(true);
            return t;
        }
    });

    PropertySubscriptionService() {
        super(PropertySubscriberUtil.getPropertySubscriptionManagerDescription().sid);
    }

    void shutdown() {
        notifier.shutdown();
    }

    @Override
    public TProcessor createProcessor() {
        return new PropertySubscriptionManager.Processor<PropertySubscriptionService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public synchronized SubscriptionReply subscribeListener(Description publisher, DeviceCallback callback,
            List<PropertySubscriptionInfo> propertiesInfo) throws TException {
        SubscriptionReply reply = new SubscriptionReply();
        if (!WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.isCallbackValid(callback)
                || !WPENValidationUtil.arePropertiesInfoValid(propertiesInfo)) {
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return reply;
        }
        Publisher entry = publishers.get(publisher.sid);
        if (entry == null) {
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.PUBLISHER_UNAVAILABLE);
            return reply;
        }
        Set<String> granted = new LinkedHashSet<String>();
        int missing = 0;
        for (PropertySubscriptionInfo info : propertiesInfo) {
            if (ALL_AVAILABLE_PROPERTIES.equals(info.propertyKey)) {
                granted.addAll(entry.properties);
            } else if (entry.properties.contains(info.propertyKey) || entry.extendedProperties.contains(info.propertyKey)) {
                granted.add(info.propertyKey);
            } else {
                missing++;
            }
        }
        reply.setReason(missing == 0 ? SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE
                : SubscriptionResultReason.SOME_PROPERTIES_UNAVAILABLE);
        if (granted.isEmpty()) {
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            return reply;
        }
        reply.setResult(missing == 0 ? SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED
                : SubscriptionResult.SOME_PROPERTIES_SUBSCRIBED);
        String id = UUID.randomUUID().toString();
        Subscriber subscriber = new Subscriber(publisher.sid, callback.deepCopy(), new ArrayList<String>(granted),
                System.currentTimeMillis() + SUBSCRIPTION_LIFETIME_MILLIS);
        subscriptions.put(id, subscriber);
        fillGranted(reply, id, subscriber);
        Log.info(TAG, "Subscription " + id + " to " + publisher.sid + " for " + granted + " by "
                + WhisperLinkUtil.printDeviceCallback(callback));
        return reply;
    }

    @Override
    public synchronized SubscriptionReply renewSubscription(String subscriptionId) throws TException {
        SubscriptionReply reply = new SubscriptionReply();
        Subscriber subscriber = subscriptionId == null ? null : subscriptions.get(subscriptionId);
        if (subscriber == null || subscriber.expiresAt < System.currentTimeMillis()) {
            subscriptions.remove(subscriptionId);
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.PUBLISHER_UNAVAILABLE);
            return reply;
        }
        subscriber.expiresAt = System.currentTimeMillis() + SUBSCRIPTION_LIFETIME_MILLIS;
        reply.setResult(SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED);
        reply.setReason(SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE);
        fillGranted(reply, subscriptionId, subscriber);
        return reply;
    }

    private static void fillGranted(SubscriptionReply reply, String id, Subscriber subscriber) {
        reply.subscriptionId = id;
        reply.expirationTimeInMillis = SUBSCRIPTION_LIFETIME_MILLIS;
        reply.subscribedProperties = new ArrayList<String>(subscriber.properties);
    }

    @Override
    public synchronized ResultCode cancelSubscription(String subscriptionId) throws TException {
        return subscriptionId != null && subscriptions.remove(subscriptionId) != null ? ResultCode.SUCCESS
                : ResultCode.UNSUCCESSFUL;
    }

    /**
     * Declares properties of a publisher of this process.
     */
    public synchronized ResultCode registerProperties(Description publisher, String activityId,
            List<String> propertyNames, boolean extended) {
        String id = WhisperLinkUtil.getWPENId(publisher.sid, activityId);
        Publisher entry = publishers.get(id);
        if (entry == null) {
            Description description = publisher.deepCopy();
            description.setSid(id);
            entry = new Publisher(description);
            publishers.put(id, entry);
        }
        (extended ? entry.extendedProperties : entry.properties).addAll(propertyNames);
        Log.debug(TAG, "Publisher " + id + " declares " + propertyNames + (extended ? " (extended)" : ""));
        return ResultCode.SUCCESS;
    }

    /**
     * Withdraws a publisher; its subscriptions end and their callbacks hear publisherDeregistered.
     */
    public synchronized ResultCode deregisterAllProperties(Description publisher, String activityId) {
        String id = WhisperLinkUtil.getWPENId(publisher.sid, activityId);
        final Publisher entry = publishers.remove(id);
        if (entry == null) {
            return ResultCode.UNSUCCESSFUL;
        }
        final Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        for (Iterator<Subscriber> it = subscriptions.values().iterator(); it.hasNext();) {
            final Subscriber subscriber = it.next();
            if (!id.equals(subscriber.publisherId)) {
                continue;
            }
            it.remove();
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> conn = connect(subscriber);
                    try {
                        conn.connect().publisherDeregistered(localDevice, entry.description);
                    } catch (TException e) {
                        Log.warning(TAG, "Subscriber not reachable: " + WhisperLinkUtil.printDeviceCallback(subscriber.callback), e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
        return ResultCode.SUCCESS;
    }

    /**
     * Sends the changed properties to each subscriber that subscribed to any of them. Expired
     * subscriptions are dropped on the way.
     */
    public synchronized ResultCode propertiesChanged(Description publisher, String activityId, List<Property> properties) {
        String id = WhisperLinkUtil.getWPENId(publisher.sid, activityId);
        final Publisher entry = publishers.get(id);
        if (entry == null) {
            Log.warning(TAG, "Publisher " + id + " declared no properties");
            return ResultCode.UNSUCCESSFUL;
        }
        final Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Subscriber>> it = subscriptions.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Subscriber> subscription = it.next();
            final Subscriber subscriber = subscription.getValue();
            if (!id.equals(subscriber.publisherId)) {
                continue;
            }
            if (subscriber.expiresAt < now) {
                Log.debug(TAG, "Subscription expired: " + subscription.getKey());
                it.remove();
                continue;
            }
            final List<Property> changed = new ArrayList<Property>();
            for (Property property : properties) {
                if (property != null && subscriber.properties.contains(property.key)) {
                    changed.add(property.deepCopy());
                }
            }
            if (changed.isEmpty()) {
                continue;
            }
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> conn = connect(subscriber);
                    try {
                        if (changed.size() == 1) {
                            conn.connect().onPropertyChanged(localDevice, entry.description, changed.get(0));
                        } else {
                            conn.connect().onPropertiesChanged(localDevice, entry.description, changed);
                        }
                    } catch (TException e) {
                        Log.warning(TAG, "Subscriber not reachable: " + WhisperLinkUtil.printDeviceCallback(subscriber.callback), e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
        return ResultCode.SUCCESS;
    }

    private static Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> connect(Subscriber subscriber) {
        return new Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client>(subscriber.callback,
                new PropertyChangeCallback.Client.Factory());
    }
}
