package com.amazon.avod.playback.smoothstream;

import static com.amazon.avod.media.MediaTestSupport.EVENTS;
import static com.amazon.avod.media.MediaTestSupport.await;
import static com.amazon.avod.media.MediaTestSupport.awaitEvent;
import static com.amazon.avod.media.MediaTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaTestSupport;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The trailer of B00CAT0001 (150 s in catalogue.json) plays from the catalogue server through the app's player to its end. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = MediaTestSupport.NamedWifiLock.class)
public class TrailerPlaybackTest {
    @Test
    public void playsTheTrailerToItsEndWithPauseResumeSeekAndStop() throws Exception {
        final VideoPresentation presentation = MediaTestSupport.startApp().getComponent(VideoPresentationFactory.class)
                .newVideoPresentation(PlaybackUtils.createVideoSpec("B00CAT0001", UrlType.TRAILER, AudioFormat.STEREO, 0),
                        UUID.randomUUID().toString());
        final VideoPlayer player = presentation.getPlayer();
        MediaTestSupport.record(player);
        presentation.prepareAsync();
        presentation.setRenderingSettings(MediaTestSupport.newRenderingSettings());
        awaitEvent("prepared");
        assertEquals(150_000, player.getDuration());

        player.start();
        await(() -> player.getCurrentPosition() >= 1000, "not playing: " + EVENTS);
        player.pause();
        awaitEvent("pause");
        final int pausedAt = player.getCurrentPosition();
        pass(Duration.ofMillis(300));
        assertEquals(pausedAt, player.getCurrentPosition());

        player.start();
        await(() -> player.getCurrentPosition() > pausedAt, "not resumed from " + pausedAt + ": " + EVENTS);
        player.seekTo(148_000);
        awaitEvent("seekEnd");
        assertTrue("at " + player.getCurrentPosition(), player.getCurrentPosition() >= 148_000);
        awaitEvent("completed");
        presentation.terminate();
        awaitEvent("stop");
        assertEquals(Arrays.asList("prepared", "start", "pause", "seekStart 148000", "seekEnd", "completed", "stop"),
                EVENTS.stream().filter(e -> !e.equals("resume") && !e.equals("terminated")).distinct().toList());
    }
}
