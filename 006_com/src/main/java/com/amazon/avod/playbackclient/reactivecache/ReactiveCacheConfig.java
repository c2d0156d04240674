package com.amazon.avod.playbackclient.reactivecache;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.playbackclient.whispercache.PrepareType;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nullable;

/**
 * The config driving whether different areas of Atv use reactive caching.
 */
public class ReactiveCacheConfig extends ConfigBase {

    /**
     * Server-typed value under this key. It defaults to NONE, so the detail page prepares nothing
     * unless a value is supplied.
     */
    private final ConfigurationValue<ReactiveCacheType> mOnDetailPage = newEnumConfigValue(
            "reactiveCacheOnDetailPage",
            ReactiveCacheType.NONE,
            ConfigType.SERVER
    );

    private final ConfigurationValue<ReactiveCacheType> mOnSearchPage = newEnumConfigValue(
            "reactiveCacheOnSearchPage",
            ReactiveCacheType.NONE,
            ConfigType.SERVER
    );

    private final ConfigurationValue<ReactiveCacheType> mOnNextEpisode = newEnumConfigValue(
            "reactiveCacheOnNextEpisode",
            ReactiveCacheType.NONE,
            ConfigType.SERVER
    );

    /**
     * Launching next-episode requests read this separate key; onNextEpisode chooses between the
     * two.
     */
    private final ConfigurationValue<ReactiveCacheType> mOnNextEpisodeLaunch = newEnumConfigValue(
            "reactiveCacheOnNextEpisodeLaunch",
            ReactiveCacheType.NONE,
            ConfigType.SERVER
    );

    private final ConfigurationValue<ReactiveCacheType> mOnUserActivity = newEnumConfigValue(
            "reactiveCacheOnUserActivity",
            ReactiveCacheType.NONE,
            ConfigType.SERVER
    );

    /**
     * Unlike the others, second screen defaults to CONTENTCACHE rather than NONE, so it prepares
     * without any server value.
     */
    private final ConfigurationValue<ReactiveCacheType> mOnSecondScreen = newEnumConfigValue(
            "reactiveCacheOnSecondScreen",
            ReactiveCacheType.CONTENTCACHE,
            ConfigType.SERVER
    );

    @VisibleForTesting
    ReactiveCacheConfig() {
        // Config name passed to ConfigBase for all values declared in this class.
        super("aiv.reactiveCacheConfig");
    }

    /**
     * @return The singleton instance.
     */
    public static ReactiveCacheConfig getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily and
        // only once, under the JVM's class-initialisation locking.
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return  The prepare type for detail page requests or {@code null} if no prepare messages
     *          should be sent.
     */
    @Nullable
    public PrepareType onDetailPage() {
        return mOnDetailPage.getValue().getPrepareType();
    }

    /**
     * @return  The prepare type for search page requests or {@code null} if no prepare messages
     *          should be sent.
     */
    @Nullable
    public PrepareType onSearchPage() {
        return mOnSearchPage.getValue().getPrepareType();
    }

    /**
     * @return  The prepare type for next episode requests or {@code null} if no prepare messages
     *          should be sent.
     */
    @Nullable
    public PrepareType onNextEpisode(boolean isLaunching) {
        return isLaunching ? mOnNextEpisodeLaunch.getValue().getPrepareType() :
                mOnNextEpisode.getValue().getPrepareType();
    }

    /**
     * @return  The prepare type for user activity requests or {@code null} if no prepare messages
     *          should be sent.
     */
    @Nullable
    public PrepareType onUserActivity() {
        return mOnUserActivity.getValue().getPrepareType();
    }

    /**
     * @return  The prepare type for second screen requests or {@code null} if no prepare messages
     *          should be sent.
     */
    @Nullable
    public PrepareType onSecondScreen() {
        return mOnSecondScreen.getValue().getPrepareType();
    }

    // Holder
    private static class SingletonHolder {
        private static final ReactiveCacheConfig INSTANCE = new ReactiveCacheConfig();
    }
}
