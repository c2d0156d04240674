package com.amazon.avod.imdb;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * IMDb represents any ‘Goofs’ in a movie or show in the form of this class.
 */
public class IMDbGoof {
    /**
     * The text of the goof
     */
    private final String mText;
    private final Reason mReason;

    public IMDbGoof(@Nonnull final String text, @Nonnull final Reason reason) {
        // Text must be non-null and non-empty, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(text));
        Preconditions.checkNotNull(reason);

        mText = text;
        mReason = reason;
    }

    public String getText() {
        return mText;
    }

    public Reason getReason() {
        return mReason;
    }

    /**
     * List of discrete reasons for this goof.
     */
    public enum Reason {
        /**
         * Constant names are lower case with underscores. Renaming one changes what name() returns
         * and what valueOf accepts.
         */
        character_error,
        continuity,
        miscellaneous,
        factual_error,
        not_a_goof,
        revealing_mistake,
        anachronism,
        audio_visual_unsynchronized,
        crew_or_equipment_visible,
        error_in_geography,
        plot_hole,
        boom_mic_visible;
    }
}
