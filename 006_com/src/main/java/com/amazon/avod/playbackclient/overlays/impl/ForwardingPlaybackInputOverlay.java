package com.amazon.avod.playbackclient.overlays.impl;

import com.amazon.avod.playbackclient.overlays.ForwardingOverlay;
import com.amazon.avod.playbackclient.overlays.PlaybackInputOverlay;

import javax.annotation.Nonnull;

/**
 * An instance of {@link ForwardingPlaybackInputOverlay} wraps an instance of {@link PlaybackInputOverlay} and
 * forwards all calls to the contained instance of {@link PlaybackInputOverlay}.
 */
public class ForwardingPlaybackInputOverlay<T extends PlaybackInputOverlay> extends ForwardingOverlay<T> implements PlaybackInputOverlay {
    /**
     * Subclasses override only the calls they change. Everything else reaches the wrapped overlay.
     */
    public ForwardingPlaybackInputOverlay(@Nonnull final T delegate) {
        super(delegate);
    }

    /**
     * The setters forward so configuration applied to any wrapper layer ends up on the innermost
     * overlay that acts on it.
     */
    @Override
    public void setShowOnTouchEnabled(final boolean allowShowOnTouch) {
        getDelegate().setShowOnTouchEnabled(allowShowOnTouch);
    }

    @Override
    public void setKeyEventsEnabled(final boolean areKeyEventsEnabled) {
        getDelegate().setKeyEventsEnabled(areKeyEventsEnabled);
    }

    @Override
    public void setRefMarkers(final String showControlsRefMarker, final String hideControlsRefMarker) {
        getDelegate().setRefMarkers(showControlsRefMarker, hideControlsRefMarker);
    }
}
