package com.amazon.avod.drm.playready;

import static com.amazon.avod.media.MediaTestSupport.EVENTS;
import static com.amazon.avod.media.MediaTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaTestSupport;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The protected feature of B00CAT0001 stops at the licence, which the licence server refuses. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = MediaTestSupport.NamedWifiLock.class)
public class LicenceRefusalTest {
    @Test
    public void aStreamThatNeedsALicenceEndsWithTheLicenceErrorOfTheRefusal() throws Exception {
        final VideoPresentation presentation = MediaTestSupport.startApp().getComponent(VideoPresentationFactory.class)
                .newVideoPresentation(PlaybackUtils.createVideoSpec("B00CAT0001", UrlType.CONTENT, AudioFormat.STEREO, 0),
                        UUID.randomUUID().toString());
        MediaTestSupport.record(presentation.getPlayer());
        presentation.prepareAsync();
        presentation.setRenderingSettings(MediaTestSupport.newRenderingSettings());

        MediaTestSupport.awaitEvent("error LICENSE_ERROR");
        assertFalse(EVENTS.toString(), EVENTS.contains("start"));
        // The QoS report of the error names the licence server's refusal.
        await(() -> CatalogueServer.getQosEvents().stream()
                .anyMatch(e -> String.valueOf(e.get("errorMessage")).contains("PLAYREADY_SERVICE_REQUEST_DENIED")),
                "no refusal reported: " + CatalogueServer.getQosEvents());
    }
}
