package com.amazon.whisperlink.services.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.messaging.common.whisperplay.internal.wpen.PropertyChangedListener;
import com.amazon.messaging.common.whisperplay.internal.wpen.WPENPlaybackControlPropertyCallback;
import com.amazon.whisperlink.media.BaseMediaService;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;

/** A subscriber (the app's playback-control property callback) hears the status changes a media service publishes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PropertySubscriptionTest {
    /** A media service of this device; its play and pause publish the "status" property. */
    static class Media extends BaseMediaService {
        Media() { super("amzn.test.media"); }
        @Override public Object getProcessorImpl() { return this; }
        @Override public TProcessor createProcessor() { return (in, out) -> false; }
    }

    @Test
    public void subscriptionsDeliverThePublishedStatusChanges() throws Exception {
        LoopbackNetwork.isolate();
        final Application app = StartApp.startApp();
        LoopbackNetwork.bindPlatform(app);
        final Media media = new Media();
        final WPServer publisher = WhisperLinkUtil.createDefaultServer(media);
        publisher.start();
        final WPENPlaybackControlPropertyCallback callback = new WPENPlaybackControlPropertyCallback();
        final WPServer subscriber = WhisperLinkUtil.createDefaultServer(callback);
        subscriber.start();
        final Device local = WhisperLinkUtil.getLocalDevice(false);
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        callback.addPropertyChangedListenerForDevice(local, new PropertyChangedListener() {
            @Override public void onPropertyChanged(final Property p) { heard.add(p.getKey() + "=" + p.getValue()); }
            @Override public void onPropertiesChanged(final List<Property> ps) { ps.forEach(this::onPropertyChanged); }
        });
        final SubscriptionsManager subscriptions = new SubscriptionsManager();
        final Subscription subscription = PropertySubscriberUtil.subscribeToAllProperties(
                callback.getRegisteredCallback(), local, media.getDescription(), true);
        subscriptions.manage(subscription);
        assertTrue(subscription.toString(), subscription.hasProperty(BaseMediaService.PROPERTY_STATUS));

        media.play();
        assertEquals("status=playing", heard.poll(5, TimeUnit.SECONDS));
        media.pause();
        assertEquals("status=paused", heard.poll(5, TimeUnit.SECONDS));

        subscriptions.cancelAll();
        media.play();
        assertEquals(null, heard.poll(1, TimeUnit.SECONDS));
        subscriber.stop();
        publisher.stop();
    }

    @Test
    public void aNullPublisherIsNotSubscribed() {
        final Device device = new Device();
        device.setUuid("device-1");
        assertFalse(new SubscriptionsManager().isSubscribed(device, null));
    }
}
