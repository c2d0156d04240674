package com.amazon.avod.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A class the contains the configuration settings for the buffering progress bar to be displayed.
 * There is just a single setting currently, but defines a general config to allow for addition
 * of new attributes as needed.
 */
public class BufferingConfigSettings {
    private final int mTimeUntilDisplayStillLoadingSecs;

    //Declare the user setting keys.
    private static final String BUFFERING_TIME_BEFORE_FIRST_LOADING_MESSAGE_KEY =
            "timeBeforeFirstLoadingMessage";
    /**
     * Forty-five seconds pass before the "Still Loading" text shows whenever the caller's map is
     * null or lacks a value.
     */
    private static final int DEFAULT_BUFFERING_TIME_BEFORE_FIRST_LOADING_MESSAGE_VALUE = 45;
    /**
     * The key set of this map defines which keys a caller's map must contain. A new setting needs
     * a default entry here to be required and validated.
     */
    private static final Map<String, Integer> DEFAULT_BUFFERING_SETTINGS_MAP =
            new HashMap<String, Integer>();

    static {
        DEFAULT_BUFFERING_SETTINGS_MAP.put(
                BUFFERING_TIME_BEFORE_FIRST_LOADING_MESSAGE_KEY,
                DEFAULT_BUFFERING_TIME_BEFORE_FIRST_LOADING_MESSAGE_VALUE);
    }

    /**
     * Handles creating a new BufferingConfigSettings object with either
     * the attributes specified by the caller, or if provided a null or invalid
     * input for the constructorInput, this will instantiate this object with
     * appropriate default/fallback values.
     * @param constructorInput for passing attribute settings.
     * @return BufferingConfigSettings object.
     */
    final static BufferingConfigSettings newBufferingConfigSettings(
            final Map<String, Integer> constructorInput) {
        // Validation is all or nothing: one missing or null value discards the whole caller map in
        // favour of the defaults.
        if (areValidSettings(constructorInput)) {
            return new BufferingConfigSettings(constructorInput);
        }

        DLog.dev("Using default buffering settings.");
        return new BufferingConfigSettings(DEFAULT_BUFFERING_SETTINGS_MAP);
    }

    /**
     * Accepts a map of setting values.
     * @param constructorInput map containing all required setting keys
     */
    private BufferingConfigSettings(final Map<String, Integer> constructorInput) {
        // Unboxing cannot throw here, because either areValidSettings or the default map ensures a
        // non-null value.
        mTimeUntilDisplayStillLoadingSecs = constructorInput
                .get(BUFFERING_TIME_BEFORE_FIRST_LOADING_MESSAGE_KEY);
    }

    /**
     * @return the time that must elapse before the UI should display 'Still Loading' text
     */
    public int getTimeBeforeStillLoadingInSecs() {
        return this.mTimeUntilDisplayStillLoadingSecs;
    }

    /*
     * @param A map of all possible keys/values for settings of interest.
     * @return true if the input map is not null and has a non-null value for every key defined,
     * false otherwise.
     */
    private static boolean areValidSettings(final Map<String, Integer> settingsMap) {
        // Extra keys in the caller's map are ignored; only keys present in the default map are
        // checked.
        if (settingsMap != null) {
            for (final String settingKey : DEFAULT_BUFFERING_SETTINGS_MAP.keySet()) {
                if (settingsMap.get(settingKey) == null) {
                    DLog.warn("Buffering settings require this key: ", settingKey);
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
