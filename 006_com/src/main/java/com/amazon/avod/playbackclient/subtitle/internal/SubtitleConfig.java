/*
 * Holds subtitle settings under one config namespace in two groups: server-supplied values
 * (default language codes, multi-language support, poll interval) and locally kept user
 * preferences (enabled flag, language, text size, preset number). getSubtitlePreferences reads the
 * current values into a new SubtitlePreferences object, and setSubtitlePreferences writes them
 * back and then notifies listeners registered through the shared OnConfigChangeUpdater. The preset
 * source lives only in a field, not in a config value. The file helpers build cache paths and file
 * names for a title, and getInstance hands out one shared instance.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.config.OnConfigChangeListener;
import com.amazon.avod.config.OnConfigChangeUpdater;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.util.Constants;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Contains subtitle/closed captioning configurations.
 */
@NotThreadSafe
public class SubtitleConfig extends ConfigBase {
    /**
     * ConfigBase stores and reads every value created in the constructor under this namespace.
     */
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.captions";
    @VisibleForTesting
    static final String RELATIVE_PATH_ON_DISK = "closedcaptioning";
    private static final String FILENAME_PREFIX = "caption";

    /**
     * Not a config value, so it is not saved with the other preferences: each new instance starts
     * at DEFAULT, and only setSubtitlePreferences changes it.
     */
    private SubtitlePresetSource mPresetSource;

    /** Fields for getting the subtitle configuration from the most up to date config values */
    private final ConfigurationValue<String> mDefaultLanguageCodes;
    private final ConfigurationValue<Boolean> mSupportsMultipleLanguages;
    private final ConfigurationValue<Long> mSubtitleUpdatePollMillis;

    /** Fields for setting/getting user's subtitle preferences */
    private final OnConfigChangeUpdater mUserConfigChangeUpdater;
    private final ConfigurationValue<Boolean> mIsSubtitlesEnabledDuringPlayback;
    private final ConfigurationValue<String> mPreferredLanguageCode;
    private final ConfigurationValue<Integer> mPreferredTextSize;
    private final ConfigurationValue<Integer> mPreferredPresetNumber;

    /**
     * The holder class is initialized on the first call, so the instance is built then, and class
     * initialization runs it only once even across threads.
     */
    public static final SubtitleConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    SubtitleConfig() {
        // Creates its own updater, so listeners registered here are separate from those of any
        // other instance built with another updater.
        this(new OnConfigChangeUpdater());
    }

    @VisibleForTesting
    SubtitleConfig(final OnConfigChangeUpdater onConfigChangeUpdater) {
        super(LOCAL_NAMESPACE);

        mPresetSource = SubtitlePresetSource.DEFAULT;
        mUserConfigChangeUpdater = onConfigChangeUpdater;

        // Stored as one comma-separated string; getDefaultLanguageCodes splits it into a set.
        mDefaultLanguageCodes = newStringConfigValue("closedcaptioning_defaultCodes", "en-us,eng-us,en_us,eng_us", ConfigType.SERVER);
        mSupportsMultipleLanguages = newBooleanConfigValue("captions_supports_multiple_languages", true, ConfigType.SERVER);
        mSubtitleUpdatePollMillis = newLongConfigValue("SubtitleUpdatePollMillis", 500L, ConfigType.SERVER);

        // INTERNAL values hold the user's choices; setSubtitlePreferences overwrites them and
        // getSubtitlePreferences reads them back.
        mIsSubtitlesEnabledDuringPlayback = newBooleanConfigValue("show_cc_during_playback", false, ConfigType.INTERNAL);
        mPreferredLanguageCode = newStringConfigValue("preferred_caption_language_code", "en-US", ConfigType.INTERNAL);
        // A percentage scale, passed to setFontScaleInPercent, so 100 means unscaled.
        mPreferredTextSize = newIntConfigValue("preferred_caption_text_size", 100, ConfigType.INTERNAL);
        mPreferredPresetNumber = newIntConfigValue("preferred_caption_preset_number", 0, ConfigType.INTERNAL);
    }

    /**
     * Registers a specific {@link OnConfigChangeListener} that wishes to be notified when
     * subtitle preferences have been updated.
     */
    public void registerOnConfigChangeListener(@Nullable final OnConfigChangeListener configChangeListener) {
        mUserConfigChangeUpdater.registerOnConfigChangeListener(configChangeListener);
    }

    /**
     * Removes a registration of an {@link OnConfigChangeListener} from subtitle configuration updates.
     */
    public void deregisterOnConfigChangeListener(@Nullable final OnConfigChangeListener configChangeListener) {
        mUserConfigChangeUpdater.deregisterOnConfigChangeListener(configChangeListener);
    }

    /**
     * Returns the relative path of the parent directory containing all subtitle caches
     */
    @Deprecated
    public String getRelativePath() {
        return RELATIVE_PATH_ON_DISK;
    }

    /**
     * Returns the expected file path for the cached and processed subtitle data of
     * the specified videoId.
     */
    @Deprecated
    public String getSubtitleDirectoryForTitle(final File mediaCacheDirectory, final String videoId) {
        // For example, a cache directory at /cache and video id abc give
        // /cache/closedcaptioning/abc with a "/" separator.
        return mediaCacheDirectory.getAbsolutePath() + File.separator + RELATIVE_PATH_ON_DISK + File.separator + videoId;
    }

    public File getSubtitleFileForTitle(final String subtitleFileDirectoryPath, final String languageCode, final Constants.URLType subtitleFormat) {
        // The name comes from getSubtitleFileName and is resolved inside the given directory.
        final String subtitleFile = getSubtitleFileName(languageCode, subtitleFormat);
        return new File(subtitleFileDirectoryPath, subtitleFile);
    }

    public Set<String> getDefaultLanguageCodes() {
        // The default string gives a set of four codes. Repeated codes collapse into one entry,
        // spaces around commas are kept as part of a code, and split drops trailing empty entries.
        return Sets.newHashSet(mDefaultLanguageCodes.getValue().split(","));
    }

    public boolean supportsMultipleLanguages() {
        return mSupportsMultipleLanguages.getValue();
    }

    /**
     * @return the number of milliseconds to wait between each subtitle update poll.
     */
    public long getSubtitleUpdatePollMillis() {
        return mSubtitleUpdatePollMillis.getValue();
    }

    /**
     * Returns the current user preference.
     */
    @Nonnull
    public SubtitlePreferences getSubtitlePreferences() {
        // Each call reads the latest values and returns a new object, so editing it changes
        // nothing until it is passed to setSubtitlePreferences.
        final boolean subtitlesEnabledLocally = mIsSubtitlesEnabledDuringPlayback.getValue();
        final String languageCode = mPreferredLanguageCode.getValue();
        final int textSize = mPreferredTextSize.getValue();
        final int presetNumber = mPreferredPresetNumber.getValue();

        final SubtitlePreferences preferences = new SubtitlePreferences();
        preferences.setSubtitlesEnabled(subtitlesEnabledLocally);
        preferences.setLanguageCode(languageCode);
        preferences.setFontScaleInPercent(textSize);
        preferences.setPresetNumber(presetNumber);
        preferences.setPresetSource(mPresetSource);

        return preferences;
    }

    /**
     * Saves a user preference as new config values.
     */
    public void setSubtitlePreferences(@Nonnull final SubtitlePreferences preferences) {
        // All values are written before onConfigChanged runs, so a listener that calls
        // getSubtitlePreferences sees the new preferences.
        mIsSubtitlesEnabledDuringPlayback.updateValue(preferences.areSubtitlesEnabled());
        mPreferredLanguageCode.updateValue(preferences.getLanguageCode());
        mPreferredTextSize.updateValue(preferences.getFontScaleInPercent());
        mPreferredPresetNumber.updateValue(preferences.getPresetNumber());
        mPresetSource  = preferences.getPresetSource();

        onConfigChanged();
    }

    private void onConfigChanged() {
        mUserConfigChangeUpdater.onConfigChanged();
    }

    private String getSubtitleFileName(final String languageCode, final Constants.URLType subtitleFormat) {
        // Produces caption_<languageCode>_<format constant name>.xml; for "en-US" the name starts
        // with "caption_en-US_".
        return String.format("%s_%s_%s.xml", FILENAME_PREFIX, languageCode, subtitleFormat.name());
    }

    private static final class SingletonHolder {
        private static final SubtitleConfig INSTANCE = new SubtitleConfig();
    }
}
