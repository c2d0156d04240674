/*
 * Holds the server-configurable values that decide how sign-up is launched. It is created once
 * through a lazily initialised holder, and its getters fetch the current value on each call.
 */
package com.amazon.avod.prime;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Config for Prime Sign Up Interaction.
 */
public class PrimeSignUpConfig extends ServerConfigBase {

    private final ConfigurationValue<String> mPrimeSignUpUrl;
    private final ConfigurationValue<Boolean> mIsInteractionsEnabled;
    private final ConfigurationValue<Boolean> mIsInteractionsLocalizationEnabled;
    private final ConfigurationValue<String> mExternalPrimeSignUpIntentAction;

    public static final PrimeSignUpConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keys and defaults: the URL and the external action default to null, acquisition to false and
     * localization to true, so with nothing configured the launcher falls back to its learn-more
     * dialog.
     */
    private PrimeSignUpConfig() {
        mPrimeSignUpUrl = newStringConfigValue("primeSignupUrl", null);
        mIsInteractionsEnabled = newBooleanConfigValue("isPrimeAcquisitionEnabled", false);
        mIsInteractionsLocalizationEnabled = newBooleanConfigValue("isPrimeSignUpLocalizationEnabled", true);
        mExternalPrimeSignUpIntentAction = newStringConfigValue("externalPrimeSignUpIntentAction", null);
    }

    public String getPrimeSignUpUrl() {
        return mPrimeSignUpUrl.getValue();
    }

    public boolean isInteractionsEnabled() {
        return mIsInteractionsEnabled.getValue();
    }

    public boolean isInteractionsLocalizationEnabled() {
        return mIsInteractionsLocalizationEnabled.getValue();
    }

    public String getExternalPrimeSignUpIntentAction() {
        return mExternalPrimeSignUpIntentAction.getValue();
    }

    /**
     * The JVM initialises the holder class exactly once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final PrimeSignUpConfig INSTANCE = new PrimeSignUpConfig();
    }
}
