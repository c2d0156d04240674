package com.amazon.avod.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Settings of the switch-account screen.
 */
public class SwitchAccountConfig extends ServerConfigBase {
    private static class SingletonHolder {
        private static final SwitchAccountConfig INSTANCE = new SwitchAccountConfig();
    }

    public static SwitchAccountConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    SwitchAccountConfig() {
    }

    private final ConfigurationValue<String> mForgotPasswordUrl =
            newStringConfigValue("switchAccountForgotPasswordUrl", "https://www.amazon.com/ap/forgotpassword");

    /**
     * @return the page that helps a user who forgot the password
     */
    public String getForgotPasswordUrl() {
        return mForgotPasswordUrl.getValue();
    }
}
