package com.amazon.avod.qos;

import static com.amazon.avod.media.MediaTestSupport.await;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaTestSupport;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The QoS events of a playback reach the QoS service (usage/ReportEvent). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = MediaTestSupport.NamedWifiLock.class)
public class QosReportingTest {
    @Test
    public void reportsTheStartOfAPlaybackWithItsSession() throws Exception {
        final String watchSession = UUID.randomUUID().toString();
        final VideoPresentation presentation = MediaTestSupport.startApp().getComponent(VideoPresentationFactory.class)
                .newVideoPresentation(PlaybackUtils.createVideoSpec("B00CAT0001", UrlType.TRAILER, AudioFormat.STEREO, 0), watchSession);
        MediaTestSupport.record(presentation.getPlayer());
        presentation.prepareAsync();
        presentation.setRenderingSettings(MediaTestSupport.newRenderingSettings());
        MediaTestSupport.awaitEvent("prepared");
        presentation.getPlayer().start();

        await(() -> CatalogueServer.getQosEvents().stream().anyMatch(e -> isStartOf(e, watchSession)),
                "no StartPlayback reported: " + CatalogueServer.getQosEvents());
    }

    private static boolean isStartOf(final Map<String, String> event, final String watchSession) {
        return "StartPlayback".equals(event.get("eventType")) && "B00CAT0001-T".equals(event.get("asin"))
                && watchSession.equals(event.get("userWatchSessionId"));
    }
}
