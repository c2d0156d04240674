/*
 * Converts an intent that names a remote device by id and type id into a companion-mode launch
 * intent. It rebuilds the device key from those two extras and requires that the registry already
 * holds a non-local device for it. It then records an attempt metric for the launch mode named in
 * the intent and hands the result to SecondScreenIntentHelper with an external-launch ref marker.
 * Every failed check ends in InvalidIntentException.
 */
package com.amazon.avod.secondscreen.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.secondscreen.IntentKey;
import com.amazon.avod.secondscreen.SecondScreenIntentHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.exception.InvalidIntentException;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link CompanionModeIntentTransformer} that transforms an external {@link Intent} into an {@link Intent}
 * that can be used to start companion mode.
 */
public class ExternalIntentTransformer implements CompanionModeIntentTransformer {
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final Context mContext;

    public ExternalIntentTransformer(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final Context context) {
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        this.mContext = Preconditions.checkNotNull(context);
    }

    @Override
    public Intent transformIntent(@Nonnull final Intent intentToTransform) throws InvalidIntentException {
        Preconditions.checkNotNull(intentToTransform);

        // The factory already picks this class for external intents, but the check is repeated so
        // direct callers also get InvalidIntentException for any other intent.
        if (!SecondScreenIntentHelper.isExternalIntent(intentToTransform)) {
            throw new InvalidIntentException("External intent missing remoteDeviceId or remoteDeviceTypeId");
        }

        final String remoteDeviceId = intentToTransform.getStringExtra(IntentKey.REMOTE_DEVICE_ID.getName());
        final String remoteDeviceTypeId = intentToTransform.getStringExtra(IntentKey.REMOTE_DEVICE_TYPE_ID.getName());
        // The key is built from the raw extras and must already be in the registry; unlike the
        // WhisperPlay path, nothing is registered here, so an unknown key ends the transform.
        final RemoteDeviceKey remoteDeviceKey = new RemoteDeviceKey(remoteDeviceId, remoteDeviceTypeId);
        final RemoteDevice remoteDevice = this.mRemoteDeviceRegistry.getDeviceByDeviceKey(remoteDeviceKey);
        if (remoteDevice == null) {
            throw new InvalidIntentException("Device key could not be found in the remote device registry" + remoteDeviceKey);
        }

        final RemoteDeviceDetails remoteDeviceDetails = remoteDevice.getDeviceDetails();
        // A registry entry whose route is LOCAL is rejected, so only remote-routed devices reach
        // the launch intent.
        if (remoteDeviceDetails.getRoute() == Route.LOCAL) {
            throw new InvalidIntentException("Unsupported operation: QA automation, please don't attempt to fling "
                    + "with local remote device info " + remoteDeviceDetails);
        }

        final String asin = intentToTransform.getStringExtra("asin");
        // A missing Timecode extra becomes -1, which is passed unchanged to the launch intent
        // builder.
        final long timecode = intentToTransform.getLongExtra("Timecode", -1);
        final String stringLaunchMode = intentToTransform.getStringExtra(IntentKey.LAUNCH_MODE.getName());
        final SecondScreenLaunchContext.LaunchMode launchMode =
                SecondScreenLaunchContext.LaunchMode.fromName(stringLaunchMode);

        // The attempt is recorded under the launch mode's perf event and the device key before the
        // intent is built.
        SecondScreenProfiler.onEvent(launchMode.getPerfEvent(), SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT,
                remoteDeviceKey);
        // The launch context is stamped with the current wall-clock time in milliseconds; its
        // second argument is null.
        final SecondScreenLaunchContext launchContext =
                new SecondScreenLaunchContext(launchMode, null, System.currentTimeMillis());

        DLog.logf("Transforming external intent with device key %s to one with remote device details: %s",
                remoteDeviceKey, remoteDeviceDetails);
        String refMarker = mContext.getString(R.string.ref_ss_start_companionMode_from_external);
        return SecondScreenIntentHelper.getIntentToLaunchCompanionMode(mContext, asin, timecode,
                remoteDeviceKey, refMarker, launchContext);
    }
}
