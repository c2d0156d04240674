/*
 * Fills the primary and secondary title views from the player context and hides any view whose
 * text is empty. Either view may be null, and a null view is skipped on every call.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Simple helper class that handles presentation details for the video title text fields.
 *
 */
public class VideoTitleViewPresenter {
    private final TextView mTitleView;
    private final TextView mSecondaryTitleView;

    public VideoTitleViewPresenter(@Nullable final TextView titleView, @Nullable final TextView secondaryTitleView) {
        mTitleView = titleView;
        mSecondaryTitleView = secondaryTitleView;
    }

    public void setMediaPlayerContext(@Nonnull final MediaPlayerContext mediaPlayerContext) {
        // A null context throws NullPointerException before either view is touched.
        Preconditions.checkNotNull(mediaPlayerContext);

        setText(mediaPlayerContext.getTitle(), mediaPlayerContext.getSecondaryTitle());
    }

    protected void setText(final String primaryText, final String secondaryText) {
        nullSafeSetText(mTitleView, primaryText);
        nullSafeSetText(mSecondaryTitleView, secondaryText);
    }

    public void clear() {
        nullSafeSetText(mTitleView, "");
        nullSafeSetText(mSecondaryTitleView, "");
    }

    private void nullSafeSetText(final TextView textView, final String text) {
        if (textView != null) {
            textView.setText(text);
            // A null or empty text sets the view to GONE, so clear both blanks and hides each
            // view.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
