package com.amazon.avod.playback.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.states.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The playback engine's state transitions; Robolectric only gives the log a host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackStateTransitionTableTest {
    @Test
    public void playbackGoesFromLoadingThroughLaunchingToPlayingAndBetweenPlayingPausedAndSeeking() {
        assertEquals(PlaybackState.Launching, next(PlaybackState.Loading, ActionType.LaunchPlayback));
        assertEquals(PlaybackState.Playing, next(PlaybackState.Launching, ActionType.Play));
        assertEquals(PlaybackState.Paused, next(PlaybackState.Playing, ActionType.Pause));
        assertEquals(PlaybackState.Playing, next(PlaybackState.Paused, ActionType.Play));
        assertEquals(PlaybackState.Seeking, next(PlaybackState.Paused, ActionType.Seek));
        assertEquals(PlaybackState.Buffering, next(PlaybackState.Playing, ActionType.Buffer));
        assertEquals(PlaybackState.Seeking, next(PlaybackState.Seeking, ActionType.Seek));
    }

    @Test
    public void actionsAStateDoesNotTakeAreDropped() {
        assertNull(next(PlaybackState.Loading, ActionType.Play));
        assertNull(next(PlaybackState.Launching, ActionType.Pause));
        assertNull(next(PlaybackState.Paused, ActionType.Buffer));
        assertNull(next(PlaybackState.Uninitialized, ActionType.Play));
    }

    @Test
    public void everyStateButShutdownShutsDown() {
        for (final PlaybackState state : PlaybackState.values()) {
            assertEquals(state == PlaybackState.Shutdown ? null : PlaybackState.Shutdown, next(state, ActionType.Shutdown));
        }
    }

    private static PlaybackState next(final PlaybackState state, final ActionType action) {
        return PlaybackStateTransitionTable.getNextState(state, action);
    }
}
