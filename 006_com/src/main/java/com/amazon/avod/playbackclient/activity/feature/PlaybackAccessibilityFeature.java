/*
 * Drives spoken feedback during playback. It announces seek positions and the showing or hiding of
 * the user controls, and it sets the activity's spoken description to the title plus directions.
 * When the screen is touched while explore by touch is on and the controls are hidden, it pauses
 * playback. initialize must run first to capture the activity and set up the accessibility
 * delegate; prepareForPlayback then creates three listeners, two on the user controls presenter
 * and one on the controller's event dispatch, and reset detaches them. Every input callback
 * returns false.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.playback.DurationUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Adds accessibility elements to playback: spoken announcements and descriptions for the
 * user controls and seeking, and pausing on touch while exploring by touch.
 */
public class PlaybackAccessibilityFeature implements PlaybackFeature, PlaybackActivityListener {

    /**
     * Each get() builds a fresh feature with its own delegate and listener fields, so features
     * created from this provider share no state.
     */
    public static final Provider<PlaybackAccessibilityFeature> PROVIDER =
            new Provider<PlaybackAccessibilityFeature>() {

        @Override
        public PlaybackAccessibilityFeature get() {
            return new PlaybackAccessibilityFeature();
        }
    };

    /**
     * Final and set only by a constructor. The public constructor makes a real delegate, and the
     * package-private one lets tests pass their own.
     */
    private final AccessibilityManagerDelegate mAccessibilityManagerDelegate;

    /**
     * Set by initialize and used by prepareForPlayback to build the listeners, so
     * prepareForPlayback must not run before initialize.
     */
    private Activity mActivity;

    private UserControlsPresenter mUserControlsPresenter;

    /**
     * The three listener fields hold only the latest set created by prepareForPlayback, and reset
     * removes exactly these. prepareForPlayback and reset therefore need to alternate for no
     * listener to stay attached.
     */
    private UserControlsPresenter.OnShowHideListener mUserControlsTalkbackListener;

    private PlaybackController mPlaybackController;

    private PlaybackStateEventListener mSeekTalkbackListener;

    private UserControlsDescriptionListener mUserControlsDescriptionListener;

    public PlaybackAccessibilityFeature() {
        this(new AccessibilityManagerDelegate());
    }

    @VisibleForTesting
    PlaybackAccessibilityFeature(final AccessibilityManagerDelegate accessibilityManagerDelegate) {
        mAccessibilityManagerDelegate = accessibilityManagerDelegate;
    }

    @Override
    public void initialize(final Activity activity) {
        mActivity = Preconditions.checkNotNull(activity);
        // The delegate reads the system accessibility service from this activity. Until this runs,
        // its isEnabled and sendAccessibilityEvent have no manager to call.
        mAccessibilityManagerDelegate.initialize(activity);
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        mPlaybackController = playbackContext.getPlaybackController();
        mUserControlsPresenter = playbackContext.getPlaybackPresenters().getUserControlsPresenter();
        mUserControlsTalkbackListener = new UserControlsTalkbackListener(mActivity, mAccessibilityManagerDelegate, playbackContext.getUserControlsView());
        mUserControlsPresenter.addOnShowHideListener(mUserControlsTalkbackListener);
        mSeekTalkbackListener = new SeekTalkbackListener(mActivity, mAccessibilityManagerDelegate);
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mSeekTalkbackListener);
        // Building the description listener sets the activity's initial spoken description right
        // away, before the controls are ever shown or hidden.
        mUserControlsDescriptionListener = new UserControlsDescriptionListener(mActivity, playbackContext.getMediaPlayerContext(), mAccessibilityManagerDelegate);
        mUserControlsPresenter.addOnShowHideListener(mUserControlsDescriptionListener);
    }

    @Override
    public void reset() {
        // Calling reset before prepareForPlayback would dereference the still-null presenter and
        // controller fields.
        mUserControlsPresenter.removeOnShowHideListener(mUserControlsTalkbackListener);
        mUserControlsPresenter.removeOnShowHideListener(mUserControlsDescriptionListener);
        mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mSeekTalkbackListener);
    }

    @Override
    public void destroy() {
        // Do nothing
    }

    /**
     * Of the input callbacks, only onTouchEvent acts; back, options menu, touch dispatch and key
     * events are all answered with false.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Example: with explore by touch on and the controls hidden, a touch pauses playback. If
        // explore by touch is off, the && stops before the presenter or controller is read, so no
        // null field is touched even before prepareForPlayback.
        if (mAccessibilityManagerDelegate.isExploreWithTouchEnabled() && !mUserControlsPresenter.isShowing()) {
            mPlaybackController.pause();
        }

        return false;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo oldNetworkInfo, final DetailedNetworkInfo newNetworkInfo) {
        // Do nothing
    }

    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType, final boolean isPlugged) {
        // Do nothing
    }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean isPlugged) {
        // Do nothing
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    /**
     * Wraps the system AccessibilityManager so tests can replace it. It caches the
     * explore-by-touch flag but asks the manager for isEnabled on every call.
     */
    @VisibleForTesting
    static class AccessibilityManagerDelegate {

        private AccessibilityManager mAccessibilityManager;

        private boolean mIsExploreWithTouchEnabled;

        public void initialize(final Context context) {
            // The touch exploration state is read once here instead of on every touch event.
            mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Because this flag is cached, turning explore by touch on or off during playback is
            // not seen until initialize runs again. isEnabled, in contrast, reflects the manager's
            // current state.
            mIsExploreWithTouchEnabled = AccessibilityManagerCompat.isTouchExplorationEnabled(mAccessibilityManager);
        }

        public boolean isEnabled() {
            return mAccessibilityManager.isEnabled();
        }

        public boolean isExploreWithTouchEnabled() {
            return mIsExploreWithTouchEnabled;
        }

        public void sendAccessibilityEvent(final AccessibilityEvent event) {
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Announces the playhead position once a seek finishes, using a format string and a
     * StringBuilder that are kept for the listener's lifetime.
     */
    private static class SeekTalkbackListener extends BasePlaybackStateEventListener {

        private final Activity mActivity;

        private final AccessibilityManagerDelegate mAccessibilityManager;

        private final String mSeekTimeFormat;

        private final StringBuilder mSeekTimeBuilder;

        public SeekTalkbackListener(@Nonnull final Activity activity, @Nonnull final AccessibilityManagerDelegate accessibilityManager) {
            mActivity = activity;
            mAccessibilityManager = accessibilityManager;
            mSeekTimeFormat = activity.getString(R.string.description_seek_time_format);
            mSeekTimeBuilder = new StringBuilder();
        }

        @Override
        public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
            if (mAccessibilityManager.isEnabled()) {
                final long position = playbackEventContext.getPlayHeadPositionInMillis();
                // The position arrives in milliseconds and is turned into text through the
                // localized seek-time format loaded in the constructor.
                final String formattedPosition = DurationUtils.format(position, mSeekTimeFormat, mSeekTimeBuilder, true);
                final AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(mActivity, AccessibilityUtils.TYPE_ANNOUNCEMENT, formattedPosition);
                mAccessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    /**
     * Announces when the controls appear or disappear and, on showing, moves focus to the
     * play/pause button.
     */
    private static class UserControlsTalkbackListener implements UserControlsPresenter.OnShowHideListener {

        private final Activity mActivity;

        private final AccessibilityManagerDelegate mAccessibilityManager;

        private final ViewGroup mUserControlsView;

        public UserControlsTalkbackListener(
                final @Nonnull Activity activity,
                final @Nonnull AccessibilityManagerDelegate accessibilityManager,
                final @Nonnull ViewGroup userControlsView) {
            mActivity = Preconditions.checkNotNull(activity);
            mAccessibilityManager = Preconditions.checkNotNull(accessibilityManager);
            mUserControlsView = Preconditions.checkNotNull(userControlsView);
        }

        @Override
        public void onShow() {
            if (mAccessibilityManager.isEnabled()) {
                final AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(mActivity, AccessibilityUtils.TYPE_ANNOUNCEMENT,
                        R.string.description_showing_player_controls);
                mAccessibilityManager.sendAccessibilityEvent(event);
                // The button is looked up inside the controls view on each show. When the view has
                // no such child, the announcement still goes out but focus is left where it was.
                final View playPauseButton = mUserControlsView.findViewById(R.id.VideoPlayPause);
                if (playPauseButton != null) {
                    // The button is labelled with the play description, then given input focus and
                    // a request for accessibility focus, so the screen reader can land on it.
                    AccessibilityUtils.setDescription(playPauseButton, R.string.description_play);
                    playPauseButton.requestFocus();
                    AccessibilityUtils.requestAccessibilityFocusIfPossible(playPauseButton);
                }
            }
        }

        @Override
        public void onHide() {
            if (mAccessibilityManager.isEnabled()) {
                final AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(mActivity, AccessibilityUtils.TYPE_ANNOUNCEMENT,
                        R.string.description_hiding_player_controls);
                mAccessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    /**
     * Keeps the activity's spoken description in step with the controls: the title alone while
     * they are shown, and the title plus double-tap directions when they hide and explore by touch
     * is on.
     */
    private static class UserControlsDescriptionListener implements UserControlsPresenter.OnShowHideListener {

        private final Activity mActivity;

        private final MediaPlayerContext mMediaPlayerContext;

        private final AccessibilityManagerDelegate mAccessibilityManager;

        private final String mTitleDescription;

        private final String mDirectionsDescription;

        public UserControlsDescriptionListener(
                @Nonnull final Activity activity,
                @Nonnull final MediaPlayerContext mediaPlayerContext,
                @Nonnull final AccessibilityManagerDelegate accessibilityManager) {
            mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
            mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext, "MediaPlayerContext cannot be null");
            mAccessibilityManager = Preconditions.checkNotNull(accessibilityManager, "Accessibility Manager cannot be null");

            // Both strings are resolved once, so the title read out is the one the media player
            // context held when this listener was built in prepareForPlayback.
            mTitleDescription = mActivity.getString(R.string.description_playback_activity, mMediaPlayerContext.getTitle());
            mDirectionsDescription = mActivity.getString(R.string.description_double_tap_for_playback_controls);

            // Called from the constructor so the description exists before the controls are first
            // shown or hidden.
            setInitialReadoutString();
        }

        @Override
        public void onShow() {
            if (mAccessibilityManager.isEnabled()) {
                AccessibilityUtils.setDescription(mActivity, mTitleDescription);
            }
        }

        @Override
        public void onHide() {
            // Example: with accessibility on but explore by touch off, hiding changes nothing. The
            // title-only description set by onShow or by setInitialReadoutString stays.
            if (mAccessibilityManager.isEnabled() && mAccessibilityManager.isExploreWithTouchEnabled()) {
                AccessibilityUtils.setDescription(mActivity, mTitleDescription, mDirectionsDescription);
            }
        }

        /**
         * Sets the activity description read on entry: the title, plus the directions when
         * explore by touch is enabled.
         */
        private void setInitialReadoutString() {
            if (mAccessibilityManager.isEnabled()) {
                if (mAccessibilityManager.isExploreWithTouchEnabled()) {
                    AccessibilityUtils.setDescription(mActivity, mTitleDescription, mDirectionsDescription);
                } else {
                    AccessibilityUtils.setDescription(mActivity, mTitleDescription);
                }
            }
        }
    }
}
