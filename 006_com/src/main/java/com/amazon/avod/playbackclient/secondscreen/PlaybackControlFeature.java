/*
 * Lets a second-screen sender stop local playback by broadcast. initialize stores the activity,
 * and prepareForPlayback records the title being played and registers a receiver for the playback
 * command action. reset unregisters that receiver and clears the title. When a broadcast names the
 * session's ASIN with the "stop" command, the activity is closed with a close result.
 */
package com.amazon.avod.playbackclient.secondscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PlaybackResult;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * PlaybackControlFeature is used for controlling events received from second screen devices.
 */
public class PlaybackControlFeature implements PlaybackFeature {
    /**
     * Each get() returns a new feature, so state such as the session ASIN is not shared between
     * activities.
     */
    @Nonnull
    public static final Provider<PlaybackControlFeature> PROVIDER = new Provider<PlaybackControlFeature>() {
        @Override
        public PlaybackControlFeature get() {
            return new PlaybackControlFeature();
        }
    };

    @Nonnull
    private Activity mActivity;
    @Nullable
    private String mSessionAsin;
    @Nonnull
    private final PlaybackRefMarkers mPlaybackRefMarkers = PlaybackRefMarkers.getLocalPlaybackRefMarkers();
    @Nonnull
    private BroadcastReceiver mPlaybackControlBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String commandName = intent.getStringExtra(IntentKey.PLAYBACK_COMMAND.getName());
            String asin = intent.getStringExtra(IntentKey.ASIN.getName());
            // Both extras must be present and non-empty, and otherwise the intent is only logged
            // and ignored.
            if (TextUtils.isEmpty(asin) || TextUtils.isEmpty(commandName)) {
                DLog.errorf("Invalid intent params: asin = [%s], playbackCommand = [%s]",
                            asin, commandName);
            } else {
                // fromName returns null for an unknown name such as "rewind", which never equals
                // STOP, so it is ignored just as PLAY, PAUSE and SEEK are here.
                PlaybackCommand playbackCommand = PlaybackCommand.fromName(commandName);

                if (asin.equals(mSessionAsin) && playbackCommand == PlaybackCommand.STOP) {
                    finishActivity();
                }
            }
        }
    };

    @VisibleForTesting
    PlaybackControlFeature() {
    }

    @Override
    public void initialize(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // Must follow initialize, because mActivity is used here.
        mSessionAsin = playbackContext.getMediaPlayerContext().getVideoSpec().getTitleId();
        mActivity.registerReceiver(mPlaybackControlBroadcastReceiver,
                                   new IntentFilter(IntentAction.PLAYBACK_COMMAND.getName()));
    }

    @Override
    public void reset() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so reset must come after prepareForPlayback and must not be called twice in
        // a row.
        mActivity.unregisterReceiver(mPlaybackControlBroadcastReceiver);
        mSessionAsin = null;
    }

    @Override
    public void destroy() {
    }

    private void finishActivity() {
        final String refMarker = mPlaybackRefMarkers.getCloseRefMarker();
        PlaybackResult.newResult(20, refMarker, mSessionAsin).applyAndFinish(mActivity);
    }
}
