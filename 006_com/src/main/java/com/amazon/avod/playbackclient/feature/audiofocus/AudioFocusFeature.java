/*
 * Connects playback to Android audio focus, phone calls and headset unplugs. prepareForPlayback
 * builds a focus-change listener and hands it to the shared AudioFocusManager. It also registers a
 * state-event listener that requests focus on start and resume and releases it on stop, and a
 * call-state listener that releases focus and pauses when a call rings or is answered. Headset
 * unplug and becoming-noisy events pause the controller directly. reset undoes those registrations
 * and drops the per-session state, so it expects prepareForPlayback to have run first.
 */
package com.amazon.avod.playbackclient.feature.audiofocus;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Provider;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This feature does several things to handle audio focus for playback. It listens to whether or not
 * headphones have been attached to or detached from the device, listens to playback state events,
 * and listens to whether or not the device is in a phone call.
 *
 * When a call rings or is active, audio focus is released and the playback is paused.
 *
 * Audio focus is requested when playback starts or resumes, kept while paused, and released when
 * playback stops.
 */
public class AudioFocusFeature implements PlaybackFeature, PlaybackActivityListener {

    /**
     * Application context, used only to build a new VolumeManager for each playback session.
     */
    private final Context mAppContext;
    /**
     * The provider passes this one manager to every feature it creates, so focus state and the
     * current listener are shared through it.
     */
    private final AudioFocusManager mAudioFocusManager;
    private final TelephonyManager mTelephonyManager;
    private final AccessibilityManager mAccessibilityManager;

    /**
     * Set in prepareForPlayback and nulled in reset, so it is null outside a playback session;
     * onHeadsetStatusChange checks for that before pausing.
     */
    private PlaybackController mPlaybackController;
    private PlaybackAudioPhoneStateListener mPlaybackAudioPhoneStateListener;
    private PlaybackAudioStateEventListener mPlaybackAudioStateEventListener;

    /**
     * Package-visible for tests so they can pass their own managers; FeatureProvider supplies the
     * real system services.
     */
    @VisibleForTesting
    AudioFocusFeature(@Nonnull final Context appContext,
                      @Nonnull final AudioFocusManager audioFocusManager,
                      @Nonnull final TelephonyManager telephonyManager,
                      @Nonnull final AccessibilityManager accessibilityManager) {
        mAppContext = appContext;
        mAudioFocusManager = checkNotNull(audioFocusManager, "audioFocusManager cannot be null");
        mTelephonyManager = checkNotNull(telephonyManager, "telephonyManager cannot be null");
        mAccessibilityManager = checkNotNull(accessibilityManager,
                                             "accessibilityManager cannot be null");
    }

    @Override
    public void initialize(final Activity activity) { }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // Kept so headset unplugs can pause playback and so reset can unregister the state
        // listener from the same event dispatch.
        mPlaybackController = playbackContext.getPlaybackController();

        // Accessibility is read once here, so toggling it during a session has no effect on
        // ducking until the next prepareForPlayback.
        final OnAudioFocusChangeListener audioFocusChangedListener =
                new PlaybackAudioFocusChangeListener(mPlaybackController,
                                                     new VolumeManager(mAppContext),
                                                     mAccessibilityManager.isEnabled());
        // Setting the listener abandons any focus held with the previous listener and immediately
        // requests focus again with the new one, so focus is requested here even before playback
        // starts.
        mAudioFocusManager.setAudioFocusListener(audioFocusChangedListener);

        mPlaybackAudioStateEventListener = new PlaybackAudioStateEventListener(mAudioFocusManager);
        mPlaybackController
                .getEventDispatch()
                .addPlaybackStateEventListener(mPlaybackAudioStateEventListener);

        mPlaybackAudioPhoneStateListener =
                new PlaybackAudioPhoneStateListener(mAudioFocusManager, mPlaybackController);
        // LISTEN_CALL_STATE makes the telephony service deliver onCallStateChanged to this
        // listener until it is re-registered with LISTEN_NONE.
        mTelephonyManager.listen(mPlaybackAudioPhoneStateListener,
                                 PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void reset() {
        // Listeners are detached before clear, so no later start, resume or call event reaches the
        // manager after its focus has been abandoned and its listener dropped.
        mPlaybackController
                .getEventDispatch()
                .removePlaybackStateEventListener(mPlaybackAudioStateEventListener);

        mTelephonyManager.listen(mPlaybackAudioPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Abandons focus and forgets the listener, so a later getAudioFocus call passes no
        // listener.
        mAudioFocusManager.clear();

        // With the controller nulled, a headset event arriving after teardown only logs instead of
        // pausing.
        mPlaybackController = null;
        mPlaybackAudioPhoneStateListener = null;
        mPlaybackAudioStateEventListener = null;
    }

    @Override
    public void destroy() { }

    /**
     * Each input hook returns false, so this feature never consumes back, touch, key or menu
     * events.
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
    public boolean onTouchEvent(final MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        return false;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo initialNetworkInfo,
                                             final DetailedNetworkInfo newNetworkInfo) { }

    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType,
                                    final boolean isPlugged) { }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType,
                                   final boolean isPlugged) {
        // Headset events pass their plug state through, while BecomingNoisy is always treated as
        // unplugged; other plug types are ignored.
        if (PlugStatusChangedFeature.PlugType.Headset.equals(plugType)) {
            onHeadsetStatusChange(isPlugged);
        } else if (PlugStatusChangedFeature.PlugType.BecomingNoisy.equals(plugType)) {
            // when BECOME_NOISY is broadcasted we know that headphones were unplugged - so pause
            onHeadsetStatusChange(false);
        }
    }

    private void onHeadsetStatusChange(final boolean isHeadsetPluggedIn) {
        DLog.logf("Headset has been %s.", isHeadsetPluggedIn ? "plugged in" : "unplugged");
        // Plugging headphones in only logs; playback is never resumed here.
        if (!isHeadsetPluggedIn) {
            if (mPlaybackController == null) {
                DLog.log("Video view has already been torn down, no need to pause.");
            } else {
                DLog.log("Pausing playback because headphones were unplugged while playing.");
                mPlaybackController.pause();
            }
        }
    }

    /**
     * Handles state changes in playback.
     */
    @VisibleForTesting
    static class PlaybackAudioStateEventListener extends BasePlaybackStateEventListener {

        private final AudioFocusManager mManageAudioFocus;

        /**
         * Holds only the focus manager; the feature creates one per session and removes it from
         * the event dispatch in reset.
         */
        public PlaybackAudioStateEventListener(@Nonnull final AudioFocusManager manageAudioFocus) {
            mManageAudioFocus = checkNotNull(manageAudioFocus, "ManageAudioFocus cannot be null");
        }

        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // Requests focus at every start; if it is denied, the manager logs an error but
            // playback is not stopped.
            mManageAudioFocus.getAudioFocus();
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            // Resume requests focus again, regaining it if a phone call or another app took it
            // while paused.
            mManageAudioFocus.getAudioFocus();
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            // empty, audio focus is kept while paused
        }

        @Override
        public void onStop(final PlaybackEventContext playbackEventContext) {
            // Stop is the only state event that gives up focus.
            mManageAudioFocus.releaseAudioFocus();
        }
    }

    /**
     * Listens to changes in the call state of the phone so that the app can pause playback and
     * focus can be released.
     */
    @VisibleForTesting
    static class PlaybackAudioPhoneStateListener extends PhoneStateListener {
        private final AudioFocusManager mManageAudioFocus;
        private final PlaybackController mPlaybackController;

        public PlaybackAudioPhoneStateListener(final AudioFocusManager manageAudioFocus,
                                               final PlaybackController playbackController) {
            mManageAudioFocus = checkNotNull(manageAudioFocus, "ManageAudioFocus cannot be null");
            mPlaybackController = checkNotNull(playbackController,
                                               "PlaybackController cannot be null");
        }

        @Override
        public void onCallStateChanged(final int state,
                                       final String incomingNumber) {
            // CALL_STATE_IDLE is ignored, so playback stays paused after the call ends.
            if (state == TelephonyManager.CALL_STATE_RINGING ||
                    state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Focus is abandoned before pausing.
                mManageAudioFocus.releaseAudioFocus();
                if (mPlaybackController != null) {
                    mPlaybackController.pause();
                }
            }
        }
    }

    /**
     * Handles audio focus related events that happen during playback.
     */
    @VisibleForTesting
    static class PlaybackAudioFocusChangeListener implements OnAudioFocusChangeListener {

        private final PlaybackController mPlaybackController;
        private final VolumeManager mVolumeManager;
        private final AudioFocusConfig mAudioFocusConfig;
        private final boolean mAccessibilityEnabled;

        /**
         * Volume saved just before ducking and restored on the next focus gain; meaningful only
         * while mVolumeLowered is true.
         */
        private int mPreTransientLossVolume;
        /**
         * Guards against a second duck event overwriting the saved volume with the already lowered
         * one.
         */
        private boolean mVolumeLowered = false;
        /**
         * Marks that this listener, not the user, paused playback, so only such pauses are resumed
         * on focus gain.
         */
        private boolean mPlaybackPaused = false;

        @VisibleForTesting
        PlaybackAudioFocusChangeListener(@Nonnull final PlaybackController playbackController,
                                         @Nonnull final VolumeManager volumeManager,
                                         @Nonnull final AudioFocusConfig audioFocusConfig,
                                         final boolean accessibilityEnabled) {
            mPlaybackController = checkNotNull(playbackController,
                                               "PlaybackController cannot be null");
            mVolumeManager = checkNotNull(volumeManager, "VolumeManager cannot be null");
            mAudioFocusConfig = checkNotNull(audioFocusConfig, "AudioFocusConfig cannot be null");
            // Fixed for the life of this listener.
            mAccessibilityEnabled = accessibilityEnabled;
            DLog.logf("Initialized with accessibility [%b]", mAccessibilityEnabled);
        }

        public PlaybackAudioFocusChangeListener(@Nonnull final PlaybackController playbackController,
                                                @Nonnull final VolumeManager volumeManager,
                                                final boolean accessibilityEnabled) {
            this(playbackController,
                 volumeManager,
                 AudioFocusConfig.getInstance(),
                 accessibilityEnabled
            );
        }

        @Override
        public void onAudioFocusChange(final int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking is skipped when accessibility is enabled. Example: maximum 15 with
                    // the 0.20 default gives 3.0, cast to 3; from volume 10 it drops to 3, while
                    // from volume 2 the min keeps 2. With maximum 7, 7 × 0.20 = 1.4 truncates to
                    // 1.
                    if (!mAccessibilityEnabled && !mVolumeLowered) {
                        mPreTransientLossVolume = mVolumeManager.getCurrentVolume();

                        final int duckingVolume = (int) (mVolumeManager.getMaximumVolume()
                                * mAudioFocusConfig.getDuckingVolumePercentage());

                        // Taking the minimum means ducking never raises a volume already below the
                        // duck level.
                        mVolumeManager.setVolume(Math.min(duckingVolume, mPreTransientLossVolume));
                        mVolumeLowered = true;
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient and permanent loss are handled the same way: playback pauses and is
                // flagged so a later gain can resume it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    mPlaybackController.pause();
                    mPlaybackPaused = true;
                    break;
                // On gain the saved volume is restored before playback resumes, and each flag is
                // cleared so a repeated gain does nothing.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mVolumeLowered && !mAccessibilityEnabled) {
                        mVolumeManager.setVolume(mPreTransientLossVolume);
                        mVolumeLowered = false;
                    }
                    if (mPlaybackPaused) {
                        mPlaybackController.play();
                        mPlaybackPaused = false;
                    }
                    break;
                // Any other focus change value is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Provides instances of AudioFocusFeature
     */
    public static class FeatureProvider implements Provider<AudioFocusFeature> {

        /**
         * Held to look up system services each time a feature is built.
         */
        private final Context mAppContext;
        private final AudioFocusManager mAudioFocusManager;

        public FeatureProvider(@Nonnull final Context appContext,
                               @Nonnull final AudioFocusManager audioFocusManager) {
            mAppContext = appContext;
            mAudioFocusManager = checkNotNull(audioFocusManager,
                                              "audioFocusManager cannot be null");
        }

        @Override
        public AudioFocusFeature get() {
            // Telephony and accessibility services are looked up on each get call, so every
            // feature gets fresh handles while sharing the one focus manager.
            final TelephonyManager telephonyManager = (TelephonyManager) mAppContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final AccessibilityManager accessibilityManager = (AccessibilityManager) mAppContext
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            return new AudioFocusFeature(mAppContext,
                                         mAudioFocusManager,
                                         telephonyManager,
                                         accessibilityManager);
        }
    }
}
