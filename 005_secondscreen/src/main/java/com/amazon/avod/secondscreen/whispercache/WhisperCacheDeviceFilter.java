package com.amazon.avod.secondscreen.whispercache;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Selects the remote devices that should be whisper cached.
 * 
 * @note All the methods are expected to be called from any non-UI thread
 */
public class WhisperCacheDeviceFilter {

    /**
     * Upper bound on the number of devices returned; zero or a negative value yields an empty
     * result.
     */
    private final int mMaxNumberOfDevicesTo2SWhisperCache;

    /**
     * Constructs the WhisperCacheDeviceFilter from the given secondScreen config.
     */
    public WhisperCacheDeviceFilter(final @Nonnull SecondScreenConfig secondScreenConfig) {
        this(secondScreenConfig.getMaxNumberOfDevicesTo2SWhisperCache());
    }

    /**
     * Constructs the WhisperCacheDeviceFilter from provided configs. Supposed to be used by unit tests.
     */
    @VisibleForTesting
    WhisperCacheDeviceFilter(final int maxNumberOfDevicesTo2SWhisperCache) {
        mMaxNumberOfDevicesTo2SWhisperCache = maxNumberOfDevicesTo2SWhisperCache;
    }

    /**
     * <p>Returns the non-local devices which support whisper cache, up to the configured maximum.
     * 
     * @param  devices
     *         all devices
     * @return the collection of devices to whisper cache
     */
    public @Nonnull Collection<ATVRemoteDevice> getDevicesForWhisperCaching(
            final @Nonnull Collection<ATVRemoteDevice> devices) {
        // Must run off the UI thread; a call from the UI thread throws.
        ThreadUtils.throwIfCalledFromUI();
        Preconditions.checkNotNull(devices);

        final List<ATVRemoteDevice> resultList = new ArrayList<ATVRemoteDevice>();

        // Input order decides which devices are kept when more qualify than the limit allows.
        for (final ATVRemoteDevice device : devices) {
            // Checked before each device, so the warning is logged only when devices remain after
            // the limit is reached; with a limit of 2, the third device is never looked at.
            if (resultList.size() >= mMaxNumberOfDevicesTo2SWhisperCache) {
                DLog.warnf("We've reached the max number of devices (%d). Skip the rest", mMaxNumberOfDevicesTo2SWhisperCache);
                DLog.logf("All devices: %s", devices);

                break;
            }

            // Devices on the local route are skipped without logging.
            if (device.getDeviceDetails().getRoute() == Route.LOCAL) {
                continue;
            }

            if (!device.supportsFeature(ATVRemoteDevice.DeviceFeature.WHISPER_CACHE)) {
                DLog.logf("Ignore this device (%s) because it does not support whisper cache", device);
                continue;
            }

            resultList.add(device);
        }

        DLog.logf("Devices to whisper cache: %s", resultList);
        // Callers get a read-only view of the list.
        return Collections.unmodifiableCollection(resultList);
    }
}
