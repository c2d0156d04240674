package com.amazon.avod.media.framework.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;

/**
 * Responsible for managing Volume operations. Also fires events to {@link VolumeChangeListener} when
 * the volume is changed.
 * <p>
 * This class should used with responsibility, since {@link #startListening(VolumeChangeListener)}
 * and {@link #stopListening()} must be invoked in sequence.
 */
public class VolumeManager {
    @VisibleForTesting
    final BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DLog.enter(intent == null ? null : intent.getAction());
            onVolumeChanged();
        }
    };

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * All reads and writes use the music stream, so current, maximum and set values share one
     * scale.
     */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int SET_VOLUME_FLAGS = 0;

    private final Context mContext;
    private final AudioManager mAudioManager;

    private final Object mVolumeMutex = new Object();

    private VolumeChangeListener mVolumeChangeListener;
    private boolean mInitialized;
    private int mLastVolume;

    /**
     * Generate an instance of the {@link VolumeManager}.
     * @param context The context for the current application.
     * @param audioManager The {@link AudioManager} instance.
     */
    public VolumeManager(final Context context, final AudioManager audioManager) {
        mContext = context;
        mAudioManager = audioManager;
    }

    /**
     * Generate an instance of the {@link VolumeManager}.
     * @param context The context for the current application.
     */
    @Inject
    public VolumeManager(final Context context) {
        this(context, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Start listening for events regarding the volume changes and fires them to the
     * given {@link VolumeChangeListener}.
     * @param changeListener The volume change listener.
     */
    public void startListening(final VolumeChangeListener changeListener) {
        synchronized (mVolumeMutex) {
            // Repeated calls while listening are ignored and keep the first listener.
            if (!mInitialized) {
                mVolumeChangeListener = changeListener;
                // Captured before registering, so the first event reports the change from the
                // volume at registration.
                mLastVolume = getCurrentVolume();

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(VOLUME_CHANGED_ACTION);
                // Ringer mode changes also trigger onVolumeChanged, so the listener can be called
                // with equal old and new values.
                intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
                mContext.registerReceiver(mVolumeChangedReceiver, intentFilter);

                mInitialized = true;
            }
        }
    }

    /**
     * Stop listening to the volume change events.
     */
    public void stopListening() {
        synchronized (mVolumeMutex) {
            mInitialized = false;
            // Needs a matching startListening(). Unregistering a receiver that is not registered
            // makes unregisterReceiver throw IllegalArgumentException.
            mContext.unregisterReceiver(mVolumeChangedReceiver);
            mVolumeChangeListener = null;
        }
    }

    /**
     * Sets the volume for the music stream.
     * @param volume The volume to set. Must be within the closed interval
     *               (zero, {@link #getMaximumVolume()}).
     */
    public void setVolume(final int volume) {
        // With flags 0 the level changes without showing the system UI. This call does not take
        // mVolumeMutex.
        mAudioManager.setStreamVolume(STREAM_TYPE, volume, SET_VOLUME_FLAGS);
    }

    /**
     * Gets the current stream volume.
     * @return The volume for the music stream within the closed interval (zero,
     * {@link #getMaximumVolume()}).
     */
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    /**
     * Shows the system volume user interface.
     * <p>
     * This method re-applies the current volume to the music stream with the show-UI flag set.
     */
    public void showSystemVolumeDialog() {
        final int currentVolume = getCurrentVolume();
        // Re-applying the same level with FLAG_SHOW_UI shows the panel without changing the
        // volume.
        mAudioManager.setStreamVolume(STREAM_TYPE, currentVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns the minimum possible volume that can be set on this device.
     * @return The minimum possible volume setting on this device, currently always {@code 0}.
     */
    public int getMinimumVolume() {
        return 0;
    }

    /**
     * Returns the maximum possible volume that can be set on this device.
     * @return The maximum possible volume setting on this device.
     */
    public int getMaximumVolume() {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    private void onVolumeChanged() {
        synchronized (mVolumeMutex) {
            // After stopListening() the listener is null, so late events are dropped and
            // mLastVolume is left as is.
            if (mVolumeChangeListener != null) {
                final int currentVolume = getCurrentVolume();
                mVolumeChangeListener.onVolumeChange(mLastVolume, currentVolume);
                mLastVolume = currentVolume;
            }
        }
    }
}
