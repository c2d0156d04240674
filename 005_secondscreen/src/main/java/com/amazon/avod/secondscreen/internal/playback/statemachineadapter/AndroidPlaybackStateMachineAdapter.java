package com.amazon.avod.secondscreen.internal.playback.statemachineadapter;

import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.amazon.avod.secondscreen.internal.playback.state.StateChange;
import com.amazon.avod.secondscreen.internal.playback.state.StateChangeHandler;
import com.amazon.avod.secondscreen.internal.playback.state.impl.BufferingState;
import com.amazon.avod.secondscreen.internal.util.PlaybackBufferEventTypeHelper;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Turns the transitions of the remote playback state machine into the playback events that the local
 * player's listeners expect:
 * <ul>
 *     <li>entering buffering: buffer start, of the type the device reported;</li>
 *     <li>leaving buffering: buffer end, of the type of the buffering state left;</li>
 *     <li>paused to playing: resume;</li>
 *     <li>entering paused: pause;</li>
 *     <li>entering stopped or idle from an active state: stop.</li>
 * </ul>
 * Playback start is announced by the player itself. A transition to the same type (a fresh status event) raises
 * no event.
 */
public class AndroidPlaybackStateMachineAdapter implements StateChangeHandler {
    private final PlaybackListenerProxy mPlaybackListenerProxy;

    /**
     * @param playbackListenerProxy the proxy of the player whose listeners hear the events
     */
    public AndroidPlaybackStateMachineAdapter(@Nonnull final PlaybackListenerProxy playbackListenerProxy) {
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
    }

    @Override
    public void handleStateChange(final StateChange stateChange) {
        Preconditions.checkNotNull(stateChange, "stateChange");
        final State oldState = Preconditions.checkNotNull(stateChange.getOldState(), "oldState");
        final State newState = Preconditions.checkNotNull(stateChange.getNewState(), "newState");
        final State.StateType oldType = oldState.getType();
        final State.StateType newType = newState.getType();
        if (oldType == newType) {
            return;
        }

        final PlaybackEventContext context = new PlaybackEventContext(getPositionMillis(newState, oldState));

        if (oldType == State.StateType.BUFFERING) {
            mPlaybackListenerProxy.sendBufferEndEvent(getBufferEventType(oldState), context);
        }

        switch (newType) {
            case BUFFERING:
                mPlaybackListenerProxy.sendBufferStartEvent(getBufferEventType(newState), context);
                break;
            case PLAYING:
                if (oldType == State.StateType.PAUSED) {
                    mPlaybackListenerProxy.onResume(context);
                }
                break;
            case PAUSED:
                mPlaybackListenerProxy.onPause(context);
                break;
            case STOPPED:
            case IDLE:
                if (oldType != State.StateType.IDLE) {
                    mPlaybackListenerProxy.onStop(context);
                }
                break;
            default:
                break;
        }
    }

    @Nonnull
    private static PlaybackBufferEventType getBufferEventType(@Nonnull final State bufferingState) {
        if (bufferingState instanceof BufferingState) {
            return PlaybackBufferEventTypeHelper.bufferTypeFrom(
                    ((BufferingState) bufferingState).getMetadata().getPlaybackBufferEventType());
        }
        return PlaybackBufferEventType.UNEXPECTED;
    }

    /**
     * The position the new state reports, else the last one the old state reported (an idle state has none).
     */
    private static long getPositionMillis(@Nonnull final State newState, @Nonnull final State oldState) {
        final ATVDeviceStatusEvent newMetadata = newState.getMetadata();
        if (newMetadata != null) {
            return newMetadata.getTimecode();
        }
        final ATVDeviceStatusEvent oldMetadata = oldState.getMetadata();
        return oldMetadata != null ? oldMetadata.getTimecode() : 0;
    }
}
