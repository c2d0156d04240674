package com.amazon.avod.client.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazon.avod.StartApp;
import com.amazon.avod.syncservice.ScheduledServices;
import com.amazon.avod.syncservice.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The background data setting turns the scheduled sync on and off. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class BackgroundDataChangedReceiverTest {
    @Test
    public void theSettingSchedulesAndDeschedulesTheSync() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.settle();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Intent changed = new Intent("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED")
                .setClassName(app, BackgroundDataChangedReceiver.class.getName());

        shadowOf(connectivity).setBackgroundDataSetting(true);
        StartApp.start(changed);
        assertTrue(ScheduledServices.isScheduled(app, SyncService.class));

        shadowOf(connectivity).setBackgroundDataSetting(false);
        StartApp.start(changed);
        assertFalse(ScheduledServices.isScheduled(app, SyncService.class));
    }
}
