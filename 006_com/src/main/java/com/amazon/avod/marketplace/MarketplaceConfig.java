package com.amazon.avod.marketplace;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * This class provides a set of configuration getters to allow easy retrieval of Marketplace specific behavior with provided default values.
 * All values are server configurable so they can be changed remotely per marketplace.
 */
public class MarketplaceConfig extends ConfigBase {

    /**
     * These key strings are what server values are matched against; renaming a key means the
     * server value no longer applies and the default given here is used instead.
     */
    private final ConfigurationValue<String> mManageAccountPageURL =
            newStringConfigValue("Config_Marketplace_Specific_ManageAccount_PageURL",
                    "https://www.shop.example/gp/css/homepage",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mLinkAccountPageURL =
            newStringConfigValue("Config_Marketplace_Specific_LinkAccount_PageURL",
                    "http://www.films.example/devices/kindle/bounce_update.html",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mLearnMorePageURL =
            newStringConfigValue("Config_Marketplace_Specific_LearnMore_PageURL",
                    "http://www.films.example/devices/kindle/welcome.html",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mSignupPageURL =
            newStringConfigValue("Config_Marketplace_Specific_SignUp_PageURL",
                    "http://www.films.example/devices/kindle/welcome.html",
                    ConfigType.SERVER);

    /**
     * Defaults to false, so the marketplace-specific update account view stays hidden unless the
     * server turns it on.
     */
    private final ConfigurationValue<Boolean> mShouldDisplayMarketplaceSpecificUpdateAccountView =
            newBooleanConfigValue("Config_Display_Marketplace_Specific_Update_Account_View",
                    false,
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificUpdateAccountPageURL =
            newStringConfigValue("Config_Marketplace_Specific_Update_Account_PageURL",
                    "http://www.films.example/devices/kindle/bounce_update.html",
                    ConfigType.SERVER);

    /**
     * Unlike the update account view, this flag defaults to true, so the marketplace-specific
     * upgrade package shows unless the server turns it off.
     */
    private final ConfigurationValue<Boolean> mShouldDisplayMarketplaceSpecificUpgradePackage =
            newBooleanConfigValue("Config_Display_Marketplace_Specific_Upgrade_Packaget_View",
                    true,
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificUsageRulesUrl =
            newStringConfigValue("Config_Marketplace_Specific_Usage_Rules_PageURL",
                    "http://www.shop.example/gp/help/customer/display.html/?ie=UTF8&nodeId=200572830",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificTermsOfUseUrl =
            newStringConfigValue("Config_Marketplace_Specific_Terms_Of_Use_PageURL",
                    "http://www.shop.example/gp/help/customer/display.html?nodeId=200026970",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificPreferencesUrl =
            newStringConfigValue("Config_Marketplace_Specific_Preferences_PageURL",
                    "https://www.shop.example/gp/video/terms",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificPrimeUrlForBrowser =
            newStringConfigValue("Config_Marketplace_Specific_Prime_Upsell_Url_For_Browser",
                    "http://www.shop.example/primemobile",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificCompatibleDevicesUrl =
            newStringConfigValue("Config_Marketplace_Specific_Compatible_Devices_PageURL",
                    "http://www.shop.example/gp/video/ontv/devices",
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificOneClickPurchaseSettingUrl =
            newStringConfigValue("Config_One_Click_Purchase_Settings_PageUrl",
                    "https://www.shop.example/payment",
                    ConfigType.SERVER);

    /**
     * Backs shouldDisplayLinkAccountView even though the field name does not mention linking;
     * defaults to true.
     */
    private final ConfigurationValue<Boolean> mShouldShowAccountView =
            newBooleanConfigValue("Config_Display_Marketplace_Specific_Link_Account_View",
                    true,
                    ConfigType.SERVER);

    private final ConfigurationValue<String> mMarketplaceSpecificFeedbackEmailAddress =
            newStringConfigValue("Config_Feedback_Email_Address",
                    "video-feedback@shop.example",
                    ConfigType.SERVER);

    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance, and class initialisation
     * guarantees that happens exactly once across threads without explicit locking.
     */
    private static class SingletonHolder {
        private static final MarketplaceConfig INSTANCE = new MarketplaceConfig();
    }

    public static MarketplaceConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain this config.
     */
    private MarketplaceConfig() {
        super("com.amazon.avod.marketplace");
    }

    /**
     * The URL the user can manage their account with.
     */
    public String getManageAccountPageURL() {
        // Getters read through getValue on every call rather than storing a copy, so each call
        // reflects the value the config currently holds.
        return mManageAccountPageURL.getValue();
    }

    /**
     * The URL the user should go to in order to link their device to their account.
     */
    public String getLinkAccountPageURL() {
        return mLinkAccountPageURL.getValue();
    }

    /**
     * The URL the user should go to in order to learn more about the service.
     */
    public String getLearnMorePageURL() {
        return mLearnMorePageURL.getValue();
    }

    /**
     * The URL the user can visit to sign up for a service for this marketplace.
     */
    public String getSignUpPageURL() {
        return mSignupPageURL.getValue();
    }

    /**
     * Whether the Link Account Screen should be shown; defaults to true.
     */
    public boolean shouldDisplayLinkAccountView() {
        return mShouldShowAccountView.getValue();
    }

    /**
     * Whether a marketplace specific Update Account view should be shown; defaults to false.
     */
    public boolean getShouldDisplayMarketplaceSpecificUpdateAccountView() {
        return mShouldDisplayMarketplaceSpecificUpdateAccountView.getValue();
    }

    /**
     * The URL the user should go to in order to update the account they have on their specific marketplace.
     */
    public String getMarketplaceSpecificUpdateAccountPageURL() {
        return mMarketplaceSpecificUpdateAccountPageURL.getValue();
    }

    /**
     * The usage rules page for this marketplace.
     */
    public String getMarketplaceSpecificUsageRulesUrl() {
        return mMarketplaceSpecificUsageRulesUrl.getValue();
    }

    /**
     * The legal Terms of Use page for this marketplace.
     */
    public String getMarketplaceSpecificTermsOfUseUrl() {
        return mMarketplaceSpecificTermsOfUseUrl.getValue();
    }

    /**
     * The preferences page for the marketplace.
     */
    public String getMarketplaceSpecificPreferencesUrl() {
        return mMarketplaceSpecificPreferencesUrl.getValue();
    }

    /**
     * The page for changing the one click purchase settings.
     */
    public String getOneClickPurchaseSettingUrl() {
        return mMarketplaceSpecificOneClickPurchaseSettingUrl.getValue();
    }

    /**
     * This flag should be true for an upgrade package to be shown in marketplace specific ways, and false for ones without.
     */
    public boolean getShouldDisplayMarketplaceSpecificUpgradePackage() {
        return mShouldDisplayMarketplaceSpecificUpgradePackage.getValue();
    }

    /**
     * Prime sign-up page URL to be opened in a browser.
     */
    public String getPrimeUpsellUrlForBrowser() {
        return mMarketplaceSpecificPrimeUrlForBrowser.getValue();
    }

    /**
     * Compatible devices page URL
     */
    public String getCompatibleDevicesUrl() {
        return mMarketplaceSpecificCompatibleDevicesUrl.getValue();
    }

    /**
     * Address users send feedback to; the default above is used when the server supplies no value
     * for this marketplace.
     */
    public String getFeedbackEmailAddress() {
        return mMarketplaceSpecificFeedbackEmailAddress.getValue();
    }
}
