package com.amazon.avod.client.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.messaging.whisperplay.AppStartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** A wake-up broadcast starts the app's AppStartService, which takes the intent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WakeupReceiverTest {
    @Test
    public void aWakeupStartsAppStartService() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent().setClassName(app, WakeupReceiver.class.getName()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Received intent: Intent {")
                && log.msg.contains(AppStartService.class.getSimpleName())));
    }
}
