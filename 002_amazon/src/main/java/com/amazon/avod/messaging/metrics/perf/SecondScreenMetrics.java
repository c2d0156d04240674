/*
 * Names the second-screen performance events and counters and defines the marker-based latency
 * metrics reported for them. SecondScreenPerfEvent gives each event a "SecondScreen-" prefixed
 * name, SecondScreenPerfEventType supplies an outcome label, and SecondScreenCounter pairs the two
 * and appends a device type id to build a per-device counter name. SecondScreenMarker wraps fixed
 * Marker instances. The six private SecondScreenMetric subclasses are each built from one event
 * and a Conditional made of those markers. METRICS holds one instance of each subclass in an
 * ImmutableList, so the set of latency metrics cannot change at runtime.
 */
package com.amazon.avod.messaging.metrics.perf;

import com.amazon.avod.perf.Conditional;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.MarkerMetric;
import com.amazon.avod.perf.SecondScreenMetric;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

/**
 *     A class to handle all the metrics needed for second screen experience.
 */
public class SecondScreenMetrics {

    /**
     * Joined to every event name with a dash in SecondScreenPerfEvent's constructor; as a
     * compile-time constant it is already set when the nested enum constants are built.
     */
    private static final String SECOND_SCREEN_METRICS_PREFIX = "SecondScreen";

    /**
     * The possible values of the second screen perf event.
     */
    public enum SecondScreenPerfEvent {

        /**
         * Each suffix is stored with the prefix, so START_REMOTE_SESSION reports
         * "SecondScreen-StartRemoteSession". Suffixes are used verbatim with no case change, which
         * is why the WP send and resend names begin with a lowercase letter.
         */
        START_REMOTE_SESSION("StartRemoteSession"),
        MIGRATE_REMOTE_SESSION("MigrateRemoteSession"),
        JOIN_REMOTE_SESSION("JoinRemoteSession"),
        PLAY_COMMAND("PlayCommand"),
        PAUSE_COMMAND("PauseCommand"),
        DEVICE_DETAILS_MISSING("DeviceDetailsMissing"),
        CACHE_COMMAND("CacheCommand"),
        WP_MESSAGE_PROCESSING("WpMsgProc"),
        WP_MESSAGE_PROCESSING_FAILED_NO_INIT("WpMsgProcFailedNoInit"),
        WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER("WpMsgProcFailedUnknownPeer"),
        TCOMM_MESSAGE_PROCESSING("TCommMsgProc"),
        TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION("TCommMsgProcFailedJsonEx"),
        TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION("TCommMsgProcFailedIoException"),
        TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER("TCommMsgProcFailedUnknownPeer"),
        IGNORE_IDLE_EVENT_WHEN_FLINGING("IgnoreIdleEventWhenFlinging"),
        WP_SEND_ATTEMPT("wpSendAttempt"),
        WP_NO_MESSAGING_CLIENT("wpNoMessagingClient"),
        WP_SEND_FAILED("wpSendFailed"),
        WP_RESEND_FAILED("wpResendFailed"),
        WP_RESEND_ATTEMPT("wpResendAttempt"),
        JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE("JoinFailedNoPlayingRemoteDevice"),
        OPTIMISTIC_CM_TIME("OptimisticCmTime"),
        /**
         * The empty suffix still gets the prefix and dash, so getName() returns "SecondScreen-",
         * not an empty string.
         */
        NO_APPLICABLE_EVENT("");



        /**
         * Full prefixed name, fixed at construction; getName() returns it unchanged.
         */
        private final String mName;

        SecondScreenPerfEvent(final String name) {
            mName = SECOND_SCREEN_METRICS_PREFIX + "-" + name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The possible values of the second screen perf event type.
     */
    public enum SecondScreenPerfEventType {
        /**
         * Used as the middle part of a counter name and, unlike event names, carry no prefix.
         */
        ATTEMPT("Attempt"),
        FAILURE("Failure"),
        SUCCESS("Success"),
        WARNING("Warning");

        private final String mName;

        SecondScreenPerfEventType(final String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The list of second screen metrics.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.of(
            new StartRemoteSessionMetric(),
            new JoinRemoteSessionMetric(),
            new MigrateRemoteSessionMetric(),
            new PlayCommandMetric(),
            new PauseCommandMetric(),
            new OptimisticCmTimeMetric()
            );

    /**
     * Pairs an event with an outcome type to name a counter for one remote device type. Several
     * counters share one event and differ only in type; for example JOIN_REMOTE_SESSION_ATTEMPT,
     * JOIN_REMOTE_SESSION_FAILED and JOIN_USER_WATCH_MISSING all use JOIN_REMOTE_SESSION. The enum
     * is package-private, so only code in this package can build these names.
     */
    enum SecondScreenCounter {

        START_REMOTE_SESSION_ATTEMPT(
                SecondScreenPerfEvent.START_REMOTE_SESSION,
                SecondScreenPerfEventType.ATTEMPT),
        JOIN_REMOTE_SESSION_ATTEMPT(
                SecondScreenPerfEvent.JOIN_REMOTE_SESSION,
                SecondScreenPerfEventType.ATTEMPT),
        MIGRATE_REMOTE_SESSION_ATTEMPT(
                SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION,
                SecondScreenPerfEventType.ATTEMPT),
        PLAY_COMMAND_ATTEMPT(
                SecondScreenPerfEvent.PLAY_COMMAND,
                SecondScreenPerfEventType.ATTEMPT),
        PAUSE_COMMAND_ATTEMPT(
                SecondScreenPerfEvent.PAUSE_COMMAND,
                SecondScreenPerfEventType.ATTEMPT),
        CACHE_COMMAND_ATTEMPT(
                SecondScreenPerfEvent.CACHE_COMMAND,
                SecondScreenPerfEventType.ATTEMPT),
        START_REMOTE_SESSION_FAILED(
                SecondScreenPerfEvent.START_REMOTE_SESSION,
                SecondScreenPerfEventType.FAILURE),
        JOIN_REMOTE_SESSION_FAILED(
                SecondScreenPerfEvent.JOIN_REMOTE_SESSION,
                SecondScreenPerfEventType.FAILURE),
        MIGRATE_REMOTE_SESSION_FAILED(
                SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION,
                SecondScreenPerfEventType.FAILURE),
        PLAY_COMMAND_FAILED(
                SecondScreenPerfEvent.PLAY_COMMAND,
                SecondScreenPerfEventType.FAILURE),
        PAUSE_COMMAND_FAILED(
                SecondScreenPerfEvent.PAUSE_COMMAND,
                SecondScreenPerfEventType.FAILURE),
        CACHE_COMMAND_FAILED(
                SecondScreenPerfEvent.CACHE_COMMAND,
                SecondScreenPerfEventType.FAILURE),
        DEVICE_DETAILS_MISSING(
                SecondScreenPerfEvent.DEVICE_DETAILS_MISSING,
                SecondScreenPerfEventType.WARNING),
        /**
         * Has no event of its own: it reuses JOIN_REMOTE_SESSION with WARNING, giving names of the
         * form "SecondScreen-JoinRemoteSession-Warning-<id>". MIGRATE_USER_WATCH_MISSING does the
         * same for the migrate event.
         */
        JOIN_USER_WATCH_MISSING(
                SecondScreenPerfEvent.JOIN_REMOTE_SESSION,
                SecondScreenPerfEventType.WARNING),
        MIGRATE_USER_WATCH_MISSING(
                SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION,
                SecondScreenPerfEventType.WARNING),
        WP_MESSAGE_PROCESSING(
                SecondScreenPerfEvent.WP_MESSAGE_PROCESSING,
                SecondScreenPerfEventType.ATTEMPT),
        WP_MESSAGE_PROCESSING_FAILED_NO_INIT(
                SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_NO_INIT,
                SecondScreenPerfEventType.FAILURE),
        WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER(
                SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER,
                SecondScreenPerfEventType.FAILURE),
        TCOMM_MESSAGE_PROCESSING(
                SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING,
                SecondScreenPerfEventType.ATTEMPT),
        TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION(
                SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION,
                SecondScreenPerfEventType.FAILURE),
        TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION(
                SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION,
                SecondScreenPerfEventType.FAILURE),
        TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER(
                SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER,
                SecondScreenPerfEventType.FAILURE),
        WP_SEND_ATTEMPT(
                SecondScreenPerfEvent.WP_SEND_ATTEMPT,
                SecondScreenPerfEventType.ATTEMPT),
        WP_SEND_FAILED(
                SecondScreenPerfEvent.WP_SEND_FAILED,
                SecondScreenPerfEventType.FAILURE),
        WP_NO_MESSAGING_CLIENT(
                SecondScreenPerfEvent.WP_NO_MESSAGING_CLIENT,
                SecondScreenPerfEventType.FAILURE),
        WP_RESEND_ATTEMPT(
                SecondScreenPerfEvent.WP_RESEND_ATTEMPT,
                SecondScreenPerfEventType.ATTEMPT),
        WP_RESEND_FAILED(
                SecondScreenPerfEvent.WP_RESEND_FAILED,
                SecondScreenPerfEventType.FAILURE),
        JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE(
                SecondScreenPerfEvent.JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE,
                SecondScreenPerfEventType.FAILURE),
        /**
         * Holds null for both event and type, so calling getCounterStringForDeviceTypeId on this
         * constant throws NullPointerException at mAction.getName(); callers must check for it
         * first.
         */
        NO_APPLICABLE_COUNTER(null, null);

        /**
         * Three slots filled in order: event name, type name, device type id, joined by dashes.
         */
        private static final String SECOND_SCREEN_COUNTER_NAME_FORMAT = "%s-%s-%s";
        private final SecondScreenPerfEvent mAction;
        private final SecondScreenPerfEventType mType;

        /**
         * Stores both values as given with no null check, which is what lets NO_APPLICABLE_COUNTER
         * hold nulls.
         */
        SecondScreenCounter(final SecondScreenPerfEvent action, final SecondScreenPerfEventType type) {
            mAction = action;
            mType = type;
        }

        /**
         * Returns the string for name of the counter based on the device type.
         * @param deviceTypeId The device type id of the remote device.
         * @return String representation of the counter.
         */
        String getCounterStringForDeviceTypeId(final String deviceTypeId) {
            // Example: PLAY_COMMAND_FAILED with deviceTypeId "abc" gives
            // "SecondScreen-PlayCommand-Failure-abc". String.format writes a null id as the text
            // "null", and an empty id leaves the name ending in a dash.
            return String.format(SECOND_SCREEN_COUNTER_NAME_FORMAT,
                    mAction.getName(),
                    mType.getName(),
                    deviceTypeId);
        }
    }

    /**
     * Enum to indicate the marker.
     */
    @VisibleForTesting
    public enum SecondScreenMarker {
        /**
         * Each constant builds its Marker once, so repeated getMarker() calls on one constant
         * return the same instance, and the metrics below are built from those instances.
         */
        COMPANION_MODE_INITIATED(new Marker("COMPANION_MODE_INITIATED")),
        /**
         * The Marker's string is "START_REMOTE_SESSION_COMPLETED", not the constant's name;
         * anything matching markers by string must use that text.
         */
        START_REMOTE_PLAYBACK_SESSION_COMPLETED(new Marker("START_REMOTE_SESSION_COMPLETED")),
        JOIN_REMOTE_PLAYBACK_SESSION_COMPLETED(new Marker("JOIN_REMOTE_PLAYBACK_SESSION_COMPLETED")),
        MIGRATE_REMOTE_PLAYBACK_SESSION_COMPLETED(new Marker("MIGRATE_REMOTE_PLAYBACK_SESSION_COMPLETED")),
        PLAY_COMMAND_SENT(new Marker("PLAY_COMMAND_SENT")),
        PLAYING_RESPONSE_RECEIVED(new Marker("PLAYING_RESPONSE_RECEIVED")),
        PAUSE_COMMAND_SENT(new Marker("PAUSE_COMMAND_SENT")),
        PAUSED_RESPONSE_RECEIVED(new Marker("PAUSED_RESPONSE_RECEIVED")),
        OPTIMISTIC_CM_TIME_START(new Marker("OPTIMISTIC_CM_TIME_START")),
        OPTIMISTIC_CM_TIME_END(new Marker("OPTIMISTIC_CM_TIME_END")),
        /**
         * getMarker() returns null for this constant.
         */
        NO_APPLICABLE_MARKER(null);
        private final Marker mMarker;

        SecondScreenMarker(final Marker marker) {
            mMarker = marker;
        }

        public Marker getMarker() {
            return mMarker;
        }
    }

    /**
     * Metric to capture latency for starting remote session on a remote device.
     */
    private static class StartRemoteSessionMetric extends SecondScreenMetric {
        /**
         * Passes START_REMOTE_SESSION and a Conditional.reset whose first argument is the ordered
         * sequence COMPANION_MODE_INITIATED then START_REMOTE_PLAYBACK_SESSION_COMPLETED, and
         * whose second argument is COMPANION_MODE_INITIATED, the same marker that opens the
         * sequence.
         */
        public StartRemoteSessionMetric() {
            super(SecondScreenPerfEvent.START_REMOTE_SESSION,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker()),
                            Conditional.is(SecondScreenMarker.START_REMOTE_PLAYBACK_SESSION_COMPLETED.getMarker())),
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker())));
        }
    }

    /**
     * Metric to capture latency for joining a remote session running on a remote device.
     */
    private static class JoinRemoteSessionMetric extends SecondScreenMetric {
        /**
         * Same shape as the start metric, with JOIN_REMOTE_PLAYBACK_SESSION_COMPLETED as the
         * closing marker; only that marker and the event differ.
         */
        public JoinRemoteSessionMetric() {
            super(SecondScreenPerfEvent.JOIN_REMOTE_SESSION,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker()),
                            Conditional.is(SecondScreenMarker.JOIN_REMOTE_PLAYBACK_SESSION_COMPLETED.getMarker())),
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker())));
        }
    }

    /**
     * Metric to capture latency for migrating from a local to remote session.
     */
    private static class MigrateRemoteSessionMetric extends SecondScreenMetric {
        /**
         * Same shape again, closing on MIGRATE_REMOTE_PLAYBACK_SESSION_COMPLETED and reporting
         * under MIGRATE_REMOTE_SESSION.
         */
        public MigrateRemoteSessionMetric() {
            super(SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker()),
                            Conditional.is(SecondScreenMarker.MIGRATE_REMOTE_PLAYBACK_SESSION_COMPLETED.getMarker())),
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker())));
        }
    }

    /**
     * Metric to capture latency for play command.
     */
    private static class PlayCommandMetric extends SecondScreenMetric {
        /**
         * The sequence runs PLAY_COMMAND_SENT then PLAYING_RESPONSE_RECEIVED, but the reset
         * argument is COMPANION_MODE_INITIATED, a marker outside the sequence, unlike the three
         * session metrics whose reset marker is their own first marker.
         */
        public PlayCommandMetric() {
            super(SecondScreenPerfEvent.PLAY_COMMAND,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.PLAY_COMMAND_SENT.getMarker()),
                            Conditional.is(SecondScreenMarker.PLAYING_RESPONSE_RECEIVED.getMarker())),
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker())));
        }
    }

    /**
     * Metric to capture latency for pause command.
     */
    private static class PauseCommandMetric extends SecondScreenMetric {
        /**
         * Mirrors the play metric with the pause sent and paused received markers and the same
         * COMPANION_MODE_INITIATED reset argument.
         */
        public PauseCommandMetric() {
            super(SecondScreenPerfEvent.PAUSE_COMMAND,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.PAUSE_COMMAND_SENT.getMarker()),
                            Conditional.is(SecondScreenMarker.PAUSED_RESPONSE_RECEIVED.getMarker())),
                            Conditional.is(SecondScreenMarker.COMPANION_MODE_INITIATED.getMarker())));
        }
    }

    /**
     * Metric to capture the optimistic CM time.
     */
    private static class OptimisticCmTimeMetric extends SecondScreenMetric {
        /**
         * Both the sequence's first marker and the reset argument are OPTIMISTIC_CM_TIME_START,
         * the pattern the session metrics follow with COMPANION_MODE_INITIATED. OPTIMISTIC_CM_TIME
         * has no SecondScreenCounter entry, so in this file it is reported only through this
         * metric.
         */
        public OptimisticCmTimeMetric() {
            super(SecondScreenPerfEvent.OPTIMISTIC_CM_TIME,
                    Conditional.reset(Conditional.sequence(
                            Conditional.is(SecondScreenMarker.OPTIMISTIC_CM_TIME_START.getMarker()),
                            Conditional.is(SecondScreenMarker.OPTIMISTIC_CM_TIME_END.getMarker())),
                            Conditional.is(SecondScreenMarker.OPTIMISTIC_CM_TIME_START.getMarker())));
        }
    }

}
