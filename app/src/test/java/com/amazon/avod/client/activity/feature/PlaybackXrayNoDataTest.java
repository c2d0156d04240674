package com.amazon.avod.client.activity.feature;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.test.TestPlaybackActivity;
import com.amazon.avod.secondscreen.SecondScreenDriver;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/** A title without X-Ray plays with the player's controls and an empty X-Ray container: no X-Ray views. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class PlaybackXrayNoDataTest {
    @Test
    public void aTitleWithoutXrayShowsNone() throws Exception {
        // The test player is a developer's screen, turned on by a device property.
        ShadowSystemProperties.override("aiv_enable_test_playback", "true");
        final Application app = StartApp.startAppOnWifi();
        final Activity player = SecondScreenDriver.start(new Intent(Intent.ACTION_VIEW)
                .setClassName(app, TestPlaybackActivity.class.getName())
                .putExtra("asin", "B00CAT0002").putExtra("url_type", URLType.TYPE_CONTENT.getValue()));
        assertTrue(StartApp.screen(), await(() -> player.findViewById(R.id.UserControls) != null, 10000));
        final long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Playing on (past the pre-roll), the controls shown, X-Ray's container stays empty.
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("#VideoTimeCurrent \"00:00:03\""), 20000));
        final ViewGroup xray = player.findViewById(R.id.ContainerXRayViews);
        assertTrue(StartApp.screen(), xray.isShown() && !StartApp.screen().contains("#xray_navbar_view"));
    }
}
