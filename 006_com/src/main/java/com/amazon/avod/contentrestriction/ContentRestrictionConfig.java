package com.amazon.avod.contentrestriction;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Configuration object that holds the feature flags used in the content restriction code.
 */
public class ContentRestrictionConfig extends ConfigBase {
    
    /**
     * Server-controlled and false by default, so only when the server sends true does
     * InitialRestrictionStateFactory go straight to playback without asking the
     * ContentGuardCoordinator for a PIN check.
     */
    private final ConfigurationValue<Boolean> mSkipPinChallenge = newBooleanConfigValue(
            "content_restriction_skip_challenges", false, ConfigType.SERVER);

    /**
     * Fallback for FSKPinEntryActivity when its intent has no "pinLength" extra. A value of zero
     * or less makes that activity finish without showing a dialog.
     */
    private final ConfigurationValue<Integer> mDefaultFSKPinLength = newIntConfigValue(
            "content_restriction_default_pin_length", 4, ConfigType.SERVER);
    
    private final ConfigurationValue<Boolean> mIsViewingRestrictedContentAllowed = newBooleanConfigValue(
            "content_restriction_viewing_restricted_content_allowed", false, ConfigType.SERVER);
    
    private final ConfigurationValue<Boolean> mFSK18StreamEnabledInKFT = newBooleanConfigValue(
            "fsk18_stream_enabled_in_kft", false, ConfigType.SERVER);
    
    /**
     * Config map namespace.
     */
    @Nonnull
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.contentrestriction";
    
    /**
     * SingletonHolder is loaded on the first execution of {@link ContentRestrictionConfig#getInstance()} or the first access to
     * {@link ContentRestrictionConfig.SingletonHolder#INSTANCE}, not before.
     */
    private static final class SingletonHolder {
        /**
         * Holder idiom: JVM class initialization creates the instance lazily and only once, with
         * no explicit locking.
         */
        private static final ContentRestrictionConfig INSTANCE = new ContentRestrictionConfig();
    }

    /**
     * @return The {@link ContentRestrictionConfig} singleton instance
     */
    @Nonnull
    public static final ContentRestrictionConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    ContentRestrictionConfig() {
        // Every value declared above is looked up under this namespace.
        super(LOCAL_NAMESPACE);
    }
    
    public int getDefaultFSKPinLength() {
        return mDefaultFSKPinLength.getValue();
    }
    
    public boolean isViewingRestrictedContentAllowed() {
        return mIsViewingRestrictedContentAllowed.getValue();
    }
    
    public boolean isFSK18StreamEnabledInKFT() {
        return mFSK18StreamEnabledInKFT.getValue();
    }
    
    public boolean canSkipPinChallenge() {
        return mSkipPinChallenge.getValue();
    }
}
