package com.amazon.avod.playbackclient.whispercache;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.PlaybackSteps;
import com.amazon.avod.playbackclient.sdk.PlaybackSdkBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

import stubs.catalogue.CatalogueServer;

/** Another app asks, through the SDK receiver, to cache a title ahead of playback: the caching service fetches its stream. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class WhisperCachingServiceTest {
    @Test
    public void theSdkReceiversCacheCallFetchesTheTitlesStream() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        StartApp.start(new Intent().setClassName(app, PlaybackSdkBroadcastReceiver.class.getName())
                .putExtra("call", "whisperCacheContent").putExtra("asinList", "B00CAT0002").putExtra("whisperCacheLevel", "L1"));
        PlaybackSteps.await(() -> CatalogueServer.getServiceRequests().stream().anyMatch(r -> r.startsWith("media/B00CAT0002/trailer.ism/QualityLevels")),
                "no stream fetched: " + CatalogueServer.getServiceRequests());
    }
}
