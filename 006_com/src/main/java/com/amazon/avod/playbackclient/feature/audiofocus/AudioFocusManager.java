package com.amazon.avod.playbackclient.feature.audiofocus;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Manages the playback audio focus state.
 */
public class AudioFocusManager {

    private final AudioManager mAudioManager;
    /**
     * Null until setAudioFocusListener and again after clear(); requests and releases use whatever
     * is held at call time.
     */
    private OnAudioFocusChangeListener mFocusListener;

    public AudioFocusManager(final Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests audio focus on the music stream for playback. Logs an error if the request is not
     * granted.
     */
    public void getAudioFocus() {
        final int result = mAudioManager
                .requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
                                   AudioManager.AUDIOFOCUS_GAIN);
        // A denial is only logged; playback goes on without focus and nothing retries here.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            DLog.error("Failed to obtain audio focus");
        }
    }

    /**
     * Releases audio focus.
     */
    public void releaseAudioFocus() {
        mAudioManager.abandonAudioFocus(mFocusListener);
    }

    /**
     * Sets the audio focus change listener. Focus held with the previous listener is released,
     * and focus is then requested again with the new listener.
     * @param listener Listener that receives focus-change callbacks.
     */
    public void setAudioFocusListener(@Nonnull final OnAudioFocusChangeListener listener) {
        Preconditions.checkNotNull(listener, "OnAudioFocusChangeListener cannot be null");
        // Release must come before the swap, because abandoning focus matches the listener the
        // request used; swapping first would leave the old request held.
        releaseAudioFocus();
        mFocusListener = listener;
        // Focus is requested as soon as the listener is set, before any playback start event.
        getAudioFocus();
    }

    /**
     * Releases audio focus and clears the listener.
     */
    public void clear() {
        releaseAudioFocus();
        mFocusListener = null;
    }
}
