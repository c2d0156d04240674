package com.amazon.avod.secondscreen;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.SecondScreenGen5Hack;
import com.amazon.avod.messaging.metrics.perf.DeviceTypeExtra;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Server-driven second screen settings. Each value falls back to the default given with it, and
 * the key string is what the server value is matched against.
 */
public class SecondScreenConfig extends ServerConfigBase {

    /**
     * Resolved from DeviceTypeExtra when the class loads. Used to build the default device sets
     * below.
     */
    @VisibleForTesting
    static final String BUELLER_DEVICE_TYPE_ID = DeviceTypeExtra.BUELLER.getDeviceTypeId();

    static final String MONTOYA_DEVICE_TYPE_ID = DeviceTypeExtra.MONTOYA.getDeviceTypeId();

    static final String WHISPER_PLAY_KINDLE_DEVICE_TYPE_ID = DeviceTypeExtra.KINDLE_TABLET.getDeviceTypeId();

    /**
     * The key is "enableSecondScreen", not the field name. Renaming the key string changes which
     * server value is read.
     */
    private final ConfigurationValue<Boolean> mShouldSecondScreenBeEnabled = newBooleanConfigValue("enableSecondScreen",
            true);

    private final ConfigurationValue<Boolean> mShouldInSceneBeEnabled = newBooleanConfigValue("shouldInSceneBeEnabled",
            true);

    /**
     * Defaults to true.
     */
    private final ConfigurationValue<Boolean> mShouldInSceneAllowDragging = newBooleanConfigValue("shouldInSceneAllowDragging",
            true);

    /**
     * Defaults to false, unlike the other in-scene flags.
     */
    private final ConfigurationValue<Boolean> mShouldInSceneUseCatchupButton = newBooleanConfigValue("shouldInSceneUseCatchupButton",
            false);

    /**
     * Defaults to true.
     */
    private final ConfigurationValue<Boolean> mShouldShowOfflineDevicesInPicker = newBooleanConfigValue("shouldShowOfflineDevicesInPicker",
            true);

    // This is the route that should be attempted first when establishing a connection to a target device.
    private final ConfigurationValue<Route> mPreferredSecondScreenCommunicationRoute = newEnumConfigValue("preferredSecondScreenCommunicationRoute",
            Route.WHISPERPLAY);

    // The amount of time the app will wait before failing companion mode if the controller does not receive the ready sign
    private final ConfigurationValue<Long> mCompanionModeSpinnerTimeoutInMillis = newLongConfigValue("companionModeSpinnerTimeoutInMillis",
            TimeUnit.SECONDS.toMillis(30));

    // Amount of time the app will wait for the companion mode device to respond to playback command before failing
    private final ConfigurationValue<Long> mCompanionModePlaybackCommandTimeoutInMillis = newLongConfigValue("companionModePlaybackCommandTimeoutInMillis",
            TimeUnit.SECONDS.toMillis(10));

    // Timeout for commands sent to a remote device
    private final ConfigurationValue<Long> mRemoteDeviceCommandTimeoutInMillis = newLongConfigValue("remoteDeviceCommandTimeoutInMillis",
            TimeUnit.SECONDS.toMillis(20));

    /**
     * Default 10 s = 10,000 ms.
     */
    private final ConfigurationValue<Long> mRemoteDeviceReadyTimeoutInMillis = newLongConfigValue("remoteDeviceReadyTimeoutInMillis",
            TimeUnit.SECONDS.toMillis(10));

    /**
     * Default 5 s = 5,000 ms.
     */
    private final ConfigurationValue<Long> mRemoteDeviceReconnectionDelayInMillis = newLongConfigValue("remoteDeviceReconnectionDelayInMillis",
            TimeUnit.SECONDS.toMillis(5));

    /**
     * Default 5 s = 5,000 ms.
     */
    private final ConfigurationValue<Long> mConnectionHeartBeatIntervalInMillis = newLongConfigValue("connectionHeartBeatIntervalInMillis",
            TimeUnit.SECONDS.toMillis(5));

    /**
     * The key ends in "InMillis" although the field name does not. Default 1 minute = 60,000 ms.
     */
    private final ConfigurationValue<Long> mRemoteDeviceRegistryMinResyncTimeMillis = newLongConfigValue("remoteDeviceRegistryMinResyncTimeInMillis",
            TimeUnit.MINUTES.toMillis(1));

    // The amount of time we're willing to wait for a response to a pullback message.
    private final ConfigurationValue<Long> mPullbackExpiryDurationMillis = newLongConfigValue("pullbackExpiryDurationMillis",
            TimeUnit.SECONDS.toMillis(5));

    // Delay before background sync is disabled
    private final ConfigurationValue<Long> mBackgroundSyncDisableDelayInMillis = newLongConfigValue("backgroundSyncDisableDelayInMillis",
            TimeUnit.SECONDS.toMillis(5));

    // Set of all device type ids that support AVOD playback. If the device type id is not in the set, it's assumed to not support AVOD.
    private final ConfigurationValue<Set<String>> mAvodPlaybackDeviceTypeIds = newStringSetConfigValue("avodPlaybackDeviceTypeIds",
                                                                                                       "",
                                                                                                       ",");

    // Set of all device type that support free video playback. If the device type id is not in the set, it's assumed to not support free video.
    private final ConfigurationValue<Set<String>> mFreeVideoPlaybackDeviceTypeIds = newStringSetConfigValue("freeVideoPlaybackDeviceTypeIds",
                                                                                                            "",
                                                                                                            ",");

    // Set of all device type that only require power on to fling
    private final ConfigurationValue<Set<String>> mOnlyRequiresPowerOnToFlingDeviceTypeIds = newStringSetConfigValue("onlyRequiresPowerOnToFlingDeviceTypeIds",
                                                                                                                     "",
                                                                                                                     ",");

    // Set of all device type ids that support WhisperCache. If the device type id is not in the set, we assume WhisperCache is not supported
    private final ConfigurationValue<Set<String>> mWhisperCacheSupportedDeviceTypeIds =
            newStringSetConfigValue("whisperCacheSupportedDeviceTypeIds",
                    Joiner.on(",").join(
                            ImmutableList.of(BUELLER_DEVICE_TYPE_ID, WHISPER_PLAY_KINDLE_DEVICE_TYPE_ID)),
                    ",");

    // Device type ids checked when deciding whether a device shows in the gen5 device picker
    private final ConfigurationValue<Set<String>> mPrimaryDeviceGen5OnlyDeviceTypeIds = newStringSetConfigValue("primaryScreenGen5OnlyDeviceTypeIds",
            Joiner.on(",").join(
                    ImmutableList.of(BUELLER_DEVICE_TYPE_ID, MONTOYA_DEVICE_TYPE_ID)),
            ",");

    // Maximum number of devices to Whisper Cache at a time
    private final ConfigurationValue<Integer> mMaxNumberOfDevicesTo2SWhisperCache = newIntConfigValue("maxNumberOfDevicesTo2SWhisperCache", 5);

    // Request sequence number
    private final ConfigurationValue<Integer> mRequestSequenceNumberMaxRetries = newIntConfigValue("requestSequenceNumberMaxRetries", 5);
    /**
     * With the default of 5 retries, five intervals of 5,000 ms add up to 25,000 ms.
     */
    private final ConfigurationValue<Long> mRequestSequenceNumberRetryIntervalMillis = newLongConfigValue("requestSequenceNumberRetryIntervalMillis",
            TimeUnit.SECONDS.toMillis(5));

    // Device types to ignore via cloud. Bueller is ignored unless running on gen5
    private final ConfigurationValue<Set<String>> mIgnoredViaCloudDeviceTypeIds = newStringSetConfigValue("ignoredViaCloudDeviceTypeIds",
            Joiner.on(",").join(
                    SecondScreenGen5Hack.isGen5() ? ImmutableList.of() : ImmutableList.of(BUELLER_DEVICE_TYPE_ID)),
            ",");

    // The amount of time we're willing to wait for a WhisperPlay connection to be established
    private final ConfigurationValue<Long> mWhisperPlayConnectionTimeoutInMillis = newLongConfigValue("whisperPlayConnectionTimeoutInMillis",
            TimeUnit.SECONDS.toMillis(10));

    // Toggles for 2SD whispercache in detail page, companion mode and playback
    private final ConfigurationValue<Boolean> mIsDetailPageWhisperCacheEnabled = newBooleanConfigValue("isDetailPage2SWhisperCacheEnabled", true);
    /**
     * The key uses "2S" while the field name does not. Defaults to true.
     */
    private final ConfigurationValue<Boolean> mIsCompanionModeWhisperCacheEnabled = newBooleanConfigValue("isCompanionMode2SWhisperCacheEnabled", true);
    /**
     * The key uses "2S" while the field name does not. Defaults to true.
     */
    private final ConfigurationValue<Boolean> mIsPlaybackWhisperCacheEnabled = newBooleanConfigValue("isPlayback2SWhisperCacheEnabled", true);

    //this is for the one-tap-to-fling from detail page ux flow
    private final ConfigurationValue<Boolean> mIsOneTapFlingEnabled = newBooleanConfigValue("isDetailPage2SOneTapFlingEnabled", false);

    /**
     * Lazy holder idiom: the config is built on the first call.
     */
    public static final SecondScreenConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Singleton - Package-private so that clients must use getInstance(). Exists for testing purposes.
     */
    @VisibleForTesting
    SecondScreenConfig() {
        // do nothing
    }

    /**
     * This determines if the 2nd screen capabilities should be enabled
     *
     * @return True if the secondary screen flow should be enabled
     */
    public boolean getShouldSecondScreenBeEnabled() {
        // Every getter reads the ConfigurationValue on each call. Nothing is cached in this class.
        return mShouldSecondScreenBeEnabled.getValue();
    }

    /**
     * This determines if the in-scene component should be enabled
     *
     * @return True if the in-scene component should be enabled
     */
    public boolean getShouldInSceneBeEnabled() {
        return mShouldInSceneBeEnabled.getValue();
    }

    /**
     * Whether the in scene should allow dragging
     *
     * @return true/false
     */
    public boolean getShouldInSceneAllowDragging() {
        return mShouldInSceneAllowDragging.getValue();
    }

    /**
     * Whether the in scene should use the catch up button.
     *
     * @return true/false.
     */
    public boolean getShouldInSceneUseCatchupButton() {
        return mShouldInSceneUseCatchupButton.getValue();
    }

    /**
     * @return The route that should be attempted first when establishing a connection to a target device.
     */
    public Route getPreferredCommunicationRoute() {
        // Defaults to Route.WHISPERPLAY.
        return mPreferredSecondScreenCommunicationRoute.getValue();
    }

    /**
     * @return The amount of time the app will wait before failing companion mode if the controller does not receive the ready sign.
     */
    public long getCompanionModeSpinnerTimeoutInMillis() {
        // Default 30 s = 30,000 ms.
        return mCompanionModeSpinnerTimeoutInMillis.getValue();
    }

    /**
     * @return The amount of time the app will wait for the companion mode device to respond to playback command before failing.
     */
    public long getCompanionModePlaybackCommandTimeoutInMillis() {
        // Default 10 s = 10,000 ms.
        return mCompanionModePlaybackCommandTimeoutInMillis.getValue();
    }

    public long getRemoteDeviceCommandTimeoutInMillis() {
        // Default 20 s = 20,000 ms.
        return mRemoteDeviceCommandTimeoutInMillis.getValue();
    }

    public long getRemoteDeviceReadyTimeoutInMillis() {
        // Default 10 s = 10,000 ms.
        return mRemoteDeviceReadyTimeoutInMillis.getValue();
    }

    public long getRemoteDeviceReconnectionDelayInMillis() {
        // Default 5 s = 5,000 ms.
        return mRemoteDeviceReconnectionDelayInMillis.getValue();
    }

    public long getConnectionHeartBeatIntervalInMillis() {
        // Default 5 s = 5,000 ms.
        return mConnectionHeartBeatIntervalInMillis.getValue();
    }

    public long getRemoteDeviceRegistryMinResyncTimeInMillis() {
        // Default 60,000 ms.
        return mRemoteDeviceRegistryMinResyncTimeMillis.getValue();
    }

    public long getBackgroundSyncDisableDelayInMillis() {
        // Default 5 s = 5,000 ms.
        return mBackgroundSyncDisableDelayInMillis.getValue();
    }

    public boolean isDeviceAdSupported(final String deviceTypeId) {
        // The set is parsed from a comma-separated value. Any id not listed counts as unsupported.
        return mAvodPlaybackDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    public boolean isFreeVideoPlaybackSupportedOnDevice(final String deviceTypeId) {
        // The set is parsed from a comma-separated value. Any id not listed counts as unsupported.
        return mFreeVideoPlaybackDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    public boolean doesDeviceOnlyRequirePowerOnToFling(final String deviceTypeId) {
        return mOnlyRequiresPowerOnToFlingDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    public boolean doesDeviceSupportWhisperCache(final String deviceTypeId) {
        // By default this lists the Bueller and Kindle tablet type ids.
        return mWhisperCacheSupportedDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    public boolean shouldDeviceShowInDevicePickerGen5(final String deviceTypeId) {
        // By default this lists the Bueller and Montoya type ids.
        return mPrimaryDeviceGen5OnlyDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    public int getMaxNumberOfDevicesTo2SWhisperCache() {
        // Default 5.
        return mMaxNumberOfDevicesTo2SWhisperCache.getValue();
    }

    @VisibleForTesting
    ConfigurationValue<Set<String>> getOnlyRequiresPowerOnToFlingDeviceTypeIds() {
        // Returns the ConfigurationValue itself rather than its value, so tests can work with the
        // setting directly.
        return mOnlyRequiresPowerOnToFlingDeviceTypeIds;
    }

    public boolean getShouldShowOfflineDevicesInPicker() {
        return mShouldShowOfflineDevicesInPicker.getValue();
    }

    /** How long a pullback can live before it expires
     * @return the duration
     */
    public long getPullbackExpiryDurationMillis() {
        // Default 5 s = 5,000 ms.
        return mPullbackExpiryDurationMillis.getValue();
    }

    /**
     * @return {@link #mRequestSequenceNumberMaxRetries}'s current value.
     */
    public int getRequestSequenceNumberMaxRetries() {
        // Default 5.
        return mRequestSequenceNumberMaxRetries.getValue();
    }

    /**
     * @return {@link #mRequestSequenceNumberRetryIntervalMillis}'s current value.
     */
    public long getRequestSequenceNumberRetryIntervalMillis() {
        // Default 5,000 ms.
        return mRequestSequenceNumberRetryIntervalMillis.getValue();
    }

    /*
     * Whether or not a device should be ignored via cloud
     */
    public boolean shouldIgnoreDeviceTypeIdViaCloud(@Nonnull final String deviceTypeId) {
        // A null id throws NullPointerException instead of returning false.
        Preconditions.checkNotNull(deviceTypeId);
        // The default set depends on SecondScreenGen5Hack.isGen5(), evaluated once when the
        // singleton is built. It is empty on gen5 and holds the Bueller type id otherwise.
        return mIgnoredViaCloudDeviceTypeIds.getValue().contains(deviceTypeId);
    }

    /**
     * @return Timeout used for waiting for WhisperPlay connections to be established
     */
    public long getWhisperPlayConnectionTimeoutInMillis() {
        // Default 10 s = 10,000 ms.
        return mWhisperPlayConnectionTimeoutInMillis.getValue();
    }

    /**
     * @return whether or not whispercache is enabled in detail page for remote 2S devices
     */
    public boolean isDetailPageWhisperCacheEnabled() {
        // Defaults to true.
        return mIsDetailPageWhisperCacheEnabled.getValue();
    }

    /**
     * @return whether or not whispercache is enabled in companion mode for remote 2S devices
     */
    public boolean isCompanionModeWhisperCacheEnabled() {
        // Defaults to true.
        return mIsCompanionModeWhisperCacheEnabled.getValue();
    }

    /**
     * @return whether or not whispercache is enabled in playback page for remote 2S devices
     */
    public boolean isPlaybackWhisperCacheEnabled() {
        // Defaults to true.
        return mIsPlaybackWhisperCacheEnabled.getValue();
    }

    /**
     *
     * @return true if one-tap-to-fling from detail page is enabled; always false
     */
    public boolean isOneTapFlingEnabled() {
        return false;
    }

    private static final class SingletonHolder {
        /**
         * Built when getInstance() first loads this holder.
         */
        private static final SecondScreenConfig INSTANCE = new SecondScreenConfig();
    }
}
