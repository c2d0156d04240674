package com.amazon.avod.playbackclient;

import static com.amazon.avod.playbackclient.PlaybackSteps.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The app's player, from its intent, plays a title's trailer with its controls: it tells other apps that playback
 * started, pauses and resumes from the remote's play/pause key, switches subtitles on and off from its subtitle menu and
 * seeks from its seek bar and its skip keys; with subtitles on, a cue's text shows at its time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class PlayerTrailerTest {
    @Test
    public void playsPausesSwitchesSubtitlesAndSeeks() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(PlaybackSteps.player(app, PlaybackSteps.TITLE, URLType.TYPE_PREVIEW));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        PlaybackSteps.await(() -> player.mPlaybackController != null && player.mPlaybackController.isPlaying(), "not playing");
        assertEquals("The Lantern Keeper", ((TextView) player.findViewById(R.id.VideoTitle)).getText().toString());
        final Intent started = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.amazon.avod.event.START_PLAYBACK".equals(i.getAction())).findFirst().get();
        assertEquals(PlaybackSteps.TITLE, started.getStringExtra("com.amazon.avod.EXTRA_ASIN"));

        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        PlaybackSteps.await(() -> !player.mPlaybackController.isPlaying(), "not paused");
        final int pausedAt = position(player);
        SystemClock.sleep(500);
        assertTrue("moved on from " + pausedAt + " to " + position(player), position(player) - pausedAt < 50);

        player.findViewById(R.id.SubtitleOptions).performClick();
        player.findViewById(R.id.on_off_switch_button).performClick();
        assertTrue(SubtitleConfig.getInstance().getSubtitlePreferences().areSubtitlesEnabled());

        // The subtitle file comes once enough of the trailer is buffered; closing the menu plays on, and the seek bar then
        // seeks to the trailer's third cue (lantern_en.ttml), 4.0 s to 5.8 s.
        PlaybackSteps.await(() -> CatalogueServer.getServiceRequests().stream().anyMatch(r -> r.startsWith("subtitles/lantern_en.ttml")),
                "no subtitle file");
        player.findViewById(R.id.SubtitleOptions).performClick();
        PlaybackSteps.await(() -> player.mPlaybackController.isPlaying(), "not playing on");
        PlaybackSteps.dragSeekBarTo(player, 4000);
        final TextView subtitle = player.findViewById(R.id.SubtitleView);
        final int[] shownAt = {-1};
        PlaybackSteps.await(() -> subtitle.isShown() && "Every night. Until the sea says otherwise.".equals(subtitle.getText().toString())
                && (shownAt[0] = position(player)) >= 0, "no cue text");
        assertTrue("cue shown at " + shownAt[0], shownAt[0] >= 4000 && shownAt[0] < 5800);

        // Skipping back 10 s lands on the start, from where the second cue (2.0 s to 3.6 s) shows at its time; skipping
        // forward 10 s then plays on from its target.
        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_REWIND);
        PlaybackSteps.await(() -> subtitle.isShown() && "Then someone has to keep the light.".equals(subtitle.getText().toString())
                && (shownAt[0] = position(player)) >= 0, "no cue text after skipping back");
        assertTrue("cue shown at " + shownAt[0], shownAt[0] >= 2000 && shownAt[0] < 3600);
        final int skippedAt = position(player);
        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        PlaybackSteps.await(() -> position(player) > skippedAt + 11_000, "not playing on after skipping forward from " + skippedAt);

        player.findViewById(R.id.SubtitleOptions).performClick();
        player.findViewById(R.id.on_off_switch_button).performClick();
        assertFalse(SubtitleConfig.getInstance().getSubtitlePreferences().areSubtitlesEnabled());
    }
}
