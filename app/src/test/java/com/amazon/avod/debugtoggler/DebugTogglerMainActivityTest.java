package com.amazon.avod.debugtoggler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.debugtoggler.internal.DebugTogglerNotificationController;
import com.amazon.cloud9.android.knobs.KnobsInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** With its knob on, the debug toggler posts a notification that opens its screen of toggles. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class DebugTogglerMainActivityTest {
    @Test
    public void theKnobOpensTheTogglerFromItsNotification() throws Exception {
        StartApp.start(new Intent().setClassName("com.amazon.avod", KnobsInstrumentation.class.getName())
                .putExtra("aiv_debug_toggler_enabled", "true"));
        StartApp.run();
        final Application app = StartApp.sActivity.getApplication();
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DebugTogglerNotificationController.NOTIFICATION_ID);

        final String screen = StartApp.start(shadowOf(notification.contentIntent).getSavedIntent());

        assertTrue(screen, StartApp.sActivity instanceof DebugTogglerMainActivity);
        assertTrue(screen, screen.contains("DLog Tracing"));
    }
}
