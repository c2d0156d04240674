package com.amazon.avod.playbackclient.views.subtitle;

import android.app.Activity;

import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Defines the state and behavior of a subtitle text view.
 */
public interface SubtitleTextController {

    /**
     * Initialized state of the subtitle controller. Any resources that get created during the
     * initialize method should be cleaned up when reset.
     * @param activity used to retrieve resources and inflate the full controller.
     */
    void initialize(Activity activity);

    /**
     * Presets are groups of settings encapsulated into one.
     * @param preset the preset to apply.
     */
    void applyRenderPreset(@Nonnull SubtitleRenderPreset preset);

    /**
     * Fine tunes the experience further. Scale is applied against text size.
     * @param scale the font scale which we like to apply.
     */
    void applyFontScale(float scale);

    /**
     * The language which is used for displaying subtitles. Can be updated
     * via subtitle settings dialog in the control bar.
     * @param textLang the language code we want to set as the default.
     */
    void applyLanguageCode(@Nonnull String textLang);

    /**
     * Set the text. Can be a line or multiple lines.
     * @param text the single or multiple line text to apply.
     */
    void setSubtitle(String text);

    /**
     * Allows controller to instruct whether the UI should be shown or not. What this actually
     * translates to, is up to this controller.
     */
    void show();

    /**
     * Allows controller to instruct whether the UI should be shown or not. What this actually
     * translates to, is up to this controller.
     */
    void hide();

    /**
     * ONLY sets whether or not the controls are visible without actually showing the subtitle UI.
     * This is important  to handle specific things like subtitle sizing whenever controls
     * are visible.
     */
    void setControlsShowing(final boolean shown);

    /**
     * When the subtitle menu is showing, we will either need to disable showing the sample
     * or we will need to re-enable it based on its visibility.
     */
    void setSubtitleMenuShowing(final boolean visible);

    /**
     * When a view is gone, we should avoid displaying subtitles at all costs.
     * @return true if the view is currently visible, false otherwise.
     */
    boolean isShowing();

    /**
     * Allows a sample text to be shown or hidden. If shown, the sample will override and hide
     * any subtitles that are appearing. However, if hiding the sample, subtitles can be shown.
     * @param enable true if we are about to show the subtitle, false if we are hiding it.
     */
    void toggleSample(boolean enable);

    /**
     * Must be able to reset this controller upon playback state change. This must be done
     * cautiously because this will destroy any resources the controller is holding onto.
     * Included the reset() call ensures that reused controllers remain clean.
     */
    void reset();

    /**
     * Controllers can be also be provided available languages. There can be situations, when
     * the UI has to be notified of language changes in the middle of playback.
     *  @param languages the set of languages which are available for display.
     */
    void setAvailableLanguages(@Nonnull ImmutableSet<SubtitleLanguage> languages);
}
