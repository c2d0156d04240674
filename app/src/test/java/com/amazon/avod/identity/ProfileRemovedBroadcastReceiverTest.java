package com.amazon.avod.identity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A removed device profile reaches the app's profile listeners through ProfileRemovedIntentService. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ProfileRemovedBroadcastReceiverTest {
    @Test
    public void aRemovedProfileIsToldToTheProfileListeners() throws Exception {
        final Application app = StartApp.startApp();
        final List<Integer> removed = new CopyOnWriteArrayList<>();
        Identity.getInstance().getProfileChangeBroadcaster().addListener(removed::add);

        StartApp.start(new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 10)
                .setClassName(app, ProfileRemovedBroadcastReceiver.class.getName()));

        assertEquals(Collections.singletonList(10), removed);
    }
}
