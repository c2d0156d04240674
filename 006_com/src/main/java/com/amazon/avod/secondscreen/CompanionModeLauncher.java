package com.amazon.avod.secondscreen;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.core.Item;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext.LaunchMode;
import com.amazon.avod.secondscreen.playback.session.UserWatchSessionResolver;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry point to Companion Mode. Launches the second screen companion page for an item
 * played on a remote device.
 */
public class CompanionModeLauncher {

    /**
     * Joining always starts at time 0, which satisfies the non-negative resume time check in
     * launchCompanionMode.
     */
    @VisibleForTesting
    static final long JOIN_TIME = 0L;
    private static final boolean IS_APP_ENTRY_POINT = true;
    /**
     * A new session has no user watch session ID yet, so null is passed on purpose.
     */
    private static final String NULL_USER_WATCH_ID = null;

    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final UserWatchSessionResolver mUserWatchSessionResolver;

    public CompanionModeLauncher() {
        this(RemoteDeviceRegistry.getRegistry(),
             new UserWatchSessionResolver(MetricsContextManager.getInstance()));
    }

    @VisibleForTesting
    CompanionModeLauncher(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                          @Nonnull final UserWatchSessionResolver userWatchSessionResolver) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        mUserWatchSessionResolver = Preconditions.checkNotNull(userWatchSessionResolver);
    }

    /**
     * Launch CompanionMode for a new session of companion mode.
     *
     * @param context caller context.
     * @param remoteDeviceKey key for the remote device.
     * @param item item to watch.
     * @param resumeTimeMillis resume time of item
     */
    public void startNewSession(@Nonnull final Context context,
                                @Nonnull final RemoteDeviceKey remoteDeviceKey,
                                @Nonnull final Item item,
                                final long resumeTimeMillis,
                                @Nonnull final String refTag) {
        // START_SESSION is the only mode that skips the missing-session-ID warning, so the null ID
        // here logs nothing.
        launchCompanionMode(
                context,
                remoteDeviceKey,
                item,
                resumeTimeMillis,
                refTag,
                LaunchMode.START_SESSION,
                NULL_USER_WATCH_ID,
                false);
    }

    /**
     * Launch CompanionMode for an existing companion mode session. The {@code userWatchSessionId}
     * will be looked up based on the {@code item}.
     *
     * @param context Context from which the CompanionMode is launched.
     * @param remoteDeviceKey key for the remote device.
     * @param item item is being watched.
     */
    public void joinExistingSession(@Nonnull final Context context,
                                    @Nonnull final RemoteDeviceKey remoteDeviceKey,
                                    @Nonnull final Item item,
                                    @Nonnull final String refTag) {
        // Delegates with isAppEntryPoint false, so the app-entry extra is not added.
        joinExistingSession(context, remoteDeviceKey, item, refTag, false);
    }
    /**
     * Launch CompanionMode for an existing companion mode session. The {@code userWatchSessionId}
     * will be looked up based on the {@code item}.
     *
     * @param context Context from which the CompanionMode is launched.
     * @param remoteDeviceKey key for the remote device.
     * @param item item is being watched.
     * @param refTag reference tag for metrics.
     * @param isAppEntryPoint is app entry point traffic.
     */
    public void joinExistingSession(@Nonnull final Context context,
                                    @Nonnull final RemoteDeviceKey remoteDeviceKey,
                                    @Nonnull final Item item,
                                    @Nonnull final String refTag,
                                    final boolean isAppEntryPoint) {
        // The result may be null if the session cannot be resolved. The launch still goes ahead,
        // and launchCompanionMode reports a WARNING event for it.
        final String userWatchSessionId = resolveActiveUserWatchSessionId(remoteDeviceKey, item);
        launchCompanionMode(
                context,
                remoteDeviceKey,
                item,
                JOIN_TIME,
                refTag,
                LaunchMode.JOIN_SESSION,
                userWatchSessionId,
                isAppEntryPoint);
    }

    /**
     * Migrate an existing Second Screen session, when we are manually provided
     * both an item and a {@code userWatchSessionId}.
     *
     * @param context context to use to start the CompanionMode activity.
     * @param item item being watched.
     * @param remoteDeviceKey key for the remote device.
     * @param userWatchSessionId explicitly provided user watch session ID.
     */
    public void migrateExistingSession(@Nonnull final Context context,
                                       @Nonnull final Item item,
                                       @Nonnull final RemoteDeviceKey remoteDeviceKey,
                                       final long resumeTimeMillis,
                                       @Nonnull final String userWatchSessionId,
                                       @Nonnull final String refTag) {
        // Unlike join, migrate requires a caller-supplied ID. It is checked here because
        // launchCompanionMode itself accepts null.
        Preconditions.checkNotNull(userWatchSessionId);
        launchCompanionMode(
                context,
                remoteDeviceKey,
                item,
                resumeTimeMillis,
                refTag,
                LaunchMode.MIGRATE_SESSION,
                userWatchSessionId,
                false);
    }

    /**
     * Shared launch path. It validates the arguments, warns on a missing session ID, stamps a
     * launch context, builds the intent, records an ATTEMPT event and starts the activity, in that
     * order.
     */
    private void launchCompanionMode(
            @Nonnull final Context context,
            @Nonnull final RemoteDeviceKey remoteDeviceKey,
            @Nonnull final Item item,
            final long resumeTimeMillis,
            @Nonnull final String refTag,
            @Nonnull final LaunchMode launchMode,
            @Nullable final String userWatchSessionId,
            final boolean isAppEntryPoint) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(remoteDeviceKey);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(refTag);
        // Negative resume times fail with IllegalArgumentException before anything is logged or
        // launched.
        Preconditions.checkArgument(resumeTimeMillis >= 0);

        DLog.devf("Launching companion page for asin item %s and device %s.",
                item,
                remoteDeviceKey);

        // A missing ID does not stop the launch; it only produces a log line and a WARNING perf
        // event.
        if (userWatchSessionId == null && launchMode != LaunchMode.START_SESSION) {
            DLog.warnf("Could not resolve user watch session ID from remote device"
                    + " (%s) and item (%s)",
                    remoteDeviceKey,
                    item);
            SecondScreenProfiler.onEvent(
                    launchMode.getPerfEvent(),
                    SecondScreenMetrics.SecondScreenPerfEventType.WARNING,
                    remoteDeviceKey);
        }

        final SecondScreenLaunchContext launchContext =
                new SecondScreenLaunchContext(launchMode, userWatchSessionId, System.currentTimeMillis());

        final Intent intent = SecondScreenIntentHelper.getIntentToLaunchCompanionMode(
                context,
                item,
                resumeTimeMillis,
                remoteDeviceKey,
                refTag,
                launchContext);

        // The extra is added only when true, so in every other case the intent lacks it.
        if (isAppEntryPoint) {
            intent.putExtra("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", isAppEntryPoint);
        }

        // ATTEMPT is recorded before startActivity, so it is counted even if starting the activity
        // throws.
        SecondScreenProfiler.onEvent(
                launchMode.getPerfEvent(),
                SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT,
                remoteDeviceKey);

        context.startActivity(intent);
    }

    @Nullable
    private String resolveActiveUserWatchSessionId(
            @Nonnull final RemoteDeviceKey remoteDeviceKey,
            @Nonnull final Item item) {
        // Resolve the session ID
        final ATVRemoteDevice remoteDevice =
                (ATVRemoteDevice) mRemoteDeviceRegistry.getDeviceByDeviceKey(remoteDeviceKey);
        final String userWatchSessionId =
                mUserWatchSessionResolver.resolveActiveUserWatchSessionIdentifier(
                        remoteDevice,
                        item);
        return userWatchSessionId;
    }
}
