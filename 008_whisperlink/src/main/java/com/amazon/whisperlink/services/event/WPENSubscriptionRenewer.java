package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Renews a subscription before it expires, again and again until cancelled or until a renewal fails.
 * Each renewal is due when three quarters of the lifetime granted last have passed.
 */
public class WPENSubscriptionRenewer {
    private static final String TAG = "WPEN.SubscriptionRenewer";
    private static final long MIN_DELAY_MILLIS = 1000L;

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "WPENSubscriptionRenewer");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final String subscriptionId;
    private final Device publishingDevice;
    private ScheduledFuture<?> next;
    private boolean cancelled = false;

    /**
     * @param expirationTimeInMillis the lifetime the publisher granted, in milliseconds
     * @param start whether to schedule the first renewal now
     */
    public WPENSubscriptionRenewer(String subscriptionId, long expirationTimeInMillis, Device publishingDevice,
            boolean start) {
        this.subscriptionId = subscriptionId;
        this.publishingDevice = publishingDevice;
        if (start) {
            schedule(expirationTimeInMillis);
        }
    }

    private synchronized void schedule(long lifetimeMillis) {
        if (cancelled) {
            return;
        }
        long delay = Math.max(MIN_DELAY_MILLIS, lifetimeMillis * 3 / 4);
        next = SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                renew();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void renew() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
        }
        SubscriptionReply reply = PropertySubscriberUtil.renewSubscription(publishingDevice, subscriptionId);
        if (reply == null || reply.getSubscriptionId() == null) {
            Log.warning(TAG, "Renewal of " + subscriptionId + " failed; it will expire");
            return;
        }
        schedule(reply.getExpirationTimeInMillis());
    }

    public synchronized void cancel() {
        cancelled = true;
        if (next != null) {
            next.cancel(false);
            next = null;
        }
    }
}
