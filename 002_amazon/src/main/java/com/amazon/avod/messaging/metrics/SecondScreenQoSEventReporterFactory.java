package com.amazon.avod.messaging.metrics;

import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A factory class which constructs/manages various playback event reporter objects specific for
 * second screen use-case.
 *
 * Specifically, it maintains:
 *   1. A long-living app-level event reporter object. This reporter object is used for events
 *      not specific to any playback session, therefore no user watch session ID is associated
 *      with it.
 *   2. "N" event reporter objects per remote device, one for each distinct watch session. The
 *      watch session ID is thereby associated with each event reporter, so long as the event
 *      reporter object exists. However, we do not hold onto strong references of these objects,
 *      so they can still be garbage collected.
 */
public class SecondScreenQoSEventReporterFactory {
    /**
     * A special "empty" user watch session ID that indicates the reporter is for standalone
     * reporting without a corresponding playback session.
     */
    public static final String NO_PLAYBACK_USER_WATCH_SESSION_ID = "";

    private final EventReporterFactory mBaseEventReporterFactory;
    // Guards the lazy creation of mAppSessionEventReporter in getAppSessionEventReporter().
    private final Object mAppSessionReporterCreationLock;
    private final ExecutorService mExecutorService;
    /**
     * This is assigned only under mAppSessionReporterCreationLock and is never reset. Once
     * created, it lasts for the factory's lifetime.
     */
    @Nullable private PlaybackEventReporter mAppSessionEventReporter;
    /*
     * Values are held weakly, so an entry is dropped once its reporter is garbage collected.
     */
    private final Map<String, SecondScreenQoSEventReporter> mUserWatchSessionEventReporters;

    /**
     * Constructs an event reporter factory, based off the injected basic event reporter factory.
     */
    public SecondScreenQoSEventReporterFactory(
            @Nonnull final EventReporterFactory eventReporterFactory,
            @Nonnull final ExecutorService executorService) {
        mBaseEventReporterFactory = Preconditions.checkNotNull(eventReporterFactory);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mAppSessionEventReporter = null;
        mAppSessionReporterCreationLock = new Object();
        // Values are weak, so an entry survives only while some caller holds the reporter. After
        // it is collected, getExistingWatchSessionEventReporter returns null for that key.
        mUserWatchSessionEventReporters = new MapMaker().weakValues().makeMap();
    }

    /**
     * Gets a second screen event reporter wrapping the app-level playback event reporter.
     *
     * The app-level event reporter is lazily constructed on the first call and shared by all
     * subsequent calls, so they will always have the same primitive ID.
     *
     * Remote device data is not part of the app-level reporter and is appended as additional
     * data upon every report call.
     *
     * @return Non-null playback event reporter object for the given remote device, backed by the
     *      app-level event reporter.
     */
    @Nonnull
    public SecondScreenQoSEventReporter getAppSessionEventReporter(
            @Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
        Preconditions.checkNotNull(remoteDeviceDetails);

        synchronized (mAppSessionReporterCreationLock) {
            // The check happens inside the lock, so concurrent first calls create only one
            // app-level reporter. All wrappers then share its primitive session ID.
            if (mAppSessionEventReporter == null) {
                mAppSessionEventReporter = mBaseEventReporterFactory.newStandaloneEventReporter(
                        NO_PLAYBACK_USER_WATCH_SESSION_ID);
                DLog.log("App-level event reporter created with primitive session=",
                        mAppSessionEventReporter.getPrimitiveSessionId());
            }
        }
        // This is non-null here because it is never cleared once set. Each call returns a new
        // wrapper around the same shared delegate, and the wrapper is not cached.
        return new SecondScreenQoSEventReporter(remoteDeviceDetails, mAppSessionEventReporter,
                mExecutorService);
    }

    /**
     * Creates a new event reporter object for a given user's watch session on a given remote
     * device. This always creates a brand new "N+1" event reporter, as opposed to get-or-create.
     *
     * @return Non-null playback event reporter object specific for a distinct user watch session
     *      on the remote device.
     */
    @Nonnull
    public SecondScreenQoSEventReporter createWatchSessionEventReporter(
            @Nonnull final RemoteDeviceDetails remoteDeviceDetails,
            @Nonnull final String userWatchSessionId) {
        Preconditions.checkNotNull(remoteDeviceDetails);
        Preconditions.checkNotNull(userWatchSessionId);

        // A new base reporter is created on every call, even when the device and session are
        // already in the map.
        final PlaybackEventReporter baseEventReporter = mBaseEventReporterFactory.
                newStandaloneEventReporter(userWatchSessionId);

        final SecondScreenQoSEventReporter newEventReporter = new SecondScreenQoSEventReporter(
                remoteDeviceDetails, baseEventReporter, mExecutorService);
        // The key uses the ID returned by the base reporter, not the argument. A lookup with the
        // argument finds this entry only when the two are equal.
        final String lookupKey = getEventReporterKey(remoteDeviceDetails,
                newEventReporter.getUserWatchSessionId());
        // This replaces any earlier reporter stored under the same key. Holders of the earlier
        // reporter can keep using it, but it can no longer be looked up.
        mUserWatchSessionEventReporters.put(lookupKey, newEventReporter);
        return newEventReporter;
    }

    /**
     * Gets an existing reporter object for a given watch session on a given remote device.
     *
     * @return A non-null reporter object previously constructed for the given user watch session on
     *      the remote device; null if no such object currently exists.
     */
    @Nullable
    public SecondScreenQoSEventReporter getExistingWatchSessionEventReporter(
            @Nonnull final RemoteDeviceDetails remoteDeviceDetails,
            @Nonnull final String userWatchSessionId) {
        Preconditions.checkNotNull(remoteDeviceDetails);
        Preconditions.checkNotNull(userWatchSessionId);

        return mUserWatchSessionEventReporters.get(
                getEventReporterKey(remoteDeviceDetails, userWatchSessionId));
    }

    private String getEventReporterKey(
            RemoteDeviceDetails remoteDeviceDetails,
            String userWatchSessionId) {
        // For example, type "A1", device "d7" and session "ws9" give the key "A1-d7-ws9".
        return String.format("%s-%s-%s",
                remoteDeviceDetails.getDeviceTypeId(),
                remoteDeviceDetails.getDeviceId(),
                userWatchSessionId);
    }
}
