/*
 * Shared string keys, error severity levels and a lookup map used when building QOS reports for
 * playback and download sessions. Most constants are plain literals, but TIMED_TEXT and TRICK_PLAY
 * are taken from QOSEventName names. Because of this, they follow any rename of those enum values,
 * and the map keys built from them change with them.
 */
package com.amazon.avod.qos.metadata;

import com.google.common.collect.ImmutableMap;

/**
 * QOS metadata for a consumption session. The MetaData could
 * be common metadata or could be session (streaming or download)
 * based metadata
 */
public class QOSMetaData {
    public static final String REPORT_EVENT_VERSION = "1";
    public static final String REQUEST = "Request";
    public static final String RESPONSE = "Response";
    public static final String BUFFERING = "Buffer";
    public static final String SEEKING = "Seeking";
    public static final String START_DOWNLOAD = "StartDownload";
    public static final String RESUME_DOWNLOAD = "ResumeDownload";
    public static final String DOWNLOAD_COMPLETE = "DownloadComplete";
    public static final String DOWNLOAD_INCOMPLETE = "DownloadInComplete";
    public static final String DOWNLOADED_PLAYBACK = "FullyDownloaded";
    public static final String STREAMING_PLAYBACK = "Streaming";
    public static final String PROGRESSIVE_PLAYBACK = "Progressive";
    public static final String NEON_SUPPORT = "neonSupport";
    public static final String HARDWARE_ACCELERATION = "hwAcceleration";
    public static final String START_TIME_NOTE = "startTimeNote";
    public static final String BLUE_TOOTH_NOTE = "bluetooth";
    public static final String PRECACHE_NOTE = "Precache";
    public static final String DD_PLUS_TIME_MILLIS = "ddPlusTimeInMillis";
    public static final String HDMI_TIME_MILLIS = "hdmiTimeInMillis";
    /**
     * Evaluates to "TimedText" via Enum.name(), so it always equals the enum constant's spelling
     * rather than a separate literal.
     */
    public static final String TIMED_TEXT = QOSEventName.TimedText.name();
    public static final String TRICK_PLAY = QOSEventName.TrickPlay.name();
    public static final String XRAY_FOR_TITLE = "XrayForTitle";
    public static final String XRAY_FOR_USER = "XrayForUser";
    public static final String XRAY = "XRay";
    public static final String ADDITIONAL_DEVICE_PROPERTIES = "additionalDeviceProperties";

    /**
     * Keys for battery readings. The values are shortened forms that differ from the constant
     * names, so search for the literal when matching report fields.
     */
    public static final String BATTERY_LEVEL = "batLevel";
    public static final String BATTERY_LEVEL_DROP = "batLevelDrop";
    public static final String BATTERY_STATUS = "batStatus";
    public static final String BATTERY_POWER_SOURCE = "batPowerSource";
    public static final String BATTERY_HEALTH = "batHealth";
    public static final String BATTERY_VOLTAGE = "batVoltage";
    public static final String BATTERY_TEMPERATURE = "batTemp";

    /**
     * Keys for counts of performance reports at each level.
     */
    public static final String MINOR_PERF_COUNT = "minorPerfCount";
    public static final String MAJOR_PERF_COUNT = "majorPerfCount";
    public static final String CRITICAL_PERF_COUNT = "criticalPerfCount";

    public static final String NUMBER_OF_CORES = "coreCount";
    public static final String CORE_FREQUENCY = "coreFrequency";

    /**
     * Severity levels are distinct ints in the order fatal, high, low, with the number rising as
     * severity drops. Compare them by these constants, not by the raw numbers.
     */
    public static final int ERROR_SEVERITY_FATAL = 2;
    public static final int ERROR_SEVERITY_HIGH = 3;
    public static final int ERROR_SEVERITY_LOW = 4;
    /**
     * Maps a plugin key to the attribute name that reports whether it is available. Guava's
     * builder rejects duplicate keys at build(), so a new entry must use a key not already
     * present; iteration follows insertion order.
     */
    public static final ImmutableMap<String, String> PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP =
            new ImmutableMap.Builder<String, String>()
                .put(TIMED_TEXT, "isTimedTextAvailable")
                .put(TRICK_PLAY, "isTrickPlayAvailable")
                .put(XRAY_FOR_TITLE, "drakeAvailable")
                .put(XRAY_FOR_USER, "drakeEnabled")
                .build();
}
