package com.amazon.avod.media.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.util.DLog;

import javax.annotation.Nullable;

/**
 * Turns the life-cycle events of a player, or of the presentations behind a presentation, into the
 * events of one presentation, and passes them to that presentation's listener.
 */
public class VideoPlayerLifecyleEventHandler implements PlaybackEventListener, VideoPresentationEventListener {
    private volatile VideoPresentation mPresentation;
    private volatile VideoPresentationEventListener mConcreteListener;

    /**
     * @param presentation the presentation the events are reported for
     */
    public void setPresentation(@Nullable final VideoPresentation presentation) {
        mPresentation = presentation;
    }

    /**
     * @param listener the listener the events go to, null to drop them
     */
    public void setConcreteListener(@Nullable final VideoPresentationEventListener listener) {
        mConcreteListener = listener;
    }

    @Override
    public void onPrepared(final PlaybackDataSource dataSource) {
        onPrepared(mPresentation, dataSource);
    }

    @Override
    public void onCompletion() {
        onCompletion(mPresentation);
    }

    @Override
    public void onError(final MediaErrorCode errorCode) {
        onError(mPresentation, errorCode);
    }

    @Override
    public void onTerminated() {
        DLog.logf("Player of %s terminated", mPresentation);
    }

    /**
     * Events are reported for the presentation set, or, when none is set, for the one they came from.
     */
    private VideoPresentation reported(final VideoPresentation source) {
        final VideoPresentation presentation = mPresentation;
        return presentation != null ? presentation : source;
    }

    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
        final VideoPresentationEventListener listener = mConcreteListener;
        if (listener != null) {
            listener.onPrepared(reported(presentation), dataSource);
        }
    }

    @Override
    public void onCompletion(final VideoPresentation presentation) {
        final VideoPresentationEventListener listener = mConcreteListener;
        if (listener != null) {
            listener.onCompletion(reported(presentation));
        }
    }

    @Override
    public void onError(final VideoPresentation presentation, final MediaErrorCode errorCode) {
        final VideoPresentationEventListener listener = mConcreteListener;
        if (listener != null) {
            listener.onError(reported(presentation), errorCode);
        } else {
            DLog.warnf("Error %s of %s has no listener", errorCode, mPresentation);
        }
    }
}
