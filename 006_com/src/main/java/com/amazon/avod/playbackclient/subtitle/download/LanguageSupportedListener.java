package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Callback for when the set of subtitle languages supported by the content becomes known.
 */
public interface LanguageSupportedListener {
    /**
     * Call back method notifying that the supported subtitle languages are available.
     *
     * @param subtitleLanguages The set of supported subtitles for this piece of content.
     */
    void onLanguagesAvailable(@Nonnull final ImmutableSet<SubtitleLanguage> subtitleLanguages);
}
