/*
 * Subtitle menu that adds text size and preset radio groups and uses
 * EdAvailableLanguageViewProvider as its language picker. The subtitle enable and disable
 * callbacks, and every time the menu itself becomes visible, run toggleSubtitleControlsEnabled,
 * which passes the state to the language controller and updates the size and preset buttons.
 * setRenderingControlsAvailability shows or hides both containers.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amazon.avod.R;
import com.amazon.avod.util.ViewUtils;

public class SubtitleEdMenu extends SubtitleMenu {
    private final View mTextSizeContainer;
    private final RadioGroup mTextSizeGroup;
    private final View mPresetContainer;
    private final RadioGroup mPresetGroup;
    /**
     * Assigned in createLanguagesDropdownController rather than the constructor;
     * toggleSubtitleControlsEnabled uses it, so that method must have run first.
     */
    private SubtitleLanguageViewController mLanguagesViewController;

    public SubtitleEdMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTextSizeContainer = ViewUtils.findViewById(this, R.id.subtitle_menu_size_container, View.class);
        mTextSizeGroup = ViewUtils.findViewById(this, R.id.subtitle_size_picker_container, RadioGroup.class);
        mPresetContainer = ViewUtils.findViewById(this, R.id.subtitle_menu_preset_container, View.class);
        mPresetGroup = ViewUtils.findViewById(this, R.id.subtitle_preset_container, RadioGroup.class);
    }

    @Override
    public void setRenderingControlsAvailability(final boolean isTextEdSupported) {
        super.setRenderingControlsAvailability(isTextEdSupported);

        // Both containers follow the same flag, so they are always shown or hidden together.
        ViewUtils.setViewVisibility(mTextSizeContainer, isTextEdSupported);
        ViewUtils.setViewVisibility(mPresetContainer, isTextEdSupported);
    }

    @Override
    public void onSubtitlesEnabled() {
        toggleSubtitleControlsEnabled(true);
    }
    
    @Override
    public void onSubtitlesDisabled() {
        toggleSubtitleControlsEnabled(false);
    }
    
    /*
     * Refreshes the enabled state of the subtitle controls whenever this menu becomes visible.
     */
    @Override
    public void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == View.VISIBLE) {
            // isEnabled is this view's own enabled flag, so reopening the menu reapplies the state
            // it currently has.
            toggleSubtitleControlsEnabled(isEnabled());
        }
    }

    @Override
    protected SubtitleLanguageViewController createLanguagesDropdownController(final Context context) {
        mLanguagesViewController = new EdAvailableLanguageViewProvider(context, this);
        return mLanguagesViewController;
    }

    private void toggleSubtitleControlsEnabled(final boolean setEnable) {
        // Either FULL_OPACITY (255) or HALF_OPACITY (127); it is applied only to the preset button
        // backgrounds.
        final int alpha = setEnable ? SubtitleEdMenu.FULL_OPACITY : SubtitleEdMenu.HALF_OPACITY;
        
        if (setEnable) {
            mLanguagesViewController.onSubtitlesEnabled();
        } else {
            mLanguagesViewController.onSubtitlesDisabled();
        }
        
        for (int i = 0; i < mTextSizeGroup.getChildCount(); i++) {
            // Every child of both groups is cast to RadioButton, so the layouts must hold only
            // radio buttons.
            final RadioButton rb = (RadioButton)mTextSizeGroup.getChildAt(i);
            rb.setFocusable(setEnable);
            rb.setEnabled(setEnable);
        }
        // Preset buttons keep their enabled flag; they only lose focusability and fade their
        // background.
        for (int i = 0; i < mPresetGroup.getChildCount(); i++) {
            final RadioButton rb = (RadioButton)mPresetGroup.getChildAt(i);
            rb.setFocusable(setEnable);
            rb.getBackground().setAlpha(alpha);
        }
    }

    /** 
     * The value to use for full opacity. Value of {@value} maps to 100% opacity. 
     */
    public static final int FULL_OPACITY = 255;
    
    /** 
     * The value to use for half opacity. Value of {@value} maps to 50% opacity.
     */
    public static final int HALF_OPACITY = 127;
}
