/*
 * Wires an optional restart button to the playback controller. When the button is clicked, the
 * controller moves the thumb position to zero, seeks there and resumes playback. setController
 * sets the ref marker and the click handler and makes the button visible. clear drops the
 * controller and the click handler but does not change visibility. The polling hooks do nothing
 * here.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Presenter for handling interface interactions with the watch from beginning button.
 */
public class WatchFromBeginningPresenter implements VideoControlPresenter {
    /**
     * Thumb position passed to setThumbPosition to mean the start of the content.
     */
    private static final int BEGINNING = 0;

    private final Optional<View> mWatchFromBeginningView;
    private final PlaybackRefMarkers mPlaybackRefMarkers;
    private PlaybackController mPlaybackController;

    /**
     * WatchFromBeginningPresenter constructor.
     *
     * @param root                the root view in which to find the watch from beginning view
     * @param playbackRefMarkers  ref markers for this presenter
     */
    public WatchFromBeginningPresenter(final View root, @Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        // The button may be missing from the layout, in which case findViewById returns null and
        // this becomes an absent Optional that every later use checks. root itself must not be
        // null.
        this(Optional.fromNullable(root.findViewById(R.id.WatchFromBeginning)),
                playbackRefMarkers);
    }

    @VisibleForTesting
    WatchFromBeginningPresenter(final Optional<View> watchFromBeginningView,
                                @Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        mWatchFromBeginningView = watchFromBeginningView;
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers);
    }

    @Override
    public void setController(@Nonnull final PlaybackController playbackController) {
        // The controller is stored before the listener is set because the listener reads this
        // field when clicked, not when it is wired up.
        mPlaybackController = Preconditions.checkNotNull(playbackController);

        if (mWatchFromBeginningView.isPresent()) {
            RefMarkerUtils.setRefMarker(mWatchFromBeginningView.get(), mPlaybackRefMarkers.getWatchFromBeginningRefMarker());
            mWatchFromBeginningView.get().setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Order matters: the thumb moves first, seekToThumbPosition then seeks to it,
                    // and play resumes from there.
                    mPlaybackController.setThumbPosition(BEGINNING);
                    mPlaybackController.seekToThumbPosition();
                    mPlaybackController.play();
                }
            }));
            mWatchFromBeginningView.get().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clear() {
        // The click listener is detached below because it reads this field, which is now null.
        mPlaybackController = null;

        if (mWatchFromBeginningView.isPresent()) {
            mWatchFromBeginningView.get().setOnClickListener(null);
        }
    }

    @Override
    public void enablePolling() {
    }

    @Override
    public void disablePolling() {
    }
}
