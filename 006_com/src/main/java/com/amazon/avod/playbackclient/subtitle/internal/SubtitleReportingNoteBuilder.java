/*
 * Formats report notes as the language, a slash and the parse time in milliseconds: language "en"
 * with 350 ms gives "en/350".
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Builds subtitle reporting notes of the form {@code language/parseTimeMillis}.
 */
public class SubtitleReportingNoteBuilder {

    private static final String DELIMITER = "/";
    private final String mLanguage;

    private SubtitleReportingNoteBuilder(@Nonnull final String language) {
        mLanguage = Preconditions.checkNotNull(language, "Cannot build note with null language");
    }

    /**
     * @param language The language for this subtitle reporting note.
     */
    public static SubtitleReportingNoteBuilder newBuilderForLanguage(@Nonnull final String language) {
        return new SubtitleReportingNoteBuilder(language);
    }

    public String buildSuccessNote(final long parseTimeMillis) {
        // Zero and negative times throw IllegalArgumentException, so a note is only built for a
        // positive measured duration.
        Preconditions.checkArgument(parseTimeMillis > 0, "%d is an invalid value for subtitle parse time", parseTimeMillis);
        return mLanguage + DELIMITER + parseTimeMillis;
    }
}
