package com.amazon.avod.playbackclient.test;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.PlaybackSteps;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The test player is a developer's screen: without the device's aiv_enable_test_playback property it closes at once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class TestPlaybackRefusedTest {
    @Test
    public void withoutTheKnobTheTestPlayerCloses() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent(Intent.ACTION_VIEW).setClassName(app, BasicTestPlaybackActivity.class.getName())
                .putExtra("asin", PlaybackSteps.TITLE).putExtra("url_type", URLType.TYPE_PREVIEW.getValue()));
        assertTrue(StartApp.screen(), StartApp.sActivity.isFinishing());
    }
}
