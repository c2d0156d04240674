package com.amazon.avod.xray.navbar.launcher;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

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

/**
 * The player's X-Ray, with its controls shown: the people, music and trivia of the scene at the playback position,
 * changing with it, and the full X-Ray card.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class XrayNavbarPlaybackTest {
    @Test
    public void theNavbarShowsTheSceneAtThePlaybackPosition() throws Exception {
        // The test player is a developer's screen, turned on by a device property.
        ShadowSystemProperties.override("aiv_enable_test_playback", "true");
        final Application app = StartApp.startAppOnWifi();
        final Activity player = SecondScreenDriver.start(new Intent(Intent.ACTION_VIEW)
                .setClassName(app, TestPlaybackActivity.class.getName())
                .putExtra("asin", "B00CAT0007").putExtra("url_type", URLType.TYPE_CONTENT.getValue()));
        assertTrue(StartApp.screen(), await(() -> player.findViewById(R.id.UserControls) != null, 10000));
        final long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));

        // The first scene (0-3 s): June Pratt, a song and a trivia; the second (3-6 s): Alfie Doyle alone.
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("#character_name \"June Pratt\"")
                && StartApp.screen().contains("#music_track_title \"Sea Breeze Reel\"")
                && StartApp.screen().contains("#trivia_text \"Every kite on screen was built by the cast.\""), 5000));
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("#character_name \"Alfie Doyle\"")
                && !StartApp.screen().contains("June Pratt"), 5000));

        StartApp.click("See all X-Ray");
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("#xray_tile_cast_name \"Priya Calder\""), 5000));
        StartApp.click("Idris Vance");
        assertTrue(StartApp.screen(), await(() -> StartApp.screen().contains("#xray_cast_details_cast_name \"Idris Vance\"")
                && StartApp.screen().contains("\"Paper Kites (2013)\"")
                && StartApp.screen().contains("\"Idris Vance worked as a ship's engineer before acting.\""), 5000));
    }
}
