package com.amazon.avod.playbackclient.subtitle;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A subtitle language offered for a title: its code, its name to show and a sample text in it.
 */
@Immutable
public class SubtitleLanguage {
    private final String mLanguageCode;
    private final String mDisplayName;
    private final String mSample;

    /**
     * @param languageCode The language code, such as "en-US".
     * @param displayName The language's name to show.
     * @param sample A sample text in the language.
     */
    public SubtitleLanguage(@Nonnull final String languageCode, @Nonnull final String displayName,
            @Nonnull final String sample) {
        mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode");
        mDisplayName = Preconditions.checkNotNull(displayName, "displayName");
        mSample = Preconditions.checkNotNull(sample, "sample");
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }

    @Nonnull
    public String getSample() {
        return mSample;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubtitleLanguage)) {
            return false;
        }
        final SubtitleLanguage that = (SubtitleLanguage) other;
        return mLanguageCode.equals(that.mLanguageCode)
                && mDisplayName.equals(that.mDisplayName)
                && mSample.equals(that.mSample);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mLanguageCode, mDisplayName, mSample);
    }

    /**
     * The display name, so that list adapters show it.
     */
    @Override
    public String toString() {
        return mDisplayName;
    }
}
