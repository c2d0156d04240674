/*
 * Drives a checkable subtitle button whose checked state shows whether subtitles are on, while its
 * visibility follows two separately set flags. Clicks go through one listener proxy installed at
 * construction, so clients add and remove listeners rather than replacing the click listener, and
 * key events are replayed as clicks through the same proxy.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.avod.playbackclient.listeners.OnClickListenerProxy;
import com.amazon.avod.playbackclient.views.general.CheckableViewHolder;

/**
 * Controls the state of the subtitle button. Shows or hides the button and allows a clients to listen for click events
 */
public class SubtitleTextButtonController extends CheckableViewHolder
        implements SubtitleButtonController {

    private final OnClickListenerProxy mOnClickListenerProxy;
    private boolean mIsSubtitlesEnabled;
    private boolean mIsAudioTrackEnabled;

    public SubtitleTextButtonController() {
        mOnClickListenerProxy = new OnClickListenerProxy();
        mIsSubtitlesEnabled = false;
        mIsAudioTrackEnabled = false;
        // Calls super directly because this class's own setOnClickListener throws, which keeps the
        // proxy as the view's click listener.
        super.setOnClickListener(mOnClickListenerProxy);
    }

    @Override
    public void setIsSubtitlesOn(final boolean isSubtitlesOn) {
        // Changes only the checked state; visibility depends on the two enabled flags.
        setChecked(isSubtitlesOn);
    }

    @Override
    public void addListener(final View.OnClickListener onClickListener) {
        mOnClickListenerProxy.addListener(onClickListener);
    }

    @Override
    public void removeListener(final View.OnClickListener onClickListener) {
        mOnClickListenerProxy.removeListener(onClickListener);
    }

    /** Not supported; always use the add listener proxy instead. */
    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        throw new UnsupportedOperationException(
                "Attempted to set click listener directly, go through proxy instead");
    }

    @Override
    public void setSubtitlesEnabled(final boolean isSubtitlesEnabled) {
        mIsSubtitlesEnabled = isSubtitlesEnabled;
        updateButtonVisibility();
    }

    @Override
    public void setMultiAudioTrackEnabled(final boolean isMultiAudioTrackEnabled) {
        mIsAudioTrackEnabled = isMultiAudioTrackEnabled;
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        // Hidden only when both flags are false; for example, subtitles disabled but multiple
        // audio tracks enabled still shows the button.
        if (!mIsAudioTrackEnabled && !mIsSubtitlesEnabled) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void triggerButtonEvent(final KeyEvent event) {
        // The key event's contents are unused; it becomes a click on this holder's view, sent
        // through the proxy.
        mOnClickListenerProxy.onClick(getView());
    }
}
