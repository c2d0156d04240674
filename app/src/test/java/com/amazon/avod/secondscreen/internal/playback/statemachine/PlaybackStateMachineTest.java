package com.amazon.avod.secondscreen.internal.playback.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.messaging.event.BufferingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PausedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PlayingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.StoppedDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.amazon.avod.secondscreen.internal.playback.state.impl.BufferingState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.IdleState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.PausedState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.PlayingState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.StoppedState;
import com.amazon.avod.secondscreen.internal.playback.statemachineadapter.AndroidPlaybackStateMachineAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The second-screen playback state machine: what it accepts, what it refuses, and what its adapter reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackStateMachineTest {
    private static int sSequence;

    static State buffering(final int bufferType, final int timecode) {
        return new BufferingState((BufferingDeviceStatusEvent) new BufferingDeviceStatusEventBuilder()
                .setPlaybackBufferEventType(bufferType).setTimecode(timecode).setVideoDuration(100000).setSequenceNumber(++sSequence).build());
    }

    static State playing(final int timecode) {
        return new PlayingState((PlayingDeviceStatusEvent) new PlayingDeviceStatusEventBuilder()
                .setTimecode(timecode).setVideoDuration(100000).setSequenceNumber(++sSequence).build());
    }

    static State paused(final int timecode) {
        return new PausedState((PausedDeviceStatusEvent) new PausedDeviceStatusEventBuilder()
                .setTimecode(timecode).setVideoDuration(100000).setSequenceNumber(++sSequence).build());
    }

    static State stopped(final int timecode) {
        return new StoppedState((StoppedDeviceStatusEvent) new StoppedDeviceStatusEventBuilder()
                .setTimecode(timecode).setVideoDuration(100000).setSequenceNumber(++sSequence).build());
    }

    private static List<String> record(final PlaybackStateMachine machine) {
        final List<String> changes = new ArrayList<>();
        machine.addStateChangeHandler(change -> changes.add(change.getOldState().getType() + ">" + change.getNewState().getType()));
        return changes;
    }

    private static void assertRefused(final PlaybackStateMachine machine, final State state) {
        try {
            machine.transitionTo(state);
            fail("accepted " + state.getType() + " after " + machine.getCurrentState().getType());
        } catch (final PlaybackStateMachine.IllegalStateTransition expected) {
            // refused
        }
    }

    @Test
    public void aSessionRunsFromIdleThroughTheActiveStatesToStopped() throws Exception {
        final PlaybackStateMachine machine = new PlaybackStateMachine();
        final List<String> changes = record(machine);
        assertEquals(State.StateType.IDLE, machine.getCurrentState().getType());
        machine.transitionTo(buffering(0, 0));
        machine.transitionTo(playing(0));
        machine.transitionTo(playing(1000));
        machine.transitionTo(paused(2000));
        machine.transitionTo(buffering(1, 60000));
        machine.transitionTo(playing(60000));
        machine.transitionTo(stopped(61000));
        assertEquals("[IDLE>BUFFERING, BUFFERING>PLAYING, PLAYING>PLAYING, PLAYING>PAUSED, PAUSED>BUFFERING, "
                + "BUFFERING>PLAYING, PLAYING>STOPPED]", changes.toString());
    }

    @Test
    public void noStateFollowsTheEndOfASession() throws Exception {
        final PlaybackStateMachine stoppedMachine = new PlaybackStateMachine();
        stoppedMachine.transitionTo(playing(0));
        stoppedMachine.transitionTo(stopped(10));
        assertRefused(stoppedMachine, playing(20));
        assertRefused(stoppedMachine, new IdleState());

        final PlaybackStateMachine idledMachine = new PlaybackStateMachine();
        final List<String> changes = record(idledMachine);
        idledMachine.transitionTo(paused(0));
        idledMachine.transitionTo(new IdleState());
        assertRefused(idledMachine, buffering(0, 0));
        assertEquals("refusals reach no handler", "[IDLE>PAUSED, PAUSED>IDLE]", changes.toString());
    }

    @Test
    public void anIdleReportBeforePlaybackDoesNotEndTheSession() throws Exception {
        final PlaybackStateMachine machine = new PlaybackStateMachine();
        final List<String> changes = record(machine);
        machine.transitionTo(new IdleState());
        machine.transitionTo(playing(0));
        assertEquals("[IDLE>IDLE, IDLE>PLAYING]", changes.toString());
    }

    @Test
    public void theAdapterReportsBufferingPauseResumeAndStop() throws Exception {
        final PlaybackListenerProxy proxy = new PlaybackListenerProxy();
        final List<String> events = new ArrayList<>();
        proxy.addListener(new PlaybackStateEventListener() {
            @Override public void onStart(final PlaybackEventContext c) { events.add("start"); }
            @Override public void onStop(final PlaybackEventContext c) { events.add("stop@" + c.getPlayHeadPositionInMillis()); }
            @Override public void onPause(final PlaybackEventContext c) { events.add("pause@" + c.getPlayHeadPositionInMillis()); }
            @Override public void onResume(final PlaybackEventContext c) { events.add("resume@" + c.getPlayHeadPositionInMillis()); }
            @Override public void onSeekStart(final TimeSpan t, final PlaybackEventContext c) { }
            @Override public void onSeekEnd(final PlaybackEventContext c) { }
        });
        proxy.addListener(new PlaybackSessionBufferEventListener() {
            @Override public void onBufferStart(final PlaybackBufferEventType t, final PlaybackEventContext c) { events.add("bufferStart:" + t); }
            @Override public void onBufferEnd(final PlaybackBufferEventType t, final PlaybackEventContext c) { events.add("bufferEnd:" + t); }
            @Override public void onBufferProgress(final float percent) { }
        });
        final PlaybackStateMachine machine = new PlaybackStateMachine();
        machine.addStateChangeHandler(new AndroidPlaybackStateMachineAdapter(proxy));
        machine.transitionTo(buffering(0, 0));
        machine.transitionTo(playing(0));
        machine.transitionTo(playing(5000));
        machine.transitionTo(paused(6000));
        machine.transitionTo(playing(6000));
        machine.transitionTo(buffering(1, 30000));
        machine.transitionTo(playing(30000));
        machine.transitionTo(stopped(31000));
        assertEquals("[bufferStart:INITIAL_LOADING, bufferEnd:INITIAL_LOADING, pause@6000, resume@6000, "
                + "bufferStart:SEEK, bufferEnd:SEEK, stop@31000]", events.toString());
    }
}
