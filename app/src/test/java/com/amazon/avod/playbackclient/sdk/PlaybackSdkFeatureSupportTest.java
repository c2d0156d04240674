package com.amazon.avod.playbackclient.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.amazon.avod.StartApp;
import com.amazon.avod.sdk.internal.aidl.AivPlaybackSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Another app binds the playback SDK service and asks what the app offers and what the device plays: the feature
 * support comes from the app's injector, the answers from the device's decoders (AVC and AAC, as the start lists).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class PlaybackSdkFeatureSupportTest {
    @Test
    public void aBoundClientGetsTheFeatureSupportAndTheDevicesAnswers() throws Exception {
        final AivPlaybackSdk sdk = PlaybackSdkServiceTest.bind(StartApp.startApp());

        final Bundle features = sdk.getFeatureSupport();
        final Set<String> offered = new TreeSet<>();
        for (final String key : features.keySet()) {
            if (features.getBoolean(key)) {
                offered.add(key);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("isPurchaseSupported", "isDownloadingSupported",
                "isWatchlistSupported", "isSearchSupported", "isStorefrontSupported")), features.keySet());
        assertEquals("playback only", new TreeSet<String>(), offered);

        assertEquals("playback supported (AVC decoder)", true, sdk.isPlaybackSupported());
        assertEquals("playback sustainable", true, sdk.isPlaybackSustainable());
        assertEquals("UHD (no decoder for 3840x2160)", false, sdk.isUhdSupported());
        assertEquals("Dolby Digital Plus (no E-AC-3 decoder)", false, sdk.isDolbyDigitalPlusSupported());
    }
}
