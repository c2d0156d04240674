package com.amazon.avod.media.ads.internal;

import static com.amazon.avod.media.MediaTestSupport.EVENTS;
import static com.amazon.avod.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import amazon.android.config.ConfigRegistry;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.avod.ads.api.MediaFile;
import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.amazon.avod.ads.parser.vast.transform.URITransform;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaTestSupport;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.config.AdQualityConfig;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import stubs.catalogue.CatalogueServer;

/** The pre-roll of the ad-supported B00CAT0002 plays before its stream, its beacons reaching the ad server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = MediaTestSupport.NamedWifiLock.class)
public class AdBreakPlaybackTest {
    @Test
    @Config(application = Application.class)
    public void theCachedRenditionIsChosenFromVideosAndAnImageWithoutBitrate() throws Exception {
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        final AdClipMediaFileChooser chooser = new AdClipMediaFileChooser(null,
                AdQualityConfig.getInstance(new DeviceConfiguration(1920, 1080)));
        final MediaFile low = mediaFile("video/mp4\" bitrate=\"300");
        final MediaFile high = mediaFile("video/mp4\" bitrate=\"800");
        final MediaFile image = mediaFile("image/jpeg");
        assertSame(high, chooser.findMediaFileOfQuality(new ArrayList<>(Arrays.asList(low, high, image)), 500));
    }

    private static MediaFile mediaFile(final String type) throws Exception {
        final RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(URI.class, URITransform.class);
        return new MediaFile(new Persister(matcher).read(VastMediaFile.class, "<MediaFile delivery=\"progressive\" width=\"640\""
                + " height=\"360\" type=\"" + type + "\">http://127.0.0.1/ad</MediaFile>"));
    }

    @Test
    public void playsThePrerollBeforeTheStreamAndSendsItsBeacons() throws Exception {
        final AdEnabledVideoPresentationFactory factory = MediaTestSupport.startApp().getComponent(AdEnabledVideoPresentationFactory.class);
        // Ad clips play on the device's media player, set up as the start command sets it up.
        StartApp.setUpMediaPlayer();
        final AdEnabledVideoPresentation presentation = factory.newAdEnabledVideoPresentation(
                PlaybackUtils.createVideoSpec("B00CAT0002", UrlType.CONTENT, AudioFormat.STEREO, 0),
                PlaybackUtils.createVideoOptions(com.google.common.base.Optional.of("FirstEpisodeFree"),
                        Identity.getInstance().getAccountManager().getLoggedInAccountIDFromCache(), UUID.randomUUID().toString()));
        presentation.setAdEventListener(new AdEnabledVideoEventListener() {
            @Override
            public void onBeginAdBreak(final AdBreak adBreak) {
                EVENTS.add("begin " + adBreak.getAdPositionType());
            }

            @Override
            public void onEndAdBreak(final AdBreak adBreak) {
                EVENTS.add("end " + adBreak.getAdPositionType());
            }

            @Override
            public void onAdBreakError(final AdBreak adBreak, final AdError error) {
                EVENTS.add("break error " + error);
            }

            @Override
            public void onBeginAdClip(final AdClip adClip) {
                EVENTS.add("begin clip");
            }

            @Override
            public void onEndAdClip(final AdClip adClip) {
                EVENTS.add("end clip");
            }

            @Override
            public void onAdClipError(final AdClip adClip, final AdError error) {
                EVENTS.add("clip error " + error);
            }
        });
        presentation.setListener(new VideoPresentationEventListener() {
            @Override
            public void onPrepared(final VideoPresentation prepared, final PlaybackDataSource dataSource) {
                EVENTS.add("presentation prepared");
            }

            @Override
            public void onCompletion(final VideoPresentation completed) {
            }

            @Override
            public void onError(final VideoPresentation failed, final MediaErrorCode errorCode) {
                EVENTS.add("error " + errorCode);
            }
        });
        MediaTestSupport.record(presentation.getPlayer());
        presentation.prepareAsync();
        presentation.setRenderingSettings(MediaTestSupport.newRenderingSettings());
        MediaTestSupport.awaitEvent("presentation prepared");
        presentation.getPlayer().start();

        MediaTestSupport.awaitEvent("start");
        assertEquals(Arrays.asList("begin PRE_ROLL", "begin clip", "end clip", "end PRE_ROLL", "start"),
                EVENTS.subList(EVENTS.indexOf("begin PRE_ROLL"), EVENTS.indexOf("start") + 1));
        final List<String> beacons = Arrays.asList("breakStart?break=preroll", "impression?ad=cat-ad-1", "start?ad=cat-ad-1",
                "firstQuartile?ad=cat-ad-1", "midpoint?ad=cat-ad-1", "thirdQuartile?ad=cat-ad-1", "complete?ad=cat-ad-1",
                "breakEnd?break=preroll");
        await(() -> beacons.stream().allMatch(b -> CatalogueServer.getBeaconHits().contains("/ads/beacon/" + b)),
                "beacons: " + CatalogueServer.getBeaconHits());
    }
}
