package com.amazon.avod.playback.player.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;

import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.player.PlaybackActionQueue;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.LaunchAction;
import com.amazon.avod.playback.player.actions.PlayAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What loading does with a launch and a play that come before it may take them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingStateTest {
    private final PlaybackActionQueue mQueue = new PlaybackActionQueue();
    private final LoadingState mLoading = new LoadingState(
            new PlaybackStateDependencies(mQueue, null, null, null, null, null, null, null, null, null), new PlaybackStateContext());

    @Test
    public void aLaunchBeforeTheContentIsLoadedIsHeld() throws Exception {
        assertNull(mLoading.getNextState(new LaunchAction(new VideoRenderingSettings(new FrameLayout(RuntimeEnvironment.getApplication())))));
        assertNull(mQueue.getNextAction());
    }

    @Test
    public void aPlayBeforeTheLaunchFollowsTheLaunch() throws Exception {
        assertNull(mLoading.getNextState(new PlayAction()));
        assertNull(mQueue.getNextAction());

        mLoading.onExit();
        assertEquals(ActionType.Play, mQueue.getNextAction().getActionType());
    }
}
