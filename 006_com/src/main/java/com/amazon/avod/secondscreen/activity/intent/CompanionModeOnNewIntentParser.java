package com.amazon.avod.secondscreen.activity.intent;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.secondscreen.IntentKey;
import com.amazon.avod.secondscreen.exception.InvalidIntentException;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Inspects a new intent used to re-launch the companion mode activity and generates an
 * {@link IntentParsingResult} which will notify the caller to whether it should take action and
 * relaunch the activity.
 */
@NotThreadSafe 
public class CompanionModeOnNewIntentParser {

    // Timers
    private static final String TRACE_DESERIALIZE_STRING = "DeserializingRemoteDevice";

    // Data
    private final RemoteDeviceKey mRemoteDeviceKey;

    // External objects
    private final MediaPlayerContext mMediaPlayerContext;
    private final VideoDispatchData.ExternalFactory mVideoDispatchDataFactory;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;

    /**
     * Constructor. Initialize all final fields and verify they aren't null.
     * @param remoteDeviceKey the current {@link RemoteDeviceKey}
     * @param mediaPlayerContext current {@link MediaPlayerContext}
     * @param context app's {@link Context}
     * @param remoteDeviceRegistry the app's {@link RemoteDeviceRegistry}
     */
    public CompanionModeOnNewIntentParser(@Nonnull final RemoteDeviceKey remoteDeviceKey,
                                          @Nonnull final MediaPlayerContext mediaPlayerContext,
                                          @Nonnull final Context context,
                                          @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        // The public constructor builds the dispatch-data factory with the companion mode
        // revisit-fallback ref marker. The package-visible constructor takes the factory directly,
        // so tests can supply their own.
        this(remoteDeviceKey, mediaPlayerContext, 
             new VideoDispatchData.ExternalFactory(context, PlaybackRefMarkers.getCompanionModeRefMarkers().getRevisitFallback()), 
             remoteDeviceRegistry);
    }

    /**
     * @see CompanionModeOnNewIntentParser(RemoteDeviceKey, MediaPlayerContext, Context, RemoteDeviceRegistry)
     *
     * @param factory a factory to create a {@link VideoDispatchData} object from the incoming intent.
     */
    @VisibleForTesting
    CompanionModeOnNewIntentParser(@Nonnull final RemoteDeviceKey remoteDeviceKey,
                                   @Nonnull final MediaPlayerContext mediaPlayerContext,
                                   @Nonnull final VideoDispatchData.ExternalFactory factory,
                                   @Nonnull RemoteDeviceRegistry remoteDeviceRegistry) {
        mRemoteDeviceKey = Preconditions.checkNotNull(remoteDeviceKey, "key");
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext, "context");
        mVideoDispatchDataFactory = Preconditions.checkNotNull(factory, "factory");
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "registry");
    }

    /**
     * Inspect a new intent that is used to re-launch the activity. 
     * @return {@link IntentParsingResult} based on whether we need to take any action on the new intent.
     * @throws InvalidIntentException if no device key is found in the intent, or if no ASIN is found in the
     *                                intent. The exception message will describe the error.
     */
    public IntentParsingResult processOnNewIntent(@Nonnull final Intent intent) throws InvalidIntentException {

        // Make sure we're not in the ui thread
        ThreadUtils.throwIfCalledFromUI();
        // This runs after the UI-thread check, so a call from the UI thread fails on threading
        // before the intent is looked at.
        Preconditions.checkNotNull(intent);

        // Get remote device key from the intent. If invalid, we can't do anything, so throw an
        // error.
        final TraceKey deserializeDevice = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, TRACE_DESERIALIZE_STRING);
        // Only reading the parcelable device key is traced, not the registry lookup that follows.
        final RemoteDeviceKey newDeviceKey = (RemoteDeviceKey) intent.getParcelableExtra(IntentKey.REMOTE_DEVICE_KEY.getName());
        Profiler.endTrace(deserializeDevice);

        // A missing key throws before the registry is consulted.
        if (newDeviceKey == null) {
            throw new InvalidIntentException("New intent contains null device key");
        }

        // Find the corresponding device in the registry
        final RemoteDevice device = mRemoteDeviceRegistry.getDeviceByDeviceKey(newDeviceKey);
        // A key that is present but unknown to the registry fails with IllegalStateException, not
        // InvalidIntentException. Callers that catch only InvalidIntentException will not handle
        // it. The message, which lists every registry device, is built even when the check passes.
        Preconditions.checkState(device != null,
                String.format("There's no device with key (%s). Something went very wrong! Devices in registry: %s",
                        newDeviceKey, mRemoteDeviceRegistry.getAllDevices()));

        // If the device is a LOCAL device, we should just stop remote playback and launch a local one
        // instead. The remaining business logic are only applicable when dealing with device events
        final IntentParsingResult intentParsingResult;
        // The route is checked before the ASIN is extracted. An intent for a local device without
        // an ASIN still yields STOP_REMOTE_PLAYBACK_AND_LAUNCH_PLAYBACK_LOCALLY instead of
        // throwing.
        if (device.getDeviceDetails().getRoute() == Route.LOCAL) {
            DLog.logf("Exit companion mode to start playback locally with this new intent: %s", intent);
            intentParsingResult = IntentParsingResult.STOP_REMOTE_PLAYBACK_AND_LAUNCH_PLAYBACK_LOCALLY;
        } else {
            // Get asin from the intent. Again, if missing, we can't continue
            final VideoDispatchData videoDispatchData = mVideoDispatchDataFactory.createForIntent(intent);
            final String newAsin = videoDispatchData.getAsin();

            if (newAsin == null) {
                throw new InvalidIntentException("New intent contains null ASIN");
            }

            intentParsingResult = parseIntent(intent, newDeviceKey, newAsin);
        }

        return intentParsingResult;
    }

    /**
     * Validates the new intent and returns companion mode intent parsing result
     */
    private IntentParsingResult parseIntent(@Nonnull final Intent intent, @Nonnull final RemoteDeviceKey newDeviceKey,
            @Nonnull final String newAsin) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(newDeviceKey);
        Preconditions.checkNotNull(newAsin);

        final IntentParsingResult intentParsingResult;
        final String oldAsin = mMediaPlayerContext.getAsin();
        // The comparison is against the key this parser was constructed with, not against the
        // registry entry found above.
        final boolean isSameDevice = mRemoteDeviceKey.equals(newDeviceKey);
        // equals is called on the new ASIN, which is known to be non-null. A null current ASIN
        // gives false rather than a NullPointerException.
        final boolean isSameAsin = newAsin.equals(oldAsin);

        // Outcomes: same device and same ASIN gives NO_ACTION. A new device with the same ASIN
        // stops remote playback and starts a new activity. A new ASIN gives
        // START_NEW_COMPANION_ACTIVITY whatever the device, so the same device with a new title
        // does not stop playback first.
        if (isSameDevice && isSameAsin) {
            // If the device details and asin is the same, ignore
            DLog.logf("Same device details (%s), same ASIN (%s). Ignore!", mRemoteDeviceKey, oldAsin);
            intentParsingResult = IntentParsingResult.NO_ACTION;
        } else if (isSameAsin) {
            // If asin is the same, then it means this is a remoteDeviceId switch. Stop current
            // playback but continue
            intentParsingResult = IntentParsingResult.STOP_REMOTE_PLAYBACK_AND_START_NEW_COMPANION_ACTIVITY;
        } else {
            intentParsingResult = IntentParsingResult.START_NEW_COMPANION_ACTIVITY;
        }
        return intentParsingResult;
    }

    /**
     * Enum to tell what actions we need to take based on the incoming intent. Details are shown within the enum
     * options.
     */
    public enum IntentParsingResult {
        NO_ACTION, // The given intent is ignored and will take no action
        STOP_REMOTE_PLAYBACK_AND_LAUNCH_PLAYBACK_LOCALLY, // Current playback should be stopped and begin a new playback locally with the intent
        START_NEW_COMPANION_ACTIVITY, // A new companion mode activity should be started with the given intent
        STOP_REMOTE_PLAYBACK_AND_START_NEW_COMPANION_ACTIVITY // Current remote playback should be stopped, and start a new companion mode activity with the given intent
    }
 }
