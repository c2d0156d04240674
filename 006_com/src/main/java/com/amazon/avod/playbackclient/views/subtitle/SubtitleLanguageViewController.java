package com.amazon.avod.playbackclient.views.subtitle;

import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controller to handle all subtitle language-related views (the top part of the subtitles menu).
 */
public interface SubtitleLanguageViewController {
    /**
     * Sets the ref marker prefix used for the language options.
     */
    void setLanguageRefMarkerPrefix(@Nonnull String refMarkerPrefix);

    /**
     * Called when the user enables the subtitles.
     */
    void onSubtitlesEnabled();

    /**
     * Called when the user disables the subtitles.
     */
    void onSubtitlesDisabled();

    /*
    Sets a user selected language with the given language code
     */
    void setLanguageCode(@Nullable String languageCode);

    /*
    Sets the list of available languages available for the current playback, along with whether subtitles are
    currently enabled.
     */
    void setAvailableLanguages(@Nonnull ImmutableSet<SubtitleLanguage> languages, boolean subtitlesEnabled);

    /**
     * Sets a listener that is called whenever the user clicks/picks a new language.
     */
    void setOnLanguagePickedListener(@Nullable DefaultSubtitleMenuController.OnLanguagePickedListener languagePickedListener);

    /**
     * Disable the provided subtitle language.
     * @param languageToDisable the language to disable, provided as a language code.
     */
    void disableSubtitleLanguage(@Nonnull String languageToDisable);

    /**
     * Resets the controller.
     */
    void reset();
}
