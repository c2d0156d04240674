package com.amazon.avod.messaging.metrics.perf;

import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenCounter;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenMarker;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenPerfEvent;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenPerfEventType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Records the markers and counters configured for the second screen companion mode
 * events, per remote device type.
 */
public class SecondScreenProfiler {

    /**
     * Both ids are read from DeviceTypeExtra once, during class initialization, and are compared
     * in resolveDeviceTypeId.
     */
    private static final String BUELLER_WHISPERPLAY_DEVICE_TYPE = DeviceTypeExtra.KINDLE_TABLET.getDeviceTypeId();
    private static final String BUELLER_DEVICE_TYPE_OVERRIDE = DeviceTypeExtra.BUELLER.getDeviceTypeId();

    /**
     *  Immutable structure which holds the association between {@link SecondScreenPerfEvent action} -> {@link SecondScreenPerfEventType event type} -> {@link SecondScreenEventAttribute}
     */
    @SuppressWarnings("checkstyle:MutableStaticField")
    private static final ImmutableMap<String, SecondScreenEventAttribute> ACTION_TYPE_ATTRIBUTE_MAP;

    /**
     * Static initializer to configure action/event type association with map of instantly recorded metrics "markers"
     * and counters.
     *
     * Actions usually have the following events configured
     *
     * [1] (action)-ATTEMPT
     * [2] (action)-SUCCESS
     * [3] (action)-FAILURE
     *
     * Every action/event type combo can have only one metric marker fire, no different than the normal "markers" for metrics in any other plane.
     */
    static {
        // The list is only a staging area for the map built below, and it is not kept after the
        // static block.
        final List<SecondScreenEventAttribute> allEventAttributes = Lists.newLinkedList();

        /**
         * This set of entries define the steps taken for the StartRemoteSession action.
         *  - StartRemoteSession.ATTEMPT, marks a new remote session starting.
         *  - StartRemoteSession.FAILURE, marks a new remote session failing.
         *  - StartRemoteSession.SUCCESS, marks a new remote session success.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.START_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.COMPANION_MODE_INITIATED
                                                               , SecondScreenCounter.START_REMOTE_SESSION_ATTEMPT));

        // FAILURE entries here carry only a counter. A failed attempt is counted per device type
        // but fires no marker.
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.START_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.START_REMOTE_SESSION_FAILED));

        // SUCCESS entries here carry only a marker. Successes are timed through the marker and are
        // not counted.
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.START_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.SUCCESS
                                                               , SecondScreenMarker.START_REMOTE_PLAYBACK_SESSION_COMPLETED
                                                               , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        /**
         * This set of entries define the steps taken for the JoinRemoteSession action.
         *  - JoinRemoteSession.ATTEMPT, marks a remote session join starting.
         *  - JoinRemoteSession.FAILURE, marks a remote session join failing.
         *  - JoinRemoteSession.SUCCESS, marks a remote session join success.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.JOIN_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.COMPANION_MODE_INITIATED
                                                               , SecondScreenCounter.JOIN_REMOTE_SESSION_ATTEMPT));

        // The ATTEMPT entries for start, join and migrate all fire COMPANION_MODE_INITIATED. Their
        // counters differ, so the counter is what tells these three actions apart.
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.JOIN_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.JOIN_REMOTE_SESSION_FAILED));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.JOIN_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.SUCCESS
                                                               , SecondScreenMarker.JOIN_REMOTE_PLAYBACK_SESSION_COMPLETED
                                                               , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        /**
         * This set of entries define the steps taken for the MigrateRemoteSession action.
         *  - MigrateRemoteSession.ATTEMPT, marks a remote session migration starting.
         *  - MigrateRemoteSession.FAILURE, marks a remote session migration failing.
         *  - MigrateRemoteSession.SUCCESS, marks a remote session migration success.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.COMPANION_MODE_INITIATED
                                                               , SecondScreenCounter.MIGRATE_REMOTE_SESSION_ATTEMPT));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.MIGRATE_REMOTE_SESSION_FAILED));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.SUCCESS
                                                               , SecondScreenMarker.MIGRATE_REMOTE_PLAYBACK_SESSION_COMPLETED
                                                               , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        /**
         * This set of entries define the steps taken for the PlayCommand action.
         *  - PlayCommand.ATTEMPT, marks the intent of sending a command to start playback.
         *  - PlayCommand.FAILURE, marks the intent of sending a command failing.
         *  - PlayCommand.SUCCESS, marks an success of sending a command to start playback.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PLAY_COMMAND
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.PLAY_COMMAND_SENT
                                                               , SecondScreenCounter.PLAY_COMMAND_ATTEMPT));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PLAY_COMMAND
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.PLAY_COMMAND_FAILED));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PLAY_COMMAND
                                                               , SecondScreenPerfEventType.SUCCESS
                                                               , SecondScreenMarker.PLAYING_RESPONSE_RECEIVED
                                                               , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        /**
         * This set of entries define the steps taken for the PauseCommand action.
         *  - PauseCommand.ATTEMPT, marks the intent of sending a command to pause playback.
         *  - PauseCommand.FAILURE, marks the intent of sending a command failing.
         *  - PauseCommand.SUCCESS, marks an success of sending a command to pause playback.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PAUSE_COMMAND
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.PAUSE_COMMAND_SENT
                                                               , SecondScreenCounter.PAUSE_COMMAND_ATTEMPT));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PAUSE_COMMAND
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.PAUSE_COMMAND_FAILED));

        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.PAUSE_COMMAND
                                                               , SecondScreenPerfEventType.SUCCESS
                                                               , SecondScreenMarker.PAUSED_RESPONSE_RECEIVED
                                                               , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        /**
         * This set of entries define the steps taken for the CacheCommand action.
         *  - CacheCommand.ATTEMPT, marks the intent of sending a command to cache playback.
         *  - CacheCommand.FAILURE, marks the intent of sending a command failing.
         *
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.CACHE_COMMAND
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.CACHE_COMMAND_ATTEMPT));

        // CACHE_COMMAND has no SUCCESS entry, so a SUCCESS report for it is logged as unrecognized
        // and dropped.
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.CACHE_COMMAND
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.CACHE_COMMAND_FAILED));

        /**
         * This is a Warning type of Event, that only increments a warning counter.
         */
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.DEVICE_DETAILS_MISSING
                                                               , SecondScreenPerfEventType.WARNING
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.DEVICE_DETAILS_MISSING));

        // Warning type of events
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.JOIN_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.WARNING
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.JOIN_USER_WATCH_MISSING));
        // These WARNING entries reuse actions that already have ATTEMPT, FAILURE and SUCCESS
        // entries. They still get distinct keys because the type name is part of the key.
        allEventAttributes.add(new SecondScreenEventAttribute(   SecondScreenPerfEvent.MIGRATE_REMOTE_SESSION
                                                               , SecondScreenPerfEventType.WARNING
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.MIGRATE_USER_WATCH_MISSING));

        // the MP registers and receives the message
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_MESSAGE_PROCESSING
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_MESSAGE_PROCESSING));

        // In case WhisperPlay didn't start the CM.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_NO_INIT
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_MESSAGE_PROCESSING_FAILED_NO_INIT));

        // In case WhisperPlay address doesn't match the stored one on the Media Player side.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER));

        // the TCOMM MP registers and receives the message
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.TCOMM_MESSAGE_PROCESSING));

        // In case the MP fails to process the message due to an IOException.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION));

        // In case the MP failed to process the message due to an unknown Peer.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER));

        // In case the MP failed to process the message due to a Json exception.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION));

        // the media player starts sending a message
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_SEND_ATTEMPT
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_SEND_ATTEMPT));

        // the media player fails to send a message
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_SEND_FAILED
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_SEND_FAILED));

        // if the media player have failed to retrieve the Messaging Client
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_NO_MESSAGING_CLIENT
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_NO_MESSAGING_CLIENT));

        // Resends are counted separately from the first send (WP_SEND_ATTEMPT / WP_SEND_FAILED).
        // Neither resend entry fires a marker, and there is no resend SUCCESS entry.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_RESEND_ATTEMPT
                                                               , SecondScreenPerfEventType.ATTEMPT
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_RESEND_ATTEMPT));

        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.WP_RESEND_FAILED
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.WP_RESEND_FAILED));


        // This is a separate event, not a JOIN_REMOTE_SESSION FAILURE. Reporting it increments
        // only its own counter, never JOIN_REMOTE_SESSION_FAILED.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE
                                                               , SecondScreenPerfEventType.FAILURE
                                                               , SecondScreenMarker.NO_APPLICABLE_MARKER
                                                               , SecondScreenCounter.JOIN_FAILED_NO_PLAYING_REMOTE_DEVICE));

        // This tracks the time it takes for optimistic CM load.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.OPTIMISTIC_CM_TIME
                                                                , SecondScreenPerfEventType.ATTEMPT
                                                                , SecondScreenMarker.OPTIMISTIC_CM_TIME_START
                                                                , SecondScreenCounter.NO_APPLICABLE_COUNTER));

        // The start and end markers bracket the optimistic load, and no counter is kept for
        // either. There is no FAILURE entry, so a failed load reported as FAILURE is logged and
        // dropped, leaving only the start marker.
        allEventAttributes.add(new SecondScreenEventAttribute(  SecondScreenPerfEvent.OPTIMISTIC_CM_TIME
                                                                , SecondScreenPerfEventType.SUCCESS
                                                                , SecondScreenMarker.OPTIMISTIC_CM_TIME_END
                                                                , SecondScreenCounter.NO_APPLICABLE_COUNTER));
        
        final ImmutableMap.Builder<String, SecondScreenEventAttribute> actionTypeMapBuilder = ImmutableMap.builder();
        for (final SecondScreenEventAttribute eventAttributes : allEventAttributes) {
            // The builder rejects duplicate keys when build() runs, so two entries with the same
            // event and type make class initialization fail. Every event/type pair in the list
            // must therefore appear once.
            actionTypeMapBuilder.put(getActionAndTypeKey(eventAttributes.event, eventAttributes.eventType), eventAttributes);
        }

        // The map is assigned once here and cannot change afterwards. Adding an event/type pair
        // means adding an entry in this block.
        ACTION_TYPE_ATTRIBUTE_MAP = actionTypeMapBuilder.build();
    }

    /**
     * <p>
     *     Triggers the marker and increments the counter configured for the event and event type.
     * </p>
     *
     * @param event {@link SecondScreenPerfEvent}
     * @param eventType {@link SecondScreenPerfEventType}
     * @param remoteDeviceDetails {@link RemoteDeviceDetails}
     */
    @Deprecated
    public static void onEvent(@Nonnull final SecondScreenPerfEvent event,
                               @Nonnull final SecondScreenPerfEventType eventType,
                               @Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
        Preconditions.checkNotNull(event, "Event is required");
        Preconditions.checkNotNull(eventType, "Event is required");
        Preconditions.checkNotNull(remoteDeviceDetails, "Remote device details are required");
        // Delegates after the same null checks, so both overloads record through the same lookup.
        // Only the device key is used from the details.
        onEvent(event, eventType, remoteDeviceDetails.getDeviceKey());
    }

    /**
     * Records the configured marker and counter for one event/type pair, keyed by the remote
     * device's type. The event, type and key must be non-null; otherwise checkNotNull throws
     * NullPointerException before anything is recorded.
     */
    public static void onEvent(@Nonnull final SecondScreenPerfEvent event,
                               @Nonnull final SecondScreenPerfEventType eventType,
                               @Nonnull final RemoteDeviceKey remoteDeviceKey) {
        Preconditions.checkNotNull(event, "Event is required");
        Preconditions.checkNotNull(eventType, "Event is required");
        Preconditions.checkNotNull(remoteDeviceKey, "Remote device key is required");
        final SecondScreenEventAttribute eventAttributes = ACTION_TYPE_ATTRIBUTE_MAP.get(getActionAndTypeKey(event, eventType));

        // Only pairs added in the static block are recognized. For example, CACHE_COMMAND with
        // SUCCESS has no entry. Such a call logs a warning and records nothing, and it never
        // throws.
        if (eventAttributes == null) {
            DLog.warnf("Attempted to profile unrecognized second screen event with event=%s, type=%s", event, eventType);
            return;
        }

        // The id is resolved once, before both branches, so the marker extra and the counter name
        // both use the overridden device type id.
        final String remoteDeviceTypeId = resolveDeviceTypeId(remoteDeviceKey);

        SecondScreenMarker markerToTrigger = eventAttributes.marker;
        // Only the sentinel is skipped. Any other value, including null, is dereferenced here, so
        // entries must use NO_APPLICABLE_MARKER rather than null.
        if (SecondScreenMarker.NO_APPLICABLE_MARKER != markerToTrigger) {
            // The extra attached to the marker depends on the resolved remote device type. The
            // same marker therefore fires with a different extra per device type.
            final DeviceTypeExtra deviceTypeExtra = DeviceTypeExtra.fromDeviceTypeId(remoteDeviceTypeId);
            Profiler.trigger(markerToTrigger.getMarker(), deviceTypeExtra.getExtra());
        }

        // A counter is looked up on its own, separately from the marker. One event can fire a
        // marker, increment a counter, do both, or (with both sentinels) do neither.
        SecondScreenCounter counterToIncrement = eventAttributes.counter;
        // As with markers, only the NO_APPLICABLE_COUNTER sentinel is skipped. A null counter
        // would be dereferenced on the next line.
        if (SecondScreenCounter.NO_APPLICABLE_COUNTER != counterToIncrement) {
            // Device specific counters are built from the counter and the remote device type id.
            final String counterString = counterToIncrement.getCounterStringForDeviceTypeId(remoteDeviceTypeId);
            Profiler.incrementCounter(counterString);
        }
    }

    /**
     * Maps the id reported by the remote device to the id used for metrics. Only an exact match on
     * the tablet id is replaced. Any other id, including null, is returned unchanged, because
     * equals is called on the constant.
     */
    private static String resolveDeviceTypeId(final RemoteDeviceKey deviceKey) {
        String deviceTypeId = deviceKey.getDeviceTypeId();
        if (BUELLER_WHISPERPLAY_DEVICE_TYPE.equals(deviceTypeId)) {
            // The devicetype id sent over the wire for buellers is actually the kindle devicetype id.
            // Use the bueller devicetype id instead.
            deviceTypeId = BUELLER_DEVICE_TYPE_OVERRIDE;
        }

        return deviceTypeId;
    }

    private static String getActionAndTypeKey(
              final SecondScreenPerfEvent action
            , final SecondScreenPerfEventType type) {
        // The key is the event's name followed directly by the type's name, with no separator
        // between them. The map is filled and read only through this method, so both sides always
        // build keys the same way.
        return action.getName() + type.getName();
    }

    /**
     * Contains all the attributes that describe a {@link SecondScreenPerfEvent}<br/>
     *
     * A well configured {@link SecondScreenEventAttribute} is required to have :
     *     event attribute which is equivalent to the current instance of the action.
     *     event type attribute which is equivalent to the current step in the action
     *       life span go through and can have anyone of the values (ATTEMPT, SUCCESS, FAILURE, WARNING)
     *     one marker (optional)
     *     one counter (optional)
     *
     */
    private static class SecondScreenEventAttribute {
        /**
         * These fields are read directly by the profiler when the map is built and when events are
         * recorded. The constructor performs no null checks, so the entries above must always
         * supply the NO_APPLICABLE_MARKER and NO_APPLICABLE_COUNTER sentinels instead of null.
         */
        final SecondScreenPerfEvent event;
        final SecondScreenPerfEventType eventType;
        final SecondScreenMarker marker;
        final SecondScreenCounter counter;

        private SecondScreenEventAttribute(
                  final SecondScreenPerfEvent eventToUse
                , final SecondScreenPerfEventType eventTypeToUse
                , final SecondScreenMarker markerToUse
                , final SecondScreenCounter counterToUse) {

            this.event = eventToUse;
            this.eventType = eventTypeToUse;
            this.marker = markerToUse;
            this.counter = counterToUse;

        }

    }
}
