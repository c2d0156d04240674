/*
 * Reports media-system initialization results through one PlaybackEventReporter: a failure becomes
 * an error event carrying the exception text, and a successful load becomes an "AppLoad" metric
 * whose note is a JSON string of device capability, playback support and Android build properties.
 * The public constructor gets a standalone reporter from the factory, and the test constructor
 * takes one directly. Both reporting methods share only that reporter and have no required call
 * order.
 */
package com.amazon.avod.media.playback.reporting;

import android.os.Build;

import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportInfo;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes Media System loading metrics and events.
 */
public class MediaSystemLoadReporter {

    //CHECKSTYLE:OFF ConstantName
    private static final String kHARDWARE_ACCELERATED = "playbackHardwareAccelerated";
    /**
     * These k-prefixed values are the JSON keys written into the load metric's note field by
     * getNoteField.
     */
    private static final String kCORE_FREQUENCY = "coreFrequency";

    private static final String kPLAYBACK_SUPPORTED = "playbackSupported";
    private static final String kPLAYBACK_SUSTAINABLE = "playbackSustainable";
    private static final String kPLAYBACK_INFO = "playbackInfo";
    private static final String kSDK_VERSION = "sdkVersion";

    private static final String kMODEL = "model";
    private static final String kNUMBER_OF_CORES = "numberOfCores";
    private static final String kNEON_SUPPORT = "neonSupport";
    private static final String kMANUFACTURER = "manufacturer";
    private static final String kFINGERPRINT = "fingerprint";
    private static final String kPRODUCT = "product";
    private static final String kHARDWARE = "hardware";
    private static final String kHIGHEST_SUSTAINABLE_BITRATE = "highestSustainableBitrate";
    //CHECKSTYLE:ON ConstantName

    private static final String MEDIA_SYSTEM_INITIALIZATION_ERROR_SUBTYPE = "MediaSystemInitializationError";
    /**
     * Sent as the error event's description; the exception text goes in the last argument.
     */
    private static final String MEDIA_SYSTEM_INITIALIZATION_FAILED = "Failed to initialize Media System.";
    /**
     * Metric name and value reported on every successful load; the value is always "OK", so device
     * details travel only in the note.
     */
    private static final String MEDIA_SYSTEM_INITIALIZATION_METRIC_NAME = "AppLoad";
    private static final String MEDIA_SYSTEM_INITIALIZATION_OK = "OK";

    /**
     * Set once in the constructor and never null, so the reporting methods need no null check.
     */
    private final PlaybackEventReporter mEventReporter;

    /**
     * Creates a new MediaSystemLoadReporter instance,
     * that is not tied to any other stage of playback (such as manifests,
     * video playback, chrome UI, etc.).
     *
     * @param eventReporterFactory EventReporterFactory used to create a PlaybackEventReporter instance.
     * @param userWatchSessionId Unique tracking ID associated with this MediaSystemLoadReporter instance.
     */
    public MediaSystemLoadReporter(@Nonnull final EventReporterFactory eventReporterFactory,
            @Nonnull final String userWatchSessionId) {
        // The session id is handed to the factory as its playerType argument, which the factory
        // does not validate.
        this(eventReporterFactory.newStandaloneEventReporter(userWatchSessionId));
    }

    /**
     * Constructor used only for testing.
     *
     * @param eventReporter The event reporter to use for reporting results.
     */
    @VisibleForTesting
    public MediaSystemLoadReporter(@Nonnull final PlaybackEventReporter eventReporter) {
        // A null reporter fails here with a NullPointerException at construction instead of at the
        // first report.
        mEventReporter = Preconditions.checkNotNull(eventReporter);
    }

    public void reportLoadError(@Nonnull final Exception loadException) {
        Preconditions.checkNotNull(loadException);
        // Exception.toString() yields the class name, plus ": message" when a message exists.
        mEventReporter.reportError(MEDIA_SYSTEM_INITIALIZATION_ERROR_SUBTYPE, MEDIA_SYSTEM_INITIALIZATION_FAILED, loadException.toString());
    }

    /**
     * Generate report when media system load is complete.
     *
     * @param playbackSupportEvaluator passed in to provide an input for the note field for this report.
     */
    public void reportLoadMetric(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator) {
        Preconditions.checkNotNull(playbackSupportEvaluator);
        final String noteField = getNoteField(playbackSupportEvaluator);
        // The third argument is passed as null; only the name, "OK" and the JSON note carry data.
        mEventReporter.reportMetric(MEDIA_SYSTEM_INITIALIZATION_METRIC_NAME, MEDIA_SYSTEM_INITIALIZATION_OK, null, noteField);
    }

    @Nonnull
    private String getNoteField(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator) {
        final DeviceCapability deviceCapability = playbackSupportEvaluator.getDeviceCapability();
        final PlaybackSupportInfo playbackInfo = playbackSupportEvaluator.getPlaybackSupportInfo();

        final JSONObject jsonObj = new JSONObject();

        // If any put throws, the error is logged and keys added before it are still serialized, so
        // the note may be partial but is never absent.
        try {
            jsonObj.put(kNUMBER_OF_CORES, deviceCapability.getNumberOfCores());
            jsonObj.put(kCORE_FREQUENCY, deviceCapability.getCoreFrequency());
            jsonObj.put(kNEON_SUPPORT, deviceCapability.getNeonSupport());
            jsonObj.put(kHARDWARE_ACCELERATED, deviceCapability.getHardwareAcceleration());

            jsonObj.put(kPLAYBACK_SUPPORTED, playbackInfo.isPlaybackSupported());
            jsonObj.put(kPLAYBACK_SUSTAINABLE, playbackInfo.isPlaybackSustainable());
            // name() records the support state's constant name alongside the two boolean flags
            // derived from it.
            jsonObj.put(kPLAYBACK_INFO, playbackInfo.name());
            jsonObj.put(kHIGHEST_SUSTAINABLE_BITRATE, playbackSupportEvaluator.getHighestSustainableBitrate());


            // Build fields describe the running device and OS, identifying which hardware produced
            // these capability values.
            jsonObj.put(kMANUFACTURER, Build.MANUFACTURER);
            jsonObj.put(kMODEL, Build.MODEL);
            jsonObj.put(kSDK_VERSION, Build.VERSION.SDK_INT);
            jsonObj.put(kFINGERPRINT, Build.FINGERPRINT);
            jsonObj.put(kPRODUCT, Build.PRODUCT);
            jsonObj.put(kHARDWARE, Build.HARDWARE);

        } catch (JSONException e) {
            DLog.error("Failed to populate JSON object: ", e);
        }

        // Serializes to a compact single-line JSON string; an empty object gives "{}".
        return jsonObj.toString();
    }

}
