package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;

import javax.annotation.Nullable;

/**
 * States interpret user interaction; each one responds to scrubbing and speeding requests explicitly, and the
 * same request may do different things in different states.
 *
 * <p>Calling {@link #cancelPlayerUpdate()} or {@link #commitPlayerUpdate()} should follow a
 * {@link #prepareForScrubbing()} or {@link #prepareForSpeeding()}, undoing the interaction if it was canceled and
 * finalizing it if it was committed.
 */
public interface PlaybackControllerState {

    /**
     * Called when the state machine switches to this state.
     *
     * @param oldMode
     *            The mode being switched out, if any
     */
    void onEnter(@Nullable final PlaybackProgressEventListener.Mode oldMode);

    /**
     * Called when the state machine switches away from this state.
     *
     * @param newMode
     *            The mode taking over this mode's position.
     */
    void onExit(@Nullable final PlaybackProgressEventListener.Mode newMode);

    /**
     * May hand over to another state through the state machine; the machine then sends the
     * following handleScrubbing to whichever state is current afterwards.
     */
    void prepareForScrubbing();

    /**
     * @param newPosition
     *            The position that the user proposes to move the playhead to.
     */
    void handleScrubbing(final int newPosition);

    /**
     * Same hand-over rule as prepareForScrubbing, for handleSpeeding.
     */
    void prepareForSpeeding();

    /**
     * The direction of the requested speed change; states that do not speed ignore it.
     */
    void handleSpeeding(final boolean speedingForward);

    /**
     * Seek.
     */
    void commitPlayerUpdate();

    /**
     * Drop the pending update without applying it.
     */
    void cancelPlayerUpdate();
}
