package com.amazon.avod.playbackclient.trickplay.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports the result of download and retrieval of a manifest such that it groups the appropriate information together in a CORAL-friendly matter.
 */
public class TrickplayEventReporter {

    /**
     * determineResult never returns UNKNOWN. reportTrickplayUnavailable only acts on FAILED and
     * CANCELLED.
     */
    public enum Result {
        /**
         * The result has not been determined.
         */
        UNKNOWN,
        /**
         * The download was cancelled for some client-side reason, the source wasn't available, the user disabled trickplay download, etc.
         */
        CANCELLED,
        /**
         * The download and cache initialization failed for some reason.
         */
        FAILED,
        /**
         * The download and cache initialization was successful.
         */
        SUCCEEDED
    }

    /**
     * This has the same value as TrickplayEventDataBuilder.TRICKPLAY_EVENT_NAME.
     */
    @VisibleForTesting
    static final String TRICKPLAY_PLUGIN_NAME = "TrickPlay";

    private final TrickplayEventDataBuilder mBuilder;
    /**
     * This stays null until bindEventReporter is called. Every public report method checks it
     * first and throws IllegalStateException while it is unbound.
     */
    private MetricEventReporter mEventReporter;

    public TrickplayEventReporter(@Nonnull final TrickplayEventDataBuilder noteBuilder) {
        mBuilder = noteBuilder;
    }

    public void bindEventReporter(@Nonnull final MetricEventReporter eventReporter) {
        Preconditions.checkNotNull(eventReporter);
        mEventReporter = eventReporter;
    }

    /**
     * Report that a valid manifest was acquired, and the on-device cache was initialized without errors.
     */
    public void reportValidManifest(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response, @Nonnull final TimeSpan downloadMonotonicTime)
            throws NullPointerException, IllegalStateException {
        // Validation runs before any note is built, so a null argument or an unbound reporter
        // throws before anything is sent.
        validateInputsAndState(response, downloadMonotonicTime);
        reportLoadedMetric(response, downloadMonotonicTime, Result.SUCCEEDED);
    }

    /**
     * Report that a valid manifest was acquired, but the on-device cache was initialized with errors.
     */
    public void reportCacheInitializationFailureWithValidManifest(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response,
                                                                  @Nonnull final TimeSpan downloadMonotonicTime) throws NullPointerException,
            IllegalStateException {
        validateInputsAndState(response, downloadMonotonicTime);
        reportLoadedMetric(response, downloadMonotonicTime, Result.FAILED);
        // The availability metric is sent first, then the failure. RUNTIME is used because the
        // manifest itself was valid and only the cache failed.
        reportFailure(response, PluginErrorType.RUNTIME, "On-device Image cache failure.");
    }

    /**
     * Report that no valid manifest was acquired and/or the on-device cache was not initialized. Reports a failure if the manifest download failed
     * or cancelled metrics if the manifest load was cancelled for some client-side reason.
     */
    public void reportTrickplayUnavailable(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response,
                                           @Nonnull final TimeSpan downloadMonotonicTime)
            throws NullPointerException, IllegalStateException {
        validateInputsAndState(response, downloadMonotonicTime);

        final PluginLoadStatus status = response.getLoadingStatus();
        // A LOADED status would map to SUCCEEDED, which this path does not handle, so it is
        // rejected with IllegalArgumentException.
        Preconditions.checkArgument(status.getStatus() != PluginLoadStatus.Status.LOADED);

        // A cancellation caused by NO_DATA_CONNECTION maps to FAILED and is reported as a failure
        // here, not as a cancellation.
        final Result result = determineResult(status);

        if (result == Result.FAILED) {
            // The error type may be missing, so fall back to a runtime error.
            reportLoadedMetric(response, downloadMonotonicTime, result);
            final PluginErrorType errorType = MoreObjects.firstNonNull(status.getErrorType(), PluginErrorType.RUNTIME);
            reportFailure(response, errorType, "Trickplay manifest could not be loaded.");
        } else if (result == Result.CANCELLED) {
            // No errors to attach to a cancellation metric.
            reportLoadedMetric(response, downloadMonotonicTime, result);
        } else {
            // This is reached only for SUCCEEDED or UNKNOWN. The check above excludes SUCCEEDED,
            // and UNKNOWN is never produced, so this branch only guards against new mappings.
            Preconditions.checkState(false, "Unexpected result: %s", result);
        }
    }

    private void validateInputsAndState(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response,
                                        @Nonnull final TimeSpan downloadMonotonicTime) throws
            IllegalStateException {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(downloadMonotonicTime);
        Preconditions.checkState(mEventReporter != null, "Event reporter must be bound first to report this event.");
    }

    /**
     * Generates a simplified result code summarizing the state of the download and cache load.
     */
    private Result determineResult(@Nonnull final PluginLoadStatus status) {
        if (status.getStatus() == PluginLoadStatus.Status.ERRORED) {
            return Result.FAILED;
        } else if (status.getStatus() == PluginLoadStatus.Status.LOADED) {
            return Result.SUCCEEDED;
        } else if (status.getStatus() == PluginLoadStatus.Status.CANCELLED) {
            return determineCancelledResult(status);
        }
        // Any status other than errored, loaded or cancelled counts as a failure.
        return Result.FAILED;
    }

    private Result determineCancelledResult(@Nonnull final PluginLoadStatus status) {
        Preconditions.checkArgument(status.getStatus() == PluginLoadStatus.Status.CANCELLED);
        final PluginLoadStatus.CancellationReason reason = status.getCancellationReason();
        Result result;
        // A null cancellation reason makes this switch throw NullPointerException.
        switch (reason) {
        // These reasons are reported as cancellations rather than failures.
        case DISABLED_BY_USER: // Fall through
        case DISABLED_FROM_SERVER: // Fall through
        case NOT_APPLICABLE: // Fall through
        case CONTENT_UNAVAILABLE:
            result = Result.CANCELLED;
            break;
        case NO_DATA_CONNECTION:
            result = Result.FAILED;
            break;
        default:
            // If execution continues past the check, an unrecognised reason is counted as a
            // failure.
            Assertions.check(false, String.format("Unsupported cancellation reason found: %s.", reason));
            result = Result.FAILED;
            break;
        }
        return result;
    }

    /**
     * Reports a failure detail for CORAL, including information about why the load was considered a failure.
     */
    private void reportFailure(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response, @Nonnull final PluginErrorType errorType,
                               @Nullable final String additionalNote) {
        final String note = mBuilder.createNote(response);
        DLog.warnf("Trickplay data failed to load: [%s (%s)]", additionalNote, note);
        // The additional note and the formatted response note are sent as separate fields.
        mEventReporter.reportPluginError(TRICKPLAY_PLUGIN_NAME, errorType, additionalNote, note);
    }

    /**
     * Reports a general state for CORAL, including the Result that describes the state of both download and initialization. Availability is
     * always reported; a successful download is only reported when the result succeeded.
     */
    private void reportLoadedMetric(@Nonnull final TrickplayPlugin.TrickplayLoadingResponse response, @Nonnull final TimeSpan downloadMonotonicTime,
                                    @Nonnull final Result result) {
        final String note = mBuilder.createNote(response);
        DLog.logf("Sending note: [%s (%s)]", result, note);

        // Only AVAILABLE reports true. Every other availability value reports false.
        final boolean availability = (response.getLoadingStatus().getAvailability() == PluginLoadStatus.Availability.AVAILABLE);
        mEventReporter.reportPluginAvailability(TRICKPLAY_PLUGIN_NAME, availability);
        // A download time is sent only on success. Failures and cancellations send availability
        // alone.
        if (result == Result.SUCCEEDED) {
            mEventReporter.reportPluginDownloadSuccessful(TRICKPLAY_PLUGIN_NAME, downloadMonotonicTime, note);
        }
    }
}
