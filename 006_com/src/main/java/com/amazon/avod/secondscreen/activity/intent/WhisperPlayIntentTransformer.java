/*
 * Turns a WhisperPlay intent into a companion-mode launch intent. It resolves the WhisperLink
 * Device named by the uuid extra and derives its remote device key. If the registry lacks that
 * key, it waits up to five seconds for SecondScreenManager to initialize, then registers the
 * device through the manager's WhisperPlay registration helper. The asin and timecode come from
 * the statusEvent object inside the player_status JSON extra. The launch always uses JOIN_SESSION
 * mode with the activity-view ref marker.
 */
package com.amazon.avod.secondscreen.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.StatusEventHelper;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.secondscreen.SecondScreenIntentHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.secondscreen.exception.InvalidIntentException;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.WhisperPlayDeviceRegistrationHelper;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link CompanionModeIntentTransformer} that will extract whisperplay information from
 * the provided WP {@link Intent}. This information will then be used to generate a new
 * {@link Intent} that can be used to launch Companion Mode.
 */
public class WhisperPlayIntentTransformer implements CompanionModeIntentTransformer {
    /**
     * Upper bound, in seconds, on the blocking wait for SecondScreenManager initialization; it is
     * used only when the device is not yet registered.
     */
    private static final long WAIT_TIME_SECONDS = 5L;

    private final Context mContext;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final SecondScreenManager mSecondScreenManager;

    public WhisperPlayIntentTransformer(@Nonnull final Context context,
            @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final SecondScreenManager secondScreenManager) {
        this.mContext = Preconditions.checkNotNull(context, "context");
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "registry");
        this.mSecondScreenManager = Preconditions.checkNotNull(secondScreenManager, "ssManager");
    }

    @Override
    public Intent transformIntent(@Nonnull final Intent intentToTransform) throws InvalidIntentException {
        Preconditions.checkNotNull(intentToTransform);
        // The type check runs before the UI-thread check, so a non-WhisperPlay intent is rejected
        // even when called on the UI thread.
        if (!SecondScreenIntentHelper.isWhisperPlayIntent(intentToTransform)) {
            throw new InvalidIntentException("Intent is not a WhisperPlay intent");
        }

        // This path can block for up to WAIT_TIME_SECONDS while waiting for initialization, so it
        // must run off the UI thread.
        ThreadUtils.throwIfCalledFromUI();
        DLog.logf("Transforming WhisperPlay intent: %s", intentToTransform);

        // Extract information from the intent
        final Device device = getDeviceFromWPIntent(intentToTransform);
        // A uuid that WhisperLinkUtil cannot resolve throws before this point, and the key is
        // computed from the resolved Device rather than read from the intent.
        final RemoteDeviceKey remoteDeviceKey = RemoteDeviceDetailsHelper.getDeviceKeyForDevice(device);
        final RemoteDevice remoteDevice =
                this.mRemoteDeviceRegistry.getDeviceByDeviceKey(remoteDeviceKey);
        // The wait and the registration happen only on a registry miss, so a device that is
        // already known causes no blocking.
        if (remoteDevice == null) {
            // Wait for the second screen manager to finish initializing. Throw an error if it
            // times out.
            boolean isInitialized =
                    this.mSecondScreenManager.waitForInitialization(WAIT_TIME_SECONDS, TimeUnit.SECONDS);
            // A false result means the wait timed out, and the intent is rejected instead of
            // registering through an uninitialized manager.
            if (!isInitialized) {
                DLog.errorf(
                        "Second screen manager is not yet initialized after waiting for %s" +
                        " seconds. Throw exception.", WAIT_TIME_SECONDS);
                throw new InvalidIntentException("Second screen manager is not yet initialized");
            }
            // The device is not in the registry yet, so register it.
            this.mSecondScreenManager.getWpDeviceRegistrationHelper()
                    .registerWhisperPlayDevice(device,
                            WhisperPlayDeviceRegistrationHelper.RegistrationEntryPoint.ACTIVITY_VIEW);
        }
        
        // The status is parsed after any registration, so a malformed player_status throws only
        // after the device may already have been added.
        final ATVDeviceStatusEvent atvDeviceStatusEvent = getATVDeviceStatusEventFromWPIntent(intentToTransform);
        
        // Unlike the external path, the mode is fixed to JOIN_SESSION whatever the intent's extras
        // are, and the attempt metric below uses that mode's perf event.
        SecondScreenLaunchContext launchContext =
                new SecondScreenLaunchContext(SecondScreenLaunchContext.LaunchMode.JOIN_SESSION, null,
                        System.currentTimeMillis());
        SecondScreenProfiler.onEvent(launchContext.getLaunchMode().getPerfEvent(),
                SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, remoteDeviceKey);

        String refMarker = mContext.getString(R.string.ref_ss_start_companionMode_from_activityview);
        return SecondScreenIntentHelper.getIntentToLaunchCompanionMode(mContext,
                atvDeviceStatusEvent.getAsin(),
                atvDeviceStatusEvent.getTimecode(),
                remoteDeviceKey,
                refMarker,
                launchContext);
    }

    /**
     * Parses the player_status extra as JSON and returns its nested statusEvent, deserialized by
     * StatusEventHelper. Both a syntax error and a missing statusEvent key raise JSONException,
     * which is logged with the raw string and turned into InvalidIntentException.
     */
    private static ATVDeviceStatusEvent getATVDeviceStatusEventFromWPIntent(Intent intent)
            throws InvalidIntentException {
        String playerStatusString = intent.getStringExtra("player_status");

        JSONObject statusEvent = null;
        
        try {
            JSONObject jsonObject = new JSONObject(playerStatusString);
            statusEvent = jsonObject.getJSONObject("statusEvent");        
        } catch (JSONException e) {
            DLog.exception(e);            
            DLog.errorf("PLAYER_STATUS event: %s", playerStatusString);
            
            throw new InvalidIntentException("Could not start companion mode from whisper play intent: the PLAYER_STATUS value is wrongly formatted");
        }

        return StatusEventHelper.deserializeEvent(statusEvent);
    }

    /**
     * Looks up the WhisperLink Device for the uuid extra; a null lookup is logged and turned into
     * InvalidIntentException, so callers never receive a null device.
     */
    private static Device getDeviceFromWPIntent(Intent intent) throws InvalidIntentException {
        String deviceUuid = intent.getStringExtra("uuid");
        Device device = WhisperLinkUtil.getDevice(deviceUuid);
        if (device == null) {
            DLog.errorf("Device is null with UUID = %s", deviceUuid);
            throw new InvalidIntentException("Could not start companion mode from whisper play intent: the Device is null");
        }
        return device;
    }
}
