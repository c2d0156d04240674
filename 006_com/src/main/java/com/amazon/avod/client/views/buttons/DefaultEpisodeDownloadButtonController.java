/*
 * Drives one ImageButton from a download state. initialize must run first to store the button;
 * each later update swaps the background drawable only when the state differs from the last one
 * applied, and sets or clears the click listener. Clickability and focus follow whether a listener
 * is given, so an update without one leaves a button that ignores taps and focus.
 */
package com.amazon.avod.client.views.buttons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class encapsulates the logic of showing one/many of Download, Delete or 
 * Downloading buttons.
 */
public class DefaultEpisodeDownloadButtonController implements EpisodeDownloadButtonContoller {
    /**
     * The {@link ImageButton} that's controlled by this controller.
     */
    protected ImageButton mButton;    
        
    @Override
    public final void initialize(@Nonnull final ImageButton button) {
        this.mButton = Preconditions.checkNotNull(button, "ImageButton");
    }
    
    @Override
    public final void update(@Nonnull final DownloadButtonState downloadButtonState, 
            @Nonnull final Optional<View.OnClickListener> onClickListener) {
        Preconditions.checkNotNull(downloadButtonState, "DownloadButtonState");
        Preconditions.checkNotNull(onClickListener, "OnClickListener");

        setVisualStateIfNecessary(downloadButtonState);
        
        // An absent listener clears any earlier one, so an action from a previous state cannot
        // fire.
        mButton.setOnClickListener(onClickListener.isPresent() ? onClickListener.get() : null);
        final boolean isActionable = onClickListener.isPresent();
        mButton.setClickable(isActionable);
        mButton.setFocusable(isActionable);
    }
    
    private DownloadButtonState mCurrentDownloadButtonState;
    
    private void setVisualStateIfNecessary(@Nonnull final DownloadButtonState newDownloadButtonState) {
        // States are compared by reference; the field starts null, so the first update always
        // applies a drawable, and repeated identical states skip reloading it.
        if (this.mCurrentDownloadButtonState != newDownloadButtonState) {
            mCurrentDownloadButtonState = newDownloadButtonState;
            setVisualState(newDownloadButtonState);
        }
    }
    
    /**
     * Runs only on a state change, so an override is not called for repeated identical states.
     */
    protected void setVisualState(@Nonnull final DownloadButtonState downloadButtonState) { 
        final int drawableID = downloadButtonState.getDrawableID();
        final Drawable dl_button_bg = mButton.getResources().getDrawable(drawableID);
        mButton.setBackgroundDrawable(dl_button_bg);
    }
}
