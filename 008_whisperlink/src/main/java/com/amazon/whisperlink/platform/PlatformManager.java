package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.event.EventManager;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.PlatformUtil;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This will take care of platform specific initialization It also will provide
 * APIs for platform specific access Any Whisper component which needs platform
 * specific APIs needs to get this using getPlatform call
 */

public class PlatformManager {

    private static final String TAG = "PlatformManager";

    /**
     * Counter value at which start() does the real work and below which stop() tears everything
     * down.
     */
    private static final int FIRST_TIME_START = 1;

    protected Object mPlatformObject;

    protected WPPlatform mPlatformImpl;

    protected EventManager eventManager;

    protected boolean canSleep = true;

    // started counter
    protected static AtomicInteger mStartCounter = new AtomicInteger();

    // map: channel id -> internal channel.
    protected ConcurrentHashMap<String, TInternalCommunicationChannelFactory> mInternalChannels;

    // map: channel id -> external channel.
    protected ConcurrentHashMap<String, TExternalCommunicationChannelFactory> mExternalChannels;

    /**
     * Single instance. It is set only by initialize() and is never cleared here.
     */
    protected static PlatformManager mPlatformManager;

    /**
     * This initializes the platform and hooks the initialized platform in WP
     * core
     *
     * @param platform This is platform specific
     * @param props All the properties required for platform and Whisperplay
     * core to serve request are collected from platform consumer in this object
     */
    public static synchronized PlatformManager initialize(Object platform,
            Map<String, Object> props) throws IllegalArgumentException {
        if (mPlatformManager != null) {
            // InvalidParameterException extends IllegalArgumentException, so this still fits the
            // declared throws clause.
            throw new InvalidParameterException("Platform already initialized!!");
        }
        mPlatformManager = new PlatformManager();
        mPlatformManager.doInitialization(platform, props);
        return mPlatformManager;
    }

    /**
     * @return Platform object which user passed during initialization
     */
    public Object getPlatformObject() {
        return mPlatformObject;
    }

    protected void doInitialization(Object platformObject, Map<String, Object> props)
            throws IllegalArgumentException {
        mPlatformObject = platformObject;

        String impl = (String) props.get("wp.property.platform");
        if (impl == null) {
            throw new IllegalArgumentException(
                    "Platform impl must be set!! - Property value is: wp.property.platform");
        }

        // Only a loaded class that is not a WPPlatform is turned into IllegalArgumentException
        // here. Anything else createObject throws passes through unchanged.
        try {
            mPlatformImpl = (WPPlatform) PlatformUtil.createObject(impl);
        } catch (ClassCastException x) {
            throw new IllegalArgumentException("Platform must implement WPPlatform.");
        }
        // The platform must be initialized before the external channels, which take their password
        // provider from it below.
        mPlatformImpl.initialize(platformObject);

        String canSleepStr = (String) props.get("wp.property.can_sleep");
        // A missing or empty value allows sleep. Any other value except "true" (case-insensitive)
        // disables it, so "yes" gives false.
        if (StringUtil.isEmpty(canSleepStr)) {
            canSleep = true;
        } else {
            canSleep = Boolean.parseBoolean(canSleepStr);
        }

        eventManager = new EventManager();

        List<String> internalTransports = (List<String>) props
                .get("wp.property.channels.internal");
        // An empty list is rejected, but a list whose classes all fail to load is not. That leaves
        // an empty map and only logged warnings.
        if (internalTransports == null || internalTransports.isEmpty()) {
            throw new IllegalArgumentException("No internal transports "
                    + "specified, property: wp.property.channels.internal");
        } else {
            mInternalChannels = new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
            for (String transportClassName : internalTransports) {
                try {
                    TInternalCommunicationChannelFactory channel = (TInternalCommunicationChannelFactory) PlatformUtil
                            .createObject(transportClassName);
                    // Channels are keyed by their own id, so a later factory with the same id
                    // replaces an earlier one.
                    mInternalChannels.put(channel.getCommunicationChannelId(), channel);
                } catch (Throwable e) {
                    Log.warning(TAG, "Failed to load internal transport: " + transportClassName
                            + "message=" + e.getMessage());
                }
            }
        }

        List<String> externalTransports = (List<String>) props
                .get("wp.property.channels.external");
        if (externalTransports == null || externalTransports.isEmpty()) {
            throw new IllegalArgumentException("No external transports "
                    + "specified, property: wp.property.channels.external");
        } else {
            mExternalChannels = new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();
            for (String transportClassName : externalTransports) {
                try {
                    TExternalCommunicationChannelFactory channel = (TExternalCommunicationChannelFactory) PlatformUtil
                            .createObject(transportClassName);
                    // Only external channels get initialize(), with the platform object, all props
                    // and the password provider.
                    channel.initialize(platformObject, props, getPasswordProvider());
                    mExternalChannels.put(channel.getCommunicationChannelId(), channel);
                } catch (Throwable e) {
                    Log.warning(TAG, "Failed to load external transport: " + transportClassName
                            + "message=" + e.getMessage());
                }
            }
        }
    }

    /**
     *
     * @return This will gives back the platform object initialized using the
     * initialize call
     */
    public static synchronized PlatformManager getPlatform() {
        return mPlatformManager;
    }

    /**
     * Start everything.
     *
     * @throws Exception
     */
    public synchronized void start() throws Exception {
        // Each start() must be matched by one stop(). Only the first start does any work, so
        // start, start, stop leaves the count at 1 and everything running.
        int counter = mStartCounter.incrementAndGet();
        if (counter > FIRST_TIME_START) {
            Log.info(TAG,
                    "Platform has already started, and don't need"
                    + " to start it again: " + "counter=" + counter);
            return;
        }

        // Consumer init runs on its own thread so start() does not wait for it. It may overlap the
        // channel starts below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                whisperlinkConsumerInit();
            }
        }).start();

        // Start order is platform, then internal, then external channels. stop() runs in the
        // reverse order.
        mPlatformImpl.start();
        for (TInternalCommunicationChannelFactory channel : mInternalChannels.values()) {
            channel.start();
        }

        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.start();
        }
    }

    protected void whisperlinkConsumerInit() {
        WhisperLinkUtil.whisperlinkConsumerInit(getAppId());
    }

    /**
     * Stop everything.
     */
    public synchronized void stop() {
        int counter = mStartCounter.decrementAndGet();
        // Teardown runs whenever the count falls below 1. That includes an extra stop() that
        // drives it negative.
        if (counter >= FIRST_TIME_START) {
            Log.info(TAG, "Other components are using the platform object, "
                    + "and don't stop platform now. " + "counter=" + counter);
            return;
        }
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.stop();
        }

        for (TInternalCommunicationChannelFactory channel : mInternalChannels.values()) {
            channel.stop();
        }

        mPlatformImpl.stop();
    }

    /**
     * Notify certain channel that the network is reconnected
     *
     * @param externalChannelId The id of the channel in subject
     */
    public void onNetworkConnected(String externalChannelId) {
        // Unknown ids are only logged, and no event reaches listeners.
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(externalChannelId);
        if (channel != null) {
            channel.onNetworkConnected();
            // The channel is told first, then listeners get the event.
            eventManager.sendOnNetworkConnectedEvent(externalChannelId);
        } else {
            Log.warning(TAG, "External channel not available :" + externalChannelId);
        }
    }

    /**
     * This is called for a channel in subject to notify that network is
     * disconnected.
     *
     * @param externalChannelId The id of the channel for which this
     * call is getting invoked
     */
    public void onNetworkDisconnected(String externalChannelId) {
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(externalChannelId);
        if (channel != null) {
            channel.onNetworkDisconnected();
            eventManager.sendOnNetworkDisconnectedEvent(externalChannelId);
        } else {
            Log.warning(TAG, "External channel not available :" + externalChannelId);
        }
    }

    /**
     * Notify platform specific components that we intend to put system to sleep.
     * Skipped when the platform can't sleep.
     */
    public void sleep() {
        // canSleep is fixed from wp.property.can_sleep at initialization.
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wake up, skip");
        } else {
            eventManager.sendOnSleepEvent();
        }
    }

    /**
     * Notify platform specific components that we woke up from sleep.
     */
    public void wakeUp() {
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wakeup, skip");
        } else {
            eventManager.sendOnWakeUpEvent();
        }
    }

    /**
     * Notifies all the modules that Time change has occured.
     */
    public void onTimeChange() {
        eventManager.sendSystemTimeChangedEvent();
    }

    public void registerListener(EventListener listener) {
        eventManager.registerListener(listener);
    }

    public void deregisterListener(EventListener listener) {
        eventManager.deregisterListener(listener);
    }

    public TExternalCommunicationChannelFactory getExternalChannel(String channelId) {
        return mExternalChannels.get(channelId);
    }

    public TInternalCommunicationChannelFactory getInternalChannel(String channelId) {
        return mInternalChannels.get(channelId);
    }

    /**
     * The description is not used; the lookup is by channelId alone.
     */
    public TInternalCommunicationChannelFactory getInternalChannel(Description description,
            String channelId) {
        return mInternalChannels.get(channelId);
    }

    public Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        // This is a live view of the concurrent map, so it reflects later adds and removals.
        return mInternalChannels.values();
    }

    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return mExternalChannels.values();
    }

    public void removeExternalChannel(String channelId) {
        // Removing before stopping means lookups no longer find the channel while it stops. A
        // removed channel is also not stopped again by stop().
        TExternalCommunicationChannelFactory channel = mExternalChannels.remove(channelId);
        if (channel == null) {
            Log.debug(TAG, "Could not get factory for channel :" + channelId);
        } else {
            Log.debug(TAG, "Stopping channel :" + channelId + " and removing");
            channel.stop();
        }
    }

    /**
     * Checks, through the platform implementation, if the passed in device is
     * the local device.
     *
     * @param d that needs to be checked for local ness
     */
    public boolean isLocalDevice(Device d) {
        return mPlatformImpl.isLocalDevice(d);
    }

    /**
     * Provides information on local device.
     *
     * @param fullInfo whether full device information is requested
     * @return local device
     */
    public Device getLocalDevice(boolean fullInfo) {
        return mPlatformImpl.getLocalDevice(fullInfo);
    }

    /**
     * Fetch the PasswordProvider for platform
     */
    public PasswordProvider getPasswordProvider() {
        return mPlatformImpl.getPasswordProvider();
    }

    public String getLocalDeviceUUID() {
        return mPlatformImpl.getLocalDeviceUUID();
    }

    /**
     * This should provide the platform/application specific unique id.
     *
     * @return platform specific application id
     */
    public String getAppId() {
        return mPlatformImpl.getAppId();
    }

    public boolean canPlatformSleep() {
        return canSleep;
    }

}
