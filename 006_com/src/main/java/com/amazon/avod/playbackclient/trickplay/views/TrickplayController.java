package com.amazon.avod.playbackclient.trickplay.views;

import android.graphics.Point;

import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Responsible for updating the Trickplay window in terms of both visual placement and images.
 */
public class TrickplayController {

    /**
     * Receives updates from playback and updates the Trickplay window and images as the user scrubs/seeks/speeds through the video.
     */
    private final PlaybackProgressEventListener mProgressListener = new PlaybackProgressEventListener() {
        // Set by mode changes and read on every progress update. It starts false, so nothing is
        // shown until scrubbing or speeding begins.
        private boolean mShouldShowTrickplay = false;

        @Override
        public void onModeChanged(@Nonnull final Mode oldMode, @Nonnull final Mode newMode) {
            switch (newMode) {
            case SCRUBBING:
            case SPEEDING:
                DLog.dev("Trickplay will be shown for seeking or scrubbing mode");
                mShouldShowTrickplay = true;
                break;
            case NORMAL:
            case IDLE:
                DLog.dev("No longer speeding or scrubbing - hide trickplay window");
                mShouldShowTrickplay = false;
                // The window is hidden here, not on the next progress update, because
                // onProgressChanged does nothing while the flag is false.
                mWindowController.hide();
                break;
            default:
                // A new Mode constant must be added to this switch, or every change to it throws
                // IllegalArgumentException.
                Preconditions.checkArgument(false, "Unrecognized mode %s", newMode);
            }
        }

        @Override
        public void onSpeedChanged(final boolean isForwardDirection,
                                   final int speedExponent,
                                   final int playbackSpeed) {
            // Not used.
        }

        @Override
        public void onProgressChanged() {
            if (mShouldShowTrickplay) {

                // Update on-screen coordinates
                final Point rawPoint = mSeekbarTracker.getThumbScreenCoords();
                // A null point means the seek bar location is not known yet. The window keeps its
                // previous position, but the timecode update below still runs.
                if (rawPoint != null) {
                    DLog.devf("Moving the seek bar to new position: %s", rawPoint);
                    mWindowController.moveToPosition(rawPoint.x, rawPoint.y);
                }

                // Skip the update until both duration and thumb position are known.
                final int duration = mPlaybackController.getDuration();
                final int thumbPosition = mPlaybackController.getThumbPosition();
                // A negative value means the duration or thumb position is not known yet. The
                // window is neither updated nor shown until both are known.
                if (duration < 0 || thumbPosition < 0) {
                    return;
                }

                mWindowController.setVideoDuration(duration);
                mWindowController.updateTimecode(thumbPosition);
                mWindowController.show();

                // If there is a manifest for the given item, push new images.
                if (mImageUpdatesEnabled) {
                    mImageController.updateTimecode(thumbPosition);
                }
            }
        }
    };

    private final TrickplayWindowController mWindowController;
    private final TrickplayImageController mImageController;
    private final VideoControlPresenterGroup mVideoControlPresenterGroup;
    private final PlaybackTrickplayFeature.TrickplaySeekThumbHandler mSeekThumbHandler;

    /**
     * Translates the seek bar thumb position into screen coordinates for the Trickplay window.
     */
    private final TrickplaySeekBarTracker mSeekbarTracker;

    /**
     * Whether or not trickplay images will be updated.
     */
    private boolean mImageUpdatesEnabled = false;

    private PlaybackController mPlaybackController;

    private TrickplayIndex mTrickplayIndex;

    public TrickplayController(@Nonnull final VideoControlPresenterGroup videoControlPresenterGroup,
                               @Nonnull final TrickplayWindowController windowController,
                               @Nonnull final TrickplayImageController imageController,
                               @Nonnull final PlaybackController playbackController,
                               @Nonnull final TrickplaySeekBarTracker seekbarTracker,
                               @Nonnull final PlaybackTrickplayFeature.TrickplaySeekThumbHandler seekThumbHandler) {

        mVideoControlPresenterGroup = Preconditions.checkNotNull(videoControlPresenterGroup);
        mWindowController = Preconditions.checkNotNull(windowController);
        mImageController = Preconditions.checkNotNull(imageController);
        mPlaybackController = Preconditions.checkNotNull(playbackController);
        mSeekbarTracker = Preconditions.checkNotNull(seekbarTracker);
        mSeekThumbHandler = Preconditions.checkNotNull(seekThumbHandler);
    }

    /**
     * Enable this Trickplay controller. By default, it is disabled and no Trickplay updates will be displayed.
     */
    public void enable() {
        mPlaybackController.getEventDispatch().addPlaybackProgressEventListener(mProgressListener);
    }

    public void disable() {
        mPlaybackController.getEventDispatch().removePlaybackProgressEventListener(mProgressListener);
        // The window is hidden here because, once the listener is removed, it no longer receives
        // the mode change that would hide it.
        mWindowController.hide();
    }

    public void addOnShowHideListener(@Nonnull final UserControlsPresenter.OnShowHideListener listener) {
        mWindowController.addOnShowHideListener(listener);
    }

    public void removeOnShowHideListener(@Nonnull final UserControlsPresenter.OnShowHideListener listener) {
        mWindowController.removeOnShowHideListener(listener);
    }

    /**
     * Load the provided manifest, obtain the services necessary to convert newly acquired timecodes into trickplay images, and set the window up with
     * the correct image size.
     *
     * @return Whether or not the manifest was registered correctly.
     */
    public boolean registerForImageUpdates(@Nonnull final TrickplayIndex trickplayIndex) {
        this.mTrickplayIndex = Preconditions.checkNotNull(trickplayIndex);
        // If the manifest fails to initialise, nothing below runs and the method returns false.
        mImageUpdatesEnabled = mImageController.initializeManifest(mTrickplayIndex);

        if (mImageUpdatesEnabled) {
            enable();
            mWindowController.switchToFull();
            // Called directly so the window reflects the current position without waiting for the
            // next playback update. It has an effect only if the mode has already enabled showing.
            mProgressListener.onProgressChanged();
            // The handler is initialised with the index before it is handed to the presenter
            // group.
            mSeekThumbHandler.initialize(mPlaybackController, this.mTrickplayIndex);
            mVideoControlPresenterGroup.setSeekThumbHandler(mSeekThumbHandler);
        }

        return mImageUpdatesEnabled;
    }
}
