package com.amazon.avod.cms;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * This class contains the dynamic configuration values for the CMS plugin.
 */
public class CMSConfig extends ConfigBase {
    /**
     * Both values are server-driven. The last-played-frame flag defaults to false and the timeout
     * defaults to 5 seconds.
     */
    private final ConfigurationValue<Boolean> mShouldDisplayLastPlayedFrame = newBooleanConfigValue("shouldDisplayLastPlayedFrameOnCMS", false, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mCMSConnectionTimeoutSeconds = newIntConfigValue("CMSConnectionTimeout", 5, ConfigType.SERVER);

    public static final CMSConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A private constructor. It prevents subclass and static creation.
     */
    private CMSConfig() {
        super("com.amazon.avod.config.annotate.PrefsEditorForCMSConfig");
    }

    /**
     * @return the shouldDisplayLastPlayedFrame
     */
    public boolean shouldDisplayLastPlayedFrameOnCMS() {
        return mShouldDisplayLastPlayedFrame.getValue();
    }

    /**
     * @return the CMS connection timeout seconds
     */
    public int getCMSConnectionTimeoutSeconds() {
        return mCMSConnectionTimeoutSeconds.getValue();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final CMSConfig INSTANCE = new CMSConfig();
    }
}
