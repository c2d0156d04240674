package com.amazon.avod.playbackclient.views.subtitle;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.avod.listeners.ListenerProxy;
import com.amazon.avod.playbackclient.views.general.ViewHolder;

/**
 * Controller for the subtitle button.
 */
public interface SubtitleButtonController extends ViewHolder, ListenerProxy<View.OnClickListener> {

    /**
     * Set button selected if subtitle is on
     * 
     * @param isOn Whether subtitles are on
     */
    void setIsSubtitlesOn(boolean isOn);

    /**
     * Set whether subtitles are enabled for the button
     * 
     * @param isEnabled Whether or not subtitles are enabled
     */
    void setSubtitlesEnabled(final boolean isEnabled);

    /**
     * Set whether multiple audio tracks are enabled for the button
     * 
     * @param isEnabled Whether or not multiple audio tracks are enabled
     */
    void setMultiAudioTrackEnabled(final boolean isEnabled);

    /**
     * Execute onClick behavior
     */
    void triggerButtonEvent(KeyEvent event);
}
