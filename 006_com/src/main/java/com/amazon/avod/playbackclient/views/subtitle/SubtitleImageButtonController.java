package com.amazon.avod.playbackclient.views.subtitle;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.avod.playbackclient.listeners.OnClickListenerProxy;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;

/**
 * Controller for the subtitle button, which is a image button.
 * It is visible if either subtitles or any other audio tracks are available.
 */
public class SubtitleImageButtonController extends SettableViewHolder implements SubtitleButtonController {

    /**
     * Every click listener goes through this proxy. setOnClickListener throws to keep it
     * installed.
     */
    private final OnClickListenerProxy mOnClickListenerProxy = new OnClickListenerProxy();

    // These booleans are used in conjunction to determine if the image button is visible.
    private boolean mIsSubtitlesEnabled = false;
    private boolean mIsAudioTrackEnabled = false;

    public SubtitleImageButtonController() {
        // Calls super because this class's own override throws.
        super.setOnClickListener(mOnClickListenerProxy);
    }

    /**
     * Marks the button as selected when subtitles are on.
     */
    @Override
    public void setIsSubtitlesOn(final boolean isOn) {
        setSelected(isOn);
    }

    @Override
    public void addListener(final View.OnClickListener listener) {
       mOnClickListenerProxy.addListener(listener);
    }

    @Override
    public void removeListener(final View.OnClickListener listener) {
        mOnClickListenerProxy.removeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException("Attempted to set click listener directly, go through proxy instead");
    }

    @Override
    public void setSubtitlesEnabled(final boolean isEnabled) {
        mIsSubtitlesEnabled = isEnabled;
        updateButtonVisibility();
    }

    @Override
    public void setMultiAudioTrackEnabled(final boolean isEnabled) {
        mIsAudioTrackEnabled = isEnabled;
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        // Hidden only when both subtitles and extra audio tracks are unavailable.
        if (!mIsAudioTrackEnabled && !mIsSubtitlesEnabled) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void triggerButtonEvent(KeyEvent e) {
        // The key event is ignored. Listeners receive the held view, as for a normal click.
        mOnClickListenerProxy.onClick(getView());
    }
}
