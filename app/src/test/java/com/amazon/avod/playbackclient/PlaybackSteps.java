package com.amazon.avod.playbackclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.Constants.URLType;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.function.BooleanSupplier;


/** The steps of the player's jobs: the device on Wi-Fi, the player's intent. */
public final class PlaybackSteps {
    /** The title whose trailer (clear, with English subtitles) plays and whose feature needs a licence. */
    public static final String TITLE = "B00CAT0001";

    private PlaybackSteps() {
    }

    /** @return the intent that starts the app's player on the title's trailer or feature. */
    public static Intent player(final Application app, final String asin, final URLType type) {
        return new Intent(Intent.ACTION_VIEW).setClassName(app, PlaybackInitiator.getPlaybackActivity().getName())
                .putExtra("asin", asin).putExtra("url_type", type.getValue());
    }

    /** Lets the app run (its main looper too) until the condition holds, for at most 40 seconds, or fails. */
    public static void await(final BooleanSupplier condition, final String failure) throws InterruptedException {
        for (final long end = System.currentTimeMillis() + 40_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure + "\n" + StartApp.screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** @return the player's position in milliseconds, -1 before it has a player */
    public static int position(final BasePlaybackActivity player) {
        return player.mPlaybackController == null ? -1 : player.mPlaybackController.getVideoPosition();
    }

    /** Drags the player's seek bar to the position, as a user does. */
    public static void dragSeekBarTo(final BasePlaybackActivity player, final int millis) {
        final SeekBar bar = player.findViewById(R.id.VideoSeekbar);
        final SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        final int progress = (int) ((long) bar.getMax() * millis / player.mPlaybackController.getDuration());
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Presses and releases the remote's key on the player. */
    public static void press(final BasePlaybackActivity player, final int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
