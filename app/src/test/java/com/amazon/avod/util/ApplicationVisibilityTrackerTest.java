package com.amazon.avod.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.avod.StartApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** A return to the foreground within a listener's background delay cancels the background notice. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ApplicationVisibilityTrackerTest {
    @Test
    public void theScreenTurningOffWithinTheDelayDoesNotKeepTheBackgroundNotice() throws Exception {
        final Application app = StartApp.startApp();
        final ApplicationVisibilityTracker tracker = new ApplicationVisibilityTracker();
        tracker.initializeOnAppCreate(app);
        final List<ApplicationVisibility> notices = new ArrayList<>();
        tracker.addListener((oldState, newState) -> notices.add(newState), 5000);
        tracker.onActivityStart();
        shadowOf(Looper.getMainLooper()).idle();

        tracker.onActivityStop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        tracker.onActivityStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(notices.toString(), notices.get(notices.size() - 1).isAppInForeground());
    }
}
