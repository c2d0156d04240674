package com.amazon.avod.imdb.filmography;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nullable;

/**
 *  POJO-like class for getting and holding query params for Filmography data.
 */
public class FilmographyQueryConfig extends ConfigBase {
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.imdb.filmography";

    // Querystring to be used in the query to the browse service.
    private static final String PREFS_FILMOGRAPHY_QUERYSTRING =
            "Config_XRay_Filmography_QueryString";

    private final ConfigurationValue<String> mAdditionalQuery;

    /**
     * Returns the same instance on every call.
     */
    public static final FilmographyQueryConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return The additional query to be appended to the URL. This acts as a knob
     * to change query parameters without code changes.
     */
    @Nullable
    public String getAdditionalQueryParams() {
        return mAdditionalQuery.getValue();
    }

    FilmographyQueryConfig() {
        super(LOCAL_NAMESPACE);

        // The default is null, so getAdditionalQueryParams returns null until a server value is
        // present.
        mAdditionalQuery = newStringConfigValue(PREFS_FILMOGRAPHY_QUERYSTRING, null, ConfigType.SERVER);
    }

    /*
     * Lazily created singleton holder, makes the INSTANCE final.
     */
    private static class SingletonHolder {
        /**
         * Class initialization runs this once, on the first getInstance call, with no explicit
         * locking.
         */
        private static final FilmographyQueryConfig INSTANCE = new FilmographyQueryConfig();
    }
}
