package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a user's global subtitle preferences.
 */
public class SubtitlePreferences {
    private static final int MIN_FONT_SCALE_PERCENT = 50;
    private static final int MAX_FONT_SCALE_PERCENT = 200;

    /**
     * Defaults to false, so subtitles start disabled.
     */
    private boolean mEnabled;
    @Nullable
    private String mLanguageCode;
    private int mFontScaleInPercent;
    @Nonnull
    private SubtitlePresetSource mPresetSource;
    private int mPresetNumber;

    /**
     * Constructs a new subtitle preference object.
     */
    public SubtitlePreferences() {
        // Null means no language has been chosen. The setter rejects null, so once set it cannot
        // be cleared.
        mLanguageCode = null;
        mFontScaleInPercent = 100;
        mPresetSource = SubtitlePresetSource.DEFAULT;
        mPresetNumber = 0;
    }

    /**
     * @return Whether the user has enabled subtitles.
     */
    public boolean areSubtitlesEnabled() {
        return mEnabled;
    }

    /**
     * @param enabled Whether the user subtitle is enabled.
     */
    public void setSubtitlesEnabled(final boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * @return The preferred subtitle language.
     */
    @Nullable
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * @param languageCode The preferred subtitle language.
     */
    public void setLanguageCode(@Nonnull final String languageCode) {
        mLanguageCode = Preconditions.checkNotNull(languageCode);
    }

    /**
     * @return The preferred default subtitle font scale factor, in percent.
     */
    public int getFontScaleInPercent() {
        return mFontScaleInPercent;
    }

    /**
     * @param fontScaleInPercent The preferred default subtitle font scale factor, in percent.
     * @throws IllegalArgumentException If {@code fontScaleInPercent} is not between 50% and 200%.
     */
    public void setFontScaleInPercent(final int fontScaleInPercent) {
        // Both bounds are inclusive: 50 and 200 are accepted, 49 and 201 throw.
        Preconditions.checkArgument(fontScaleInPercent >= MIN_FONT_SCALE_PERCENT &&
                fontScaleInPercent <= MAX_FONT_SCALE_PERCENT,
                "Font scale percent must be between 50% and 200%");
        mFontScaleInPercent = fontScaleInPercent;
    }

    /**
     * @return The preferred default subtitle font scale factor.
     */
    public float getFontScale() {
        // For example, 150 percent gives 1.5f.
        return mFontScaleInPercent / 100.0f;
    }

    /**
     * @param fontScale The preferred default subtitle font scale factor.
     * @throws IllegalArgumentException If {@code fontScale} is not between 0.5 and 2.0.
     */
    public void setFontScale(final float fontScale) {
        // Bounds are 0.5 and 2.0, inclusive, matching the percent limits.
        Preconditions.checkArgument(fontScale >= MIN_FONT_SCALE_PERCENT / 100.0f &&
                fontScale <= MAX_FONT_SCALE_PERCENT / 100.0f,
                "Font scale must be between 0.5 and 2");
        // The cast truncates toward zero, so 1.255f becomes 125 percent. Float rounding can also
        // land one below the expected percent.
        mFontScaleInPercent = (int) (fontScale * 100);
    }

    /**
     * @return The preferred subtitle preset source.
     */
    @Nonnull
    public SubtitlePresetSource getPresetSource() {
        return mPresetSource;
    }

    /**
     * @param presetSource The preferred subtitle preset source.
     */
    public void setPresetSource(@Nonnull final SubtitlePresetSource presetSource) {
        mPresetSource = Preconditions.checkNotNull(presetSource);
    }

    /**
     * @return The number of the user's preferred subtitle preset.
     */
    public int getPresetNumber() {
        return mPresetNumber;
    }

    /**
     * @param presetNumber The number of the user's preferred subtitle preset.
     */
    public void setPresetNumber(final int presetNumber) {
        mPresetNumber = presetNumber;
    }

    /**
     * Compares the same five fields that hashCode() uses. Adding a field means updating equals,
     * hashCode and toString together.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;

        if (o != this) {
            if (!(o instanceof SubtitlePreferences)) {
                result = false;
            } else {
                final SubtitlePreferences preferences = (SubtitlePreferences) o;

                if (!Objects.equal(mEnabled, preferences.mEnabled) ||
                    !Objects.equal(mLanguageCode, preferences.mLanguageCode) ||
                    !Objects.equal(mPresetSource, preferences.mPresetSource) ||
                    !Objects.equal(mPresetNumber, preferences.mPresetNumber) ||
                    !Objects.equal(mFontScaleInPercent, preferences.mFontScaleInPercent)) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                mEnabled,
                mLanguageCode,
                mPresetSource,
                mPresetNumber,
                mFontScaleInPercent);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enabled", mEnabled)
                .add("languageCode", mLanguageCode)
                .add("presetSource", mPresetSource)
                .add("presetNumber", mPresetNumber)
                .add("fontScaleInPercent", mFontScaleInPercent)
                .toString();
    }
}
