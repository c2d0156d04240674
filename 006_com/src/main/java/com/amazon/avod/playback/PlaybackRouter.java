/*
 * Routes a play request either to an active remote-device session or to local playback. The Item
 * overload asks the remote-playback helper for an active device key; with a key it joins that
 * device's companion session, and without one it starts a local player. The helper is destroyed
 * after every such call. The ASIN overload fetches item details when a data connection exists and
 * then reuses the Item overload. With no connection or a failed lookup, it plays locally by ASIN
 * and skips remote routing.
 */
package com.amazon.avod.playback;

import android.app.Activity;

import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Playback router for the Android Video App.
 */
public class PlaybackRouter {
    /**
     * Checked before any network lookup; with no connection, the ASIN path goes straight to local
     * playback.
     */
    private final DataConnection mDataConnection;
    /**
     * Resolves an ASIN into an Item so the remote-or-local choice can be made.
     */
    private final GetAsinDetailsServiceClient mGetAsinDetailsClient;
    /**
     * Each startPlayback(Item) call ends by calling destroy() on this same instance.
     */
    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    private final CompanionModeLauncher mCompanionModeLauncher;

    /**
     * {@link PlaybackRouter} constructor.
     */
    public PlaybackRouter(@Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient) {
        // The public constructor builds the helper from the global device registry and creates a
        // new launcher.
        this(dataConnection, getAsinDetailsClient,
                new ItemRemotePlaybackHelper(RemoteDeviceRegistry.getRegistry()),
                new CompanionModeLauncher());
    }

    /**
     * Lets tests replace the helper and launcher. Every dependency is null-checked here, so a null
     * fails at construction instead of at playback.
     */
    @VisibleForTesting
    PlaybackRouter(@Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient,
            @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
            @Nonnull final CompanionModeLauncher companionModeLauncher) {
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mItemRemotePlaybackHelper =
                Preconditions.checkNotNull(itemRemotePlaybackHelper, "helper");
        mGetAsinDetailsClient = Preconditions.checkNotNull(getAsinDetailsClient, "asinDetailsClient");
        mCompanionModeLauncher = Preconditions.checkNotNull(companionModeLauncher, "launcher");
    }

    /**
     * Starts playback process for the given item via Android activity.
     *
     * @param activity The activity to start playback with.
     * @param item The item to be played.
     * @param refMarker ref marker to be set with the playback start.
     */
    public void startPlayback(@Nonnull final Activity activity, @Nonnull final Item item, @Nonnull final String refMarker) {
        DLog.logf("starting playback: item = %s", item);

        final String profilerMessage = String.format("PlaybackRouter:startPlayback:item=%s", item);
        // The trace is ended in finally, so it is closed even when routing throws.
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, profilerMessage);

        try {
            // A null key means no remote device is active for this item, so playback stays on this
            // device.
            final RemoteDeviceKey remoteDeviceKey = mItemRemotePlaybackHelper.getActiveDeviceKey(item);
            if (remoteDeviceKey != null) {
                launchCompanionMode(activity, remoteDeviceKey, item, refMarker);
            } else {
                launchLocalPlayback(activity, item, refMarker);
            }
        } finally {
            // Runs even if a launch throws, so the helper is destroyed after every call.
            mItemRemotePlaybackHelper.destroy();
            Profiler.endTrace(key);
        }
    }

    /**
     * Starts playback process for the given asin via Android activity.
     *
     * @param activity The activity to start playback with.
     * @param asin The asin to be played.
     * @param refMarker ref marker to be set with the playback start.
     */
    public void startPlayback(@Nonnull final Activity activity, @Nonnull final String asin, @Nonnull final String refMarker) {
        // A null or empty ASIN or ref marker fails with IllegalArgumentException before any
        // logging, tracing or network call.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(refMarker));

        DLog.logf("starting playback: asin = %s", asin);

        final String traceMessage = String.format("PlaybackRouter:startPlayback:asin=%s", asin);
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, traceMessage);

        try {
            // Offline, the ASIN cannot be resolved to an Item, so remote routing is never
            // attempted.
            if (mDataConnection.hasDataConnection()) {
                try {
                    final GetASINDetailsParamBuilder paramBuilder = GetASINDetailsParamBuilder.buildForAsin(asin);
                    final Item item = mGetAsinDetailsClient.getASINDetails(paramBuilder);

                    // Delegates to the Item overload, which opens its own nested trace and makes
                    // the remote-or-local choice.
                    startPlayback(activity, item, refMarker);
                } catch (final HttpException ex) {
                    // Both HTTP and remote-service failures fall back to local playback by ASIN;
                    // any other exception propagates once the outer trace ends.
                    DLog.exceptionf(ex, "failed call to GetAsinDetails: asin = %s", asin);
                    launchLocalPlayback(activity, asin, refMarker);
                } catch (final AVODRemoteException ex) {
                    DLog.exceptionf(ex, "failed call to GetAsinDetails: asin = %s", asin);
                    launchLocalPlayback(activity, asin, refMarker);
                }
            } else {
                DLog.logf("no data connection found: asin = %s", asin);
                launchLocalPlayback(activity, asin, refMarker);
            }
        } finally {
            Profiler.endTrace(key);
        }
    }

    private void launchCompanionMode(final Activity activity,
            final RemoteDeviceKey remoteDeviceKey, final Item item, final String refMarker) {
        DLog.logf("lauching companion mode: item = %s, remote device key = %s",
                item, remoteDeviceKey);

        // Passes the same app-entry flag that local playback uses.
        mCompanionModeLauncher.joinExistingSession(activity, remoteDeviceKey, item, refMarker,
                startAsAppEntryDelegate(activity));
    }

    private void launchLocalPlayback(final Activity activity, final Item item, final String refMarker) {
        DLog.logf("lauching local playback: item = %s", item);

        // Builds an initiator for the activity and ref marker, sets the app-entry flag, then
        // starts playback with the full Item.
        PlaybackInitiator.forActivity(activity, refMarker)
                .setIsAppEntryDelegate(startAsAppEntryDelegate(activity))
                .startPlayback(item);
    }

    private void launchLocalPlayback(final Activity activity, final String asin, final String refMarker) {
        DLog.logf("lauching local playback: asin = %s", asin);

        // Same as the Item form, but the initiator gets only the ASIN, because details could not
        // be fetched.
        PlaybackInitiator.forActivity(activity, refMarker)
                .setIsAppEntryDelegate(startAsAppEntryDelegate(activity))
                .startPlayback(asin);
    }

    private boolean startAsAppEntryDelegate(final Activity activity) {
        // True only for an activity that implements AppEntryPoint and reports being the entry
        // point; a plain Activity always gives false.
        return (activity instanceof AppEntryPoint) && ((AppEntryPoint)activity).isAppEntryPoint();
    }
}
