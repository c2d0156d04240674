package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A remote launch whose dispatch activity leaves before the hand-over ends its playback and dispatch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemotePlaybackLaunchingStateTest {
    @Test
    public void anActivityGoneBeforeTheHandOverTerminatesThePlaybackAndCancelsTheDispatch() {
        final List<String> calls = new ArrayList<>();
        final PlaybackManager playbackManager = new PlaybackManager(null, null, null, null) {
            @Override
            public void terminatePlaybackInProgress() {
                calls.add("terminate");
            }
        };
        final RemotePlaybackLaunchingState state = new RemotePlaybackLaunchingState(
                new MediaPlayerContext.MediaPlayerContextBuilder()
                        .build(PlaybackUtils.createVideoSpec("B00CAT0001", UrlType.CONTENT, AudioFormat.STEREO, 0)),
                () -> playbackManager);
        final Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        state.setActivity(activity);
        state.setMachine(new VideoPlayStateMachine() {
            @Override
            public void executeState(@Nonnull final VideoPlayState newState) {
                calls.add("state " + newState);
            }

            @Override
            public void cancelDispatch() {
                calls.add("cancel");
            }

            @Override
            public void reset() {
            }
        });

        state.execute();
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[terminate, cancel]", calls.toString());
    }
}
