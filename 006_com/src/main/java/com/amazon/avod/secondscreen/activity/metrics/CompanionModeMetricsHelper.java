package com.amazon.avod.secondscreen.activity.metrics;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.messaging.metrics.SecondScreenQoSEventReporter;
import com.amazon.avod.messaging.metrics.SecondScreenQoSEventReporterFactory;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class manages the metrics that is associated with a companion mode activity.
 */
public class CompanionModeMetricsHelper {
    /**
     * The launch content specified by the caller for the second screen activity to process.
     */
    private final SecondScreenLaunchContext mLaunchContext;

    /**
     * The remote device details for the device that this activity is helping the user take control of.
     */
    private final RemoteDeviceDetails mRemoteDeviceDetails;

    /**
     * The MetricsContextManager instance to use when reporting customer provided messages over the wire.
     */
    private final MetricsContextManager mMetricsContextManager;

    /**
     * A reference to the event reporter that this activity will be using for all of its reporting.
     * The actual instance of the event reporter that will be used is dependent on the context of
     * the current user watch session, and is determined while setting up this instance. All reporters
     * for a given watch session are cached inside the SecondScreenQoSEventReporterFactory.
     */
    private final SecondScreenQoSEventReporter mEventReporter;

    /**
     * Constructor for CompanionModeMetricsHelper.
     *
     * @param remoteDeviceDetails Remote device details for the device that this activity is taking control of. Must be kept up to date!
     * @param launchContext The launch content that the activity should use to fill itself with remote content.
     * @param eventReporterFactory Factory that should be used to pull in dependencies
     * @param metricsContextManager Manager from which to derive MetricsContext instances.
     */
    public CompanionModeMetricsHelper(@Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                                      @Nonnull final SecondScreenLaunchContext launchContext,
                                      @Nonnull final SecondScreenQoSEventReporterFactory eventReporterFactory,
                                      @Nonnull final MetricsContextManager metricsContextManager) {
        // The UNKNOWN check here is what lets reportLaunchForQos treat its default branch as
        // unreachable for any mode this constructor accepts.
        Preconditions.checkNotNull(eventReporterFactory);
        Preconditions.checkArgument(launchContext.getLaunchMode() != SecondScreenLaunchContext.LaunchMode.UNKNOWN,
                                    "Attempted to launch companion mode activity with an unknown launch type. "
                                    + "A valid value for this field is required!");

        mLaunchContext = Preconditions.checkNotNull(launchContext);
        mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);

        // The session ID has to be settled before the reporter is resolved, because the reporter
        // is looked up by it. A launch context with no ID gets a fresh random UUID, so such a
        // launch never matches an existing reporter.
        final String userWatchSessionId = prepareUserWatchSessionId(mLaunchContext.getUserWatchSessionId());
        // This must stay after mRemoteDeviceDetails is assigned, since resolveEventReporter reads
        // that field rather than a parameter.
        mEventReporter = resolveEventReporter(userWatchSessionId, eventReporterFactory);
    }

    /**
     * @return The event reporter instance that should be used by the client.
     */
    @Nonnull
    public SecondScreenQoSEventReporter getEventReporter() {
        return mEventReporter;
    }

    /**
     * @return A new ATVRemoteDeviceMetricsContext instance that contains everything that the client
     *         will need to include on their payloads when sending data to the remote device.
     */
    @Nonnull
    public ATVRemoteDeviceMetricsContext buildOutgoingMetricsContext() {
        // The outgoing context takes both session IDs from the resolved reporter. Messages sent to
        // the device therefore carry the same IDs as the QoS events, including a reused session's
        // ID when one was found.
        final MetricsContextManager.MetricsContextBuilder metricsContextBuilder =
            mMetricsContextManager.newMetricsContextBuilderForDevice(mRemoteDeviceDetails, MetricsContextManager.MessageDirection.OUTGOING)
                                  .setUserWatchSessionId(mEventReporter.getUserWatchSessionId())
                                  .setLocalPrimitiveSessionId(mEventReporter.getPrimitiveSessionId());

        return metricsContextBuilder.build();
    }

    /*
     * Various event reporting entry points.
     */

    public void reportSuccessfulLaunch() {
        // QoS reporting runs before the perf SUCCESS event; both use the launch mode the
        // constructor validated.
        reportLaunchForQos();
        reportLaunchForPerf();
    }

    public void reportLaunchError() {
        // A failed launch only sends a perf FAILURE for the launch mode's event; the QoS reporter
        // receives nothing, not even onControlSessionStart.
        SecondScreenProfiler.onEvent(mLaunchContext.getLaunchMode().getPerfEvent(),
                                     SecondScreenMetrics.SecondScreenPerfEventType.FAILURE,
                                     mRemoteDeviceDetails);
    }

    public void reportPostLaunchCommunicationError(final SecondScreenMetrics.SecondScreenPerfEvent event) {
        SecondScreenProfiler.onEvent(event, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, mRemoteDeviceDetails);
    }

    public void reportPostLaunchWarning(final SecondScreenMetrics.SecondScreenPerfEvent event) {
        SecondScreenProfiler.onEvent(event, SecondScreenMetrics.SecondScreenPerfEventType.WARNING, mRemoteDeviceDetails);
    }

    /*
     * Private methods
     */

    private void reportLaunchForQos() {
        // Report the time it took for us to join into an existing remote session. This is equal to the total time since we began launching
        // the activity as the uiLaunchTime is now.
        final TimeSpan launchDuration = TimeSpan.difference(TimeSpan.fromMilliseconds(mLaunchContext.getLaunchTimeEpochMillis()), TimeSpan.now());
        // onControlSessionStart fires for every launch mode, ahead of the mode-specific timing
        // call.
        mEventReporter.onControlSessionStart();

        // Exactly one timing call goes out, carrying the time from the launch timestamp to now.
        // For example, a launch at epoch 1,000 ms reported at 1,750 ms gives 750 ms.
        switch (mLaunchContext.getLaunchMode()) {
            case JOIN_SESSION:
                mEventReporter.onJoinRemoteSession(launchDuration);
                break;
            case MIGRATE_SESSION:
                mEventReporter.onMigrateRemoteSession(launchDuration);
                break;
            case START_SESSION:
                mEventReporter.onStartRemoteSession(launchDuration);
                break;
            // Only onControlSessionStart has been reported if this branch is reached.
            default:
                // Attempts to launch the tablet in an unknown mode should have been disallowed by the constructor
        }
    }

    private void reportLaunchForPerf() {
        SecondScreenProfiler.onEvent(mLaunchContext.getLaunchMode().getPerfEvent(),
                                     SecondScreenMetrics.SecondScreenPerfEventType.SUCCESS,
                                     mRemoteDeviceDetails);
    }

    /**
     * Gets the user watch session that will be used for all primitive sessions that occur while the second screen
     * activity remains active. If the given ID is non-null, it will be used as is. Otherwise, this will create a
     * new ID instance and return it.
     * <p>
     * Note - Because the second screen screen activity is not linked to any specific presentation, the caller may
     * not always know what user watch session we'll end up in when launching a new second screen activity. This
     * method thus lets the caller provide a user watch session ID that was created by them and have it returned by
     * this helper class (or generate one on the fly).
     *
     * @param externalUserWatchSessionId The user watch session provided by the client, or null if the client doesn't have one.
     * @return The ID to use for the QoS reporter.
     */
    @Nonnull
    private String prepareUserWatchSessionId(@Nullable final String externalUserWatchSessionId) {
        // The UUID argument is evaluated eagerly, so one is generated even when an ID is supplied;
        // a non-null supplied ID is still returned unchanged.
        return Optional.fromNullable(externalUserWatchSessionId).or(UUID.randomUUID().toString());
    }

    /**
     * Gets the actual event reporter instance to use for this activity and sets that instance up as desired. This is done just
     * in case the client has provided us with the id for a user watch session that we're already reporting metrics for.
     *
     * Note that as this method will always return an instance if one for the given ID is already being used, the caller
     * here should expect calls to this method to behave as 'get or create' operations.
     */
    private SecondScreenQoSEventReporter resolveEventReporter(@Nonnull final String userWatchSessionId,
                                                              @Nonnull final SecondScreenQoSEventReporterFactory eventReporterFactory) {
        // prepareUserWatchSessionId never returns null, so this only guards other callers.
        Preconditions.checkNotNull(userWatchSessionId);

        // Check in case there's already an existing watch session for this. We'll use that in addition to the current session in that case!
        SecondScreenQoSEventReporter resultReporter = eventReporterFactory.getExistingWatchSessionEventReporter(mRemoteDeviceDetails,
                                                                                                                 userWatchSessionId);
        // Reusing a found reporter makes this helper report into the same watch session as whoever
        // registered it. Only when none exists is a new one created for this device and ID.
        if (resultReporter == null) {
            // We didn't have an existing reporter for this user watch session, so fall back to making a new one!
            resultReporter = eventReporterFactory.createWatchSessionEventReporter(mRemoteDeviceDetails, userWatchSessionId);
        }

        return resultReporter;
    }

}
