package com.amazon.avod.feedback;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Gateway to customer service configuration
 */
public class CustomerServiceConfig extends ConfigBase {
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.customerservice";

    /**
     * These are server values; each default applies until the server supplies one. Reporting
     * starts enabled.
     */
    private final ConfigurationValue<Boolean> mIsReportingEnabled = newBooleanConfigValue(
            "customerservice_isReportingEnabled", true, ConfigType.SERVER);

    /**
     * Compared against KeyEvent.getKeyCode() by CustomerServiceKeyHandler. The getters call
     * getValue() on every key event rather than caching a value.
     */
    private final ConfigurationValue<Integer> mFirstKeyCode = newIntConfigValue(
            "customerservice_firstKeyCode", 185, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mSecondKeyCode = newIntConfigValue(
            "customerservice_secondKeyCode", 183, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mThirdKeyCode = newIntConfigValue(
            "customerservice_thirdKeyCode", 186, ConfigType.SERVER);

    /**
     * Inner class to hold the member to achieve
     * Initialization on demand holder idiom
     */
    private static final class SingletonHolder {

        /**
         * The holder class loads only on the first getInstance() call, so the config is created
         * lazily and, through class initialization, exactly once across threads.
         */
        private static final CustomerServiceConfig INSTANCE = new CustomerServiceConfig();
    }

    /**
    * @return The Singleton instance of this class.
    */
    public static final CustomerServiceConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only responsible for the creation of this instance using it's parent.
     * The namespace is used as a key to access specific configuration groups.
     * */
    private CustomerServiceConfig() {
        super(LOCAL_NAMESPACE);
    }

    /**
    * @return Whether customer service log reporting is enabled.
    */
    public boolean isReportingEnabled() {
        return mIsReportingEnabled.getValue().booleanValue();
    }

    /**
    * @return The first key code.
    */
    public int getFirstKeyCode() {
        return mFirstKeyCode.getValue().intValue();
    }

    /**
    * @return The second key code.
    */
    public int getSecondKeyCode() {
        return mSecondKeyCode.getValue().intValue();
    }

    /**
    * @return The Third Key
    */
    public int getThirdKeyCode() {
        return mThirdKeyCode.getValue().intValue();
    }
}
