package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.settings.DownloadQuality;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CloudDeviceToggle;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * User configuration values.
 */
public class UserConfig extends ConfigBase {
    private static final MobileStreamingQuality MOBILE_STREAMING_QUALITY_DEFAULT = MobileStreamingQuality.GOOD;
    private static final DownloadQuality HD_DOWNLOAD_QUALITY_DEFAULT = DownloadQuality.ALWAYS_ASK;
    private static final DownloadQuality SD_DOWNLOAD_QUALITY_DEFAULT = DownloadQuality.GOOD;

    /**
     * Field initializers run in textual order, so this must stay above mAudioLanguage and
     * mAudioLanguageDefaultVal, which read it. If moved below them, both would receive null as
     * their default.
     */
    private String mDefaultAudioLanguage = "en-US";

    private final OnConfigChangeUpdater mUserConfigChangeListener = new OnConfigChangeUpdater();

    //CHECKSTYLE:OFF SingletonCheck
    UserConfig() {
        super(null);
        // Registers preference keys that are only read and written through their lookup keys.
        newBooleanConfigValue(Key.SECOND_SCREEN_ON_BOARDING_PREF.getLookupKey(), false, ConfigType.USER);
        newBooleanConfigValue(Key.HD_NOTICE_PREF.getLookupKey(), false, ConfigType.USER);
        newBooleanConfigValue(Key.BUFFERING_LIMIT_REACHED_NOTICE_PREF.getLookupKey(), false, ConfigType.USER);
    }
    //CHECKSTYLE:ON

    private final ConfigurationValue<Boolean> mPersonalVideosLocationToastShown = newBooleanConfigValue(
            Key.PERSONAL_VIDEOS_LOCATION_TOAST_SHOWN.getLookupKey(), false, ConfigType.USER);

    private final ConfigurationValue<Boolean> mSurroundSound51 = newBooleanConfigValue(Key.SURROUND_SOUND_5_1.getLookupKey(),
            true, ConfigType.USER);

    private final ConfigurationValue<Boolean> mMobileDownloadNotice = newBooleanConfigValue(
            Key.MOBILE_DOWNLOAD_NOTICE.getLookupKey(), false, ConfigType.USER);

    private final ConfigurationValue<Boolean> mMobileVideoEnabled = newBooleanConfigValue(Key.MOBILE_VIDEO.getLookupKey(),
            true, ConfigType.USER);

    private final ConfigurationValue<Boolean> mPerformanceMetricsEnabled = newBooleanConfigValue(
            Key.PERFORMANCE_METRICS_ENABLED.getLookupKey(), true, ConfigType.USER);

    private final ConfigurationValue<Boolean> mWatchlistLastCCToggle = newBooleanConfigValue(
            Key.WATCHLIST_LAST_CC_TOGGLE.getLookupKey(), false, ConfigType.USER);

    private final ConfigurationValue<Boolean> mWatchlistLastAvodToggle = newBooleanConfigValue(
            Key.WATCHLIST_LAST_AVOD_TOGGLE.getLookupKey(), false, ConfigType.USER);

    private final ConfigurationValue<Boolean> mWatchlistLastPrimeToggle = newBooleanConfigValue(
            Key.WATCHLIST_LAST_PRIME_TOGGLE.getLookupKey(), false, ConfigType.USER);

    private final ConfigurationValue<String> mYvlLastSortOrder = newStringConfigValue(Key.YVL_LAST_SORT.getLookupKey(),
            null, ConfigType.USER);

    private final ConfigurationValue<String> mYvlLastContentType = newStringConfigValue(Key.YVL_LAST_CONTENT_TYPE.getLookupKey(),
            ContentType.MOVIE.name(), ConfigType.USER);

    private final ConfigurationValue<String> mYvlCoudDeviceToggle = newStringConfigValue(Key.YVL_LAST_CLOUD_DEVICE_TOGGLE.getLookupKey(),
            null, ConfigType.USER);

    private final ConfigurationValue<String> mWatchlistLastSortOrder = newStringConfigValue(Key.WATCHLIST_LAST_SORT.getLookupKey(),
            null, ConfigType.USER);

    private final ConfigurationValue<String> mWatchlistLastContentType = newStringConfigValue(Key.WATCHLIST_LAST_CONTENT_TYPE.getLookupKey(),
            ContentType.MOVIE.name(), ConfigType.USER);

    private final ConfigurationValue<String> mWelcomeScreenDisplayed = newStringConfigValue(Key.WELCOME_SCREEN_DISPLAYED_URL.getLookupKey(),
            null, ConfigType.USER);

    /**
     * The String is passed when the instance is built, so this default stays "en-US". A later
     * setDefaultAudioLanguage does not change it.
     */
    private final ConfigurationValue<String> mAudioLanguage = newStringConfigValue(Key.AUDIO_LANGUAGE.getLookupKey(),
            mDefaultAudioLanguage, ConfigType.USER);

    private final ConfigurationValue<Integer> mSDDownloadQuality = newIntConfigValue(Key.SD_DOWNLOAD_QUALITY.getLookupKey(),
            SD_DOWNLOAD_QUALITY_DEFAULT.getValue(), ConfigType.USER);

    private final ConfigurationValue<Integer> mHDDownloadQuality = newIntConfigValue(Key.HD_DOWNLOAD_QUALITY.getLookupKey(),
            HD_DOWNLOAD_QUALITY_DEFAULT.getValue(), ConfigType.USER);

    private final ConfigurationValue<Integer> mMobileStreamingQuality = newIntConfigValue(Key.MOBILE_STREAMING_QUALITY.getLookupKey(),
            MOBILE_STREAMING_QUALITY_DEFAULT.getValue(), ConfigType.USER);

    /**
     * The SERVER values below supply the fallbacks for the matching USER values. Each one starts
     * from the same built-in constant as its USER value.
     */
    private final ConfigurationValue<Integer> mSDDownloadQualityDefaultVal = newIntConfigValue("SDDownloadQualityDefault",
            SD_DOWNLOAD_QUALITY_DEFAULT.getValue(), ConfigType.SERVER);

    private final ConfigurationValue<Integer> mHDDownloadQualityDefaultVal = newIntConfigValue("HDDownloadQualityDefault",
            HD_DOWNLOAD_QUALITY_DEFAULT.getValue(), ConfigType.SERVER);

    private final ConfigurationValue<Integer> mMobileStreamingQualityDefaultVal = newIntConfigValue("MobileStreamingQualityDefault",
            MOBILE_STREAMING_QUALITY_DEFAULT.getValue(), ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mSurroundSound51DefaultVal = newBooleanConfigValue("SurroundSoundEnabledDefault",
            true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mMobileVideoEnabledDefaultVal = newBooleanConfigValue("MobileVideoEnabledDefault",
            true, ConfigType.SERVER);

    private final ConfigurationValue<String> mAudioLanguageDefaultVal = newStringConfigValue("audioLanguageDefault",
            mDefaultAudioLanguage, ConfigType.SERVER);

    /**
     * Get the singleton instance.
     * @return The singleton instance.
     */
    public static final UserConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void registerOnConfigChangeListener(final OnConfigChangeListener listener) {
        mUserConfigChangeListener.registerOnConfigChangeListener(listener);
    }

    public void deregisterOnConfigChangeListener(final OnConfigChangeListener listener) {
        mUserConfigChangeListener.deregisterOnConfigChangeListener(listener);
    }

    /**
     * Every typed setter calls this after updateValue, so listeners only ever see the already
     * stored value.
     */
    private void onConfigChanged() {
        mUserConfigChangeListener.onConfigChanged();
    }

    /**
     * Returns whether or not we should display a toast that notifies user that personal videos are only available on this device.
     * @return true if this toast has been shown already.
     */
    public boolean wasPersonalVideosLocationToastShown() {
        return mPersonalVideosLocationToastShown.getValue();
    }

    /**
     * Sets a flag indicating that the user was shown the personal videos location toast.
     * Instead of telling the user each time that personal videos are only available on this device,
     * this toast will be shown only once.
     */
    public void setPersonalVideosLocationToastShown(final boolean shown) {
        mPersonalVideosLocationToastShown.updateValue(shown);
        onConfigChanged();
    }

    public boolean isSimpleDialogDisabled(final Key key) {
        // A null result, meaning nothing is stored, counts as not disabled.
        final Boolean val = CastUtils.castTo(getValue(key.getLookupKey()), Boolean.class);
        return (val == null) ? false : val.booleanValue();
    }

    /**
     * The branch is chosen by the class passed in, not by the runtime class of value. Nothing here
     * calls onConfigChanged, so registered listeners are not told about these writes.
     */
    public <T extends Enum<T>> void setEnumValue(Class<T> enumType, final Key key, final T value) {
        String stringToStore;
        // This is stored as "true" for NEVER_SHOW and "false" for ALWAYS_ASK or null, which is the
        // form isSimpleDialogDisabled reads back.
        if (enumType == DisableSimpleDialogPref.class) {
            final Boolean booleanValue = simpleDialogEnumToBoolean((DisableSimpleDialogPref)value);
            stringToStore = booleanValue.toString();
            updateEntry(key.getLookupKey(), stringToStore);
        } else if (enumType == DownloadQuality.class) {
            // The value must be non-null here, because getValue is called on it. The number is
            // stored as decimal text.
            final Integer intValue = ((DownloadQuality)value).getValue();
            stringToStore = intValue.toString();
            updateEntry(key.getLookupKey(), stringToStore);
        } else {
            // A null enum is stored as a null entry.
            stringToStore = (value == null) ? null : value.name();
            updateEntry(key.getLookupKey(), stringToStore);
        }
    }

    /**
     * conversion function to transform enum type to available boolean
     */
    private boolean simpleDialogEnumToBoolean(final DisableSimpleDialogPref value) {
        // Only NEVER_SHOW maps to true; ALWAYS_ASK and null map to false.
        return DisableSimpleDialogPref.NEVER_SHOW == value;
    }

    /**
     * returns the state of the 'Prime' toggle button in watchlist list type screen.
     *
     * @return true if prime was toggled
     */
    public boolean getWatchlistLastUsedPrimeToggle() {
        return mWatchlistLastPrimeToggle.getValue();
    }

    /**
     * returns the state of the 'AVOD' toggle button in watchlist list type screen.
     */
    public boolean getWatchlistLastUsedAVODToggle() {
        return mWatchlistLastAvodToggle.getValue();
    }

    /**
     * returns the state of the 'CC' toggle button in watchlist list type screen.
     */
    public boolean getWatchlistLastUsedCCToggle() {
        return mWatchlistLastCCToggle.getValue();
    }

    /**
     * returns the Content type in watchlist list screen.
     */
    public ContentType getWatchlistLastUsedContentType() {
        final String sContentType = mWatchlistLastContentType.getValue();
        // An unknown or missing saved name falls back to MOVIE, which is also the stored default.
        ContentType contentType = ContentType.lookup(sContentType);
        if (contentType == null) {
            contentType = ContentType.MOVIE;
        }
        return contentType;
    }

    /**
     * returns the sort order in watchlist list screen.
     */
    public OrderBy getWatchlistLastUsedSort() {
        // Used when nothing is saved or the saved text fails OrderBy.parse.
        OrderBy orderBy = new OrderBy("date_added", OrderBy.Direction.DESC);

        final String orderByString = mWatchlistLastSortOrder.getValue();
        if (orderByString != null) {
            try {
                orderBy = OrderBy.parse(orderByString);
            } catch (final IllegalArgumentException ignored) {
                // Our last saved value couldn't be parsed; keep the default order
            }
        }
        return orderBy;
    }

    /**
     * Returns the toggle used in YVL screen.
     *
     * @return the last used toggle, CLOUD if none was saved or it couldn't be read
     */
    public CloudDeviceToggle getYVLLastUsedCloudDeviceToggle() {
        final String strValue = mYvlCoudDeviceToggle.getValue();
        return EnumUtils.nullableGetIfPresent(CloudDeviceToggle.class, strValue).or(CloudDeviceToggle.CLOUD);
    }

    /**
     * returns the Content type in YVL screen.
     */
    public ContentType getYVLLastUsedContentType() {
        final String sContentType = mYvlLastContentType.getValue();
        ContentType contentType = ContentType.lookup(sContentType);
        if (contentType == null) {
            contentType = ContentType.MOVIE;
        }
        return contentType;
    }

    public boolean isSurroundSoundEnabled() {
        // The user's own choice wins. The server-configured value is passed as the default for it.
        return mSurroundSound51.getValue(mSurroundSound51DefaultVal.getValue());
    }

    /**
     * returns the sort order in YVL screen.
     */
    public OrderBy getYVLLastUsedSort() {
        // Used when nothing is saved or the saved text fails OrderBy.parse.
        OrderBy orderBy = new OrderBy("order_date", OrderBy.Direction.DESC);

        final String orderByString = mYvlLastSortOrder.getValue();
        if (orderByString != null) {
            try {
                orderBy = OrderBy.parse(orderByString);
            } catch (final IllegalArgumentException ignored) {
                // Our last saved value couldn't be parsed; keep the default order
            }
        }
        return orderBy;
    }

    /**
     * save last used 'Prime' in Watchlist list type screen
     */
    public void setWatchlistLastUsedPrimeToggle(final boolean primeSelected) {
        mWatchlistLastPrimeToggle.updateValue(primeSelected);
        onConfigChanged();
    }

    /**
     * save last used 'AVOD' in Watchlist list type screen
     */
    public void setWatchlistLastUsedAVODToggle(final boolean avodSelected) {
        mWatchlistLastAvodToggle.updateValue(avodSelected);
        onConfigChanged();
    }

    /**
     * save last used 'CC' in Watchlist list type screen
     */
    public void setWatchlistLastUsedCCToggle(final boolean ccSelected) {
        mWatchlistLastCCToggle.updateValue(ccSelected);
        onConfigChanged();
    }

    /**
     * save the last used content type in Watchlist list type screen.
     */
    public void setWatchlistLastUsedContentType(final ContentType contentType) {
        // contentType must be non-null. Its name() is what ContentType.lookup reads back.
        mWatchlistLastContentType.updateValue(contentType.name());
        onConfigChanged();
    }

    /**
     * save the sort order used in Watchlist list type screen.
     */
    public void setWatchlistLastUsedSort(final OrderBy orderBy) {
        // This is saved as toString() text, which getWatchlistLastUsedSort turns back into an
        // OrderBy with OrderBy.parse. If the two formats drift apart, the getter silently falls
        // back to date_added DESC.
        mWatchlistLastSortOrder.updateValue(orderBy.toString());
        onConfigChanged();
    }

    /**
     * save the used toggle button in Your Video Library
     */
    public void setYVLLastUsedCloudDeviceToggle(final CloudDeviceToggle toggle) {
        // toggle must be non-null. The stored name() is matched back by EnumUtils in the getter.
        mYvlCoudDeviceToggle.updateValue(toggle.name());
        onConfigChanged();
    }

    /**
     * save the last used content type in YVL screen.
     */
    public void setYVLLastUsedContentType(final ContentType contentType) {
        mYvlLastContentType.updateValue(contentType.name());
        onConfigChanged();
    }

    /**
     * save the sort order used in Your Video Library screen.
     */
    public void setYVLLastUsedSort(final OrderBy orderBy) {
        // The toString() form must stay parseable by OrderBy.parse, otherwise the getter falls
        // back to order_date DESC.
        mYvlLastSortOrder.updateValue(orderBy.toString());
        onConfigChanged();
    }

    public boolean wasLastWelcomeScreenDisplayedForUrl(final String url) {
        String welcomeScreenUrlDisplayed = mWelcomeScreenDisplayed.getValue();

        // A null or empty stored URL never matches, even when url is also empty.
        return !Strings.isNullOrEmpty(welcomeScreenUrlDisplayed) ? welcomeScreenUrlDisplayed.equals(url) : false;
    }

    public void setWelcomeScreenDisplayedUrl(final String urlToLoad) {
        // A null URL is stored as "", so afterwards no URL matches.
        mWelcomeScreenDisplayed.updateValue(Strings.nullToEmpty(urlToLoad));
        onConfigChanged();
    }

    /**
     * returns true if user has allowed this app to collect performance metrics.
     */
    public boolean isPerformanceMetricsEnabled() {
        return mPerformanceMetricsEnabled.getValue();
    }

    public void setPerformanceMetricsEnabled(final boolean enabled) {
        mPerformanceMetricsEnabled.updateValue(enabled);
        onConfigChanged();
    }

    public boolean isMobileVideoEnabled() {
        // The user's choice wins. The server-configured value is passed as the default for it.
        return mMobileVideoEnabled.getValue(mMobileVideoEnabledDefaultVal.getValue());
    }

    public void setMobileVideoEnabled(final boolean enabled) {
        mMobileVideoEnabled.updateValue(enabled);
        onConfigChanged();
    }

    public boolean isMobileDownloadNoticeDisabled() {
        return mMobileDownloadNotice.getValue();
    }

    /**
     * The fallback has two levels. The server int is mapped to an enum, or to GOOD if no quality
     * has that value. The stored user int is then mapped, falling back to that server-derived
     * default. For example, an unknown server value plus no user choice gives GOOD.
     */
    public MobileStreamingQuality getMobileStreamingQuality() {
        int currQualityValue;
        final int defaultIntVal = mMobileStreamingQualityDefaultVal.getValue();

        MobileStreamingQuality defaultQuality = getDefaultMobileStreamingQuality(defaultIntVal);
        currQualityValue = mMobileStreamingQuality.getValue(defaultQuality.getValue());

        MobileStreamingQuality currQuality = defaultQuality;
        for (final MobileStreamingQuality quality : MobileStreamingQuality.values()) {
            if (quality.getValue() == currQualityValue) {
                currQuality = quality;
                break;
            }
        }
        return currQuality;
    }

    public void setMobileStreamingQuality(final MobileStreamingQuality quality) {
        this.mMobileStreamingQuality.updateValue(quality.getValue());
        onConfigChanged();
    }

    public DownloadQuality getHDDownloadQuality() {
        int currQualityValue;

        final int defaultIntVal = mHDDownloadQualityDefaultVal.getValue();

        // Same two-level fallback, with ALWAYS_ASK when the server value matches no
        // DownloadQuality.
        DownloadQuality defaultQuality = getDefaultDownloadQuality(defaultIntVal, HD_DOWNLOAD_QUALITY_DEFAULT);
        currQualityValue = mHDDownloadQuality.getValue(defaultQuality.getValue());

        DownloadQuality currQuality = defaultQuality;
        for (final DownloadQuality quality : DownloadQuality.values()) {
            if (quality.getValue() == currQualityValue) {
                currQuality = quality;
                break;
            }
        }
        return currQuality;
    }

    public void setHDDownloadQuality(final DownloadQuality quality) {
        this.mHDDownloadQuality.updateValue(quality.getValue());
        onConfigChanged();
    }

    public DownloadQuality getSDDownloadQuality() {
        int currQualityValue;

        // Same two-level fallback, with GOOD when the server value matches no DownloadQuality.
        DownloadQuality defaultQuality = getDefaultDownloadQuality(mSDDownloadQualityDefaultVal.getValue(), SD_DOWNLOAD_QUALITY_DEFAULT);
        currQualityValue = mSDDownloadQuality.getValue(defaultQuality.getValue());

        DownloadQuality currQuality = defaultQuality;
        for (final DownloadQuality quality : DownloadQuality.values()) {
            if (quality.getValue() == currQualityValue) {
                currQuality = quality;
                break;
            }
        }
        return currQuality;
    }

    public void setSDDownloadQuality(final DownloadQuality quality) {
        this.mSDDownloadQuality.updateValue(quality.getValue());
        onConfigChanged();
    }

    public void setAudioLanguageToDownload(final String languageCode) {
        // languageCode is stored as given, with no check for null or format.
        mAudioLanguage.updateValue(languageCode);
        onConfigChanged();
    }

    /**
     * Returns language code of the audio language presently
     * being used while downloading.
     * @return the language code that can lookup a specific language through
     * Locale lookup methods
     */
    public String getAudioLanguageToDownload() {
        // The user's choice wins. Otherwise the server-configured language applies, whose own
        // default is the "en-US" captured at construction.
        return mAudioLanguage.getValue(mAudioLanguageDefaultVal.getValue());
    }

    /**
     * Sets the default Audio Language to be found in a given device
     *
     * @param language the default language tag of the device; must not be null.
     */
    public void setDefaultAudioLanguage(final String language) {
        Preconditions.checkNotNull(language, "Default language cannot be null");
        // This only changes what getDefaultAudioLanguage returns. The defaults already handed to
        // mAudioLanguage and mAudioLanguageDefaultVal keep "en-US".
        this.mDefaultAudioLanguage = language;
    }

    /**
     * Returns the default audio language tag of the device.
     *
     * @return the language code that can lookup a specific language through
     *         Locale lookup methods
     */
    public String getDefaultAudioLanguage() {
        return mDefaultAudioLanguage;
    }

    /**
     * defaultQuality is returned unchanged when no quality has currQualityValue.
     */
    private DownloadQuality getDefaultDownloadQuality(final int currQualityValue, DownloadQuality defaultQuality) {
        for (final DownloadQuality quality : DownloadQuality.values()) {
            if (quality.getValue() == currQualityValue) {
                defaultQuality = quality;
                break;
            }
        }
        return defaultQuality;
    }

    private MobileStreamingQuality getDefaultMobileStreamingQuality(final int currQualityValue) {
        MobileStreamingQuality defaultQuality = MOBILE_STREAMING_QUALITY_DEFAULT;
        for (final MobileStreamingQuality quality : MobileStreamingQuality.values()) {
            if (quality.getValue() == currQualityValue) {
                defaultQuality = quality;
                break;
            }
        }
        return defaultQuality;
    }

    /**
     * The holder idiom builds INSTANCE lazily on first getInstance call. The JVM's class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final UserConfig INSTANCE = new UserConfig();
    }

    /**
     * Keys to persist User Configuration values.
     */
    public enum Key {
        /**
         * The lookup strings are the persisted preference keys. Changing one strands values
         * already saved under the old string, while renaming a constant does not. Mixed case such
         * as "bypass_HD_Notice" is part of the key.
         */
        ALLOW_DOWNLOAD_OVER_3G_4G("bypass_Wifi"),
        ART_SUPPORT_WARNING("art_support_warning"),
        HD_NOTICE_PREF("bypass_HD_Notice"),
        HD_DOWNLOAD_QUALITY_PREF("hd_chosen_download_quality"),
        SD_DOWNLOAD_QUALITY_PREF("sd_chosen_download_quality"),
        WATCHLIST_LAST_PRIME_TOGGLE ("wl_last_prime_toggle"),
        WATCHLIST_LAST_AVOD_TOGGLE ("wl_last_avod_toggle"),
        WATCHLIST_LAST_CC_TOGGLE ("wl_last_cc_toggle"),
        WATCHLIST_LAST_CONTENT_TYPE ("wl_last_content_type"),
        WATCHLIST_LAST_SORT ("wl_last_sort"),
        YVL_LAST_CLOUD_DEVICE_TOGGLE ("yvl_last_cloud_device_toggle"),
        YVL_LAST_CONTENT_TYPE ("yvl_last_content_type"),
        YVL_LAST_SORT ("yvl_last_sort"),
        WELCOME_SCREEN_DISPLAYED_URL ("welcome_screen_displayed_url"),
        PERFORMANCE_METRICS_ENABLED ("performance_metrics_enabled"),
        BUFFERING_LIMIT_REACHED_NOTICE_PREF("buffering_limit_reached_Notice"),
        MOBILE_VIDEO("mobile_video"),
        MOBILE_STREAMING_QUALITY("mobile_streaming_quality"),
        MOBILE_DOWNLOAD_NOTICE("mobile_download_notice"),
        HD_DOWNLOAD_QUALITY("hd_download_quality"),
        SD_DOWNLOAD_QUALITY("sd_download_quality"),
        SURROUND_SOUND_5_1("surround_sound_5_1"),
        AUDIO_LANGUAGE("audio_language"),
        PERSONAL_VIDEOS_LOCATION_TOAST_SHOWN("jp_personal_videos_location_toast_shown"),
        SECOND_SCREEN_ON_BOARDING_PREF("second_screen_on_boarding_pref"),
        ;

        private final String mLookupKey;

        private Key(String lookupKey) {
            mLookupKey = lookupKey;
        }

        public String getLookupKey() {
            return mLookupKey;
        }
    }

    /**
     * Simple dialog disable preferences
     */
    public enum DisableSimpleDialogPref {
        /**
         * setEnumValue stores NEVER_SHOW as true and ALWAYS_ASK as false.
         */
        ALWAYS_ASK,
        NEVER_SHOW
    }
}
