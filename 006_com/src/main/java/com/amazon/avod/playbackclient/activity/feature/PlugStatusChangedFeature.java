package com.amazon.avod.playbackclient.activity.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Watches the headset and HDMI plugs and the "audio becoming noisy" broadcast, and tells its
 * listener about them. The plug broadcasts are sticky: the status found when the receiver is
 * registered is reported through
 * {@link PlugStatusBroadcastListener#onInitialStatusReceived(PlugType, boolean)}, and later changes
 * through {@link PlugStatusBroadcastListener#onStatusChange(PlugType, boolean)}.
 */
public class PlugStatusChangedFeature {
    /**
     * Sent by the system when an HDMI cable is plugged or unplugged, with a boolean "state" extra.
     */
    private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    private static final String EXTRA_STATE = "state";

    /**
     * The kinds of plug reported.
     */
    public enum PlugType {
        /**
         * A wired headset.
         */
        Headset,
        /**
         * The audio output is about to become noisy (for example, a headset was removed).
         */
        BecomingNoisy,
        /**
         * An HDMI cable.
         */
        Hdmi
    }

    /**
     * Listener for plug status changes.
     */
    public interface PlugStatusBroadcastListener {
        /**
         * Called with the status found when the receiver was registered.
         */
        void onInitialStatusReceived(PlugType type, boolean isPluggedIn);

        /**
         * Called when the status changes.
         */
        void onStatusChange(PlugType type, boolean isPluggedIn);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final PlugType plugType;
            final boolean isPluggedIn;
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                plugType = PlugType.Headset;
                isPluggedIn = intent.getIntExtra(EXTRA_STATE, 0) == 1;
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                plugType = PlugType.BecomingNoisy;
                isPluggedIn = false;
            } else if (ACTION_HDMI_PLUGGED.equals(action)) {
                plugType = PlugType.Hdmi;
                isPluggedIn = intent.getBooleanExtra(EXTRA_STATE, false);
            } else {
                DLog.warnf("Ignoring unexpected plug broadcast %s", action);
                return;
            }

            final PlugStatusBroadcastListener listener = mListener;
            if (listener == null) {
                DLog.devf("No listener for plug status %s (plugged in: %s)", plugType, isPluggedIn);
                return;
            }
            if (isInitialStickyBroadcast()) {
                listener.onInitialStatusReceived(plugType, isPluggedIn);
            } else {
                listener.onStatusChange(plugType, isPluggedIn);
            }
        }
    };

    private PlugStatusBroadcastListener mListener;
    private boolean mIsRegistered = false;

    /**
     * Sets the listener of the plug status; null stops the reports.
     */
    public void setListener(@Nullable final PlugStatusBroadcastListener listener) {
        mListener = listener;
    }

    /**
     * Starts watching the plugs. Does nothing if already watching.
     *
     * @param context The context to register the receiver with.
     */
    public void registerHeadsetReceiver(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        if (mIsRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(ACTION_HDMI_PLUGGED);
        context.registerReceiver(mReceiver, filter);
        mIsRegistered = true;
    }

    /**
     * Stops watching the plugs. Does nothing if not watching.
     *
     * @param context The context the receiver was registered with.
     */
    public void deregisterReceiver(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        if (!mIsRegistered) {
            return;
        }
        context.unregisterReceiver(mReceiver);
        mIsRegistered = false;
    }
}
