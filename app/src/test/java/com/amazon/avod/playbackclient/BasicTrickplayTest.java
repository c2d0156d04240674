package com.amazon.avod.playbackclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The basic player, from its intent, plays the free title with its trickplay: it asks for the title's frame bundle,
 * and scrubbing the seek bar while paused past the stream folder's few frames (0-4 s) shows the trickplay window with
 * the scrubbed-to time and its frame; letting go and pressing play plays on from there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class BasicTrickplayTest {
    @Test
    public void scrubbingShowsTheTrickplayWindow() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent(Intent.ACTION_VIEW).setClassName(app, BasicPlaybackActivity.class.getName())
                .putExtra("asin", "B00CAT0007").putExtra("url_type", URLType.TYPE_CONTENT.getValue()));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        PlaybackSteps.await(() -> player.mPlaybackController != null && player.mPlaybackController.isPlaying(), "not playing");
        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

        final SeekBar bar = player.findViewById(R.id.VideoSeekbar);
        final SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        final int progress = (int) ((long) bar.getMax() * 50_000 / player.mPlaybackController.getDuration());
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        PlaybackSteps.await(() -> player.findViewById(R.id.TrickplayWindow).isShown(), "no trickplay window");
        assertEquals("00:00:50", ((TextView) player.findViewById(R.id.SceneTimecode)).getText().toString());
        // The window shows its frame once the frame bundle has come.
        PlaybackSteps.await(() -> {
            final ImageView scene = player.findViewById(R.id.SceneImage);
            return scene != null && scene.isShown() && scene.getDrawable() != null;
        }, "no frame image");
        assertTrue(CatalogueServer.getServiceRequests().stream().anyMatch(r -> r.contains("GetTrickplayUrl")));
        listener.onStopTrackingTouch(bar);
        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        PlaybackSteps.await(() -> player.mPlaybackController.isPlaying() && PlaybackSteps.position(player) > 53_000,
                "not playing on from 50 s");
    }
}
