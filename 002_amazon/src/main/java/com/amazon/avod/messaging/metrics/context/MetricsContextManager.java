package com.amazon.avod.messaging.metrics.context;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one watch session context per remote device in a concurrent map and hands out builders
 * that copy it. Production code shares the getInstance() singleton; tests can construct separate
 * instances.
 */
public class MetricsContextManager {

    /**
     * An enum indicating whether the MetricsContextBuilder will be used to generate
     * a metrics context for an incoming or an outgoing message.
     */
    public static enum MessageDirection {
        /** Represents that this metrics context will be attached to incoming messages. */
        INCOMING,
        /** Represents that this metrics context will be attached to outgoing messages. */
        OUTGOING
    }

    /**
     * Builder type for creating an instance of {@link ATVRemoteDeviceMetricsContext}
     * that holds a snapshot of the current state of the device's messaging conversation
     * identifiers. Building an outgoing metrics context <b>ALWAYS</b> generates and
     * embeds a new unique id into the metrics context.
     */
    public static class MetricsContextBuilder {
        /**
         * Captured once when the builder is created. Later activate or deactivate calls for the
         * device do not affect this builder.
         */
        private final WatchSessionContext mActiveSessionContext;
        private final MessageDirection mDirection;

        private String mUserWatchSessionId;
        private String mRemotePrimitiveSessionId;
        private String mLocalPrimitiveSessionId;
        private String mMessageId;


        private MetricsContextBuilder(@Nonnull final WatchSessionContext activeSessionContext,
                                      @Nonnull final MessageDirection direction) {
            mActiveSessionContext = Preconditions.checkNotNull(activeSessionContext);
            mDirection = Preconditions.checkNotNull(direction);

            // Null means "not set". The once-only checks in the setters and in fromJSONMessage
            // rely on this. Passing null to a setter leaves the field unset, so a later call to it
            // is not rejected.
            mUserWatchSessionId = null;
            mRemotePrimitiveSessionId = null;
            mMessageId = null;
        }

        /**
         * Explicitly set the user watch session id for the metrics context.
         * May only be called once, and <b>MUST NOT BE CALLED IF THE BUILDER HAS BEEN
         * CALLED TO PARSE THE METRICS CONTEXT FROM A JSON MESSAGE.</b>
         *
         * If no override value is supplied the builder will apply the most recent user
         * watch session id that was supplied to
         * {@link MetricsContextManager#activateWatchSession(RemoteDeviceKey, String, String)}.
         */
        @Nonnull
        public MetricsContextBuilder setUserWatchSessionId(@Nonnull final String userWatchSessionId) {
            // A second call throws IllegalStateException. The same happens after fromJSONMessage
            // has stored a user watch session id.
            Preconditions.checkState(mUserWatchSessionId == null, "Attempted to set more than one user watch "
                    + "session id for a metrics context. This is likely due to a programmer error.");
            mUserWatchSessionId = userWatchSessionId;
            return this;
        }

        /**
         * Explicitly set the remote primitive session id for the metrics context.
         * May only be called once, and <b>MUST NOT BE CALLED IF THE BUILDER HAS BEEN
         * CALLED TO PARSE THE METRICS CONTEXT FROM A JSON MESSAGE.</b>
         *
         * If no value is supplied, outgoing metrics contexts carry no remote primitive session id.
         */
        @Nonnull
        public MetricsContextBuilder setRemotePrimitiveSessionId(@Nonnull final String remotePrimitiveSessionId) {
            Preconditions.checkState(mRemotePrimitiveSessionId == null, "Attempted to set more than one remote primitive "
                    + "session id for a metrics context. This is likely due to a programmer error.");
            mRemotePrimitiveSessionId = remotePrimitiveSessionId;
            return this;
        }

        /**
         * Explicitly set the local primitive session id for the metrics context.
         * May only be called once, and <b>MUST NOT BE CALLED IF THE BUILDER HAS BEEN
         * CALLED TO PARSE THE METRICS CONTEXT FROM A JSON MESSAGE.</b>
         *
         * If no override value is supplied the builder will apply the most recent local
         * primitive session id that was supplied to
         * {@link MetricsContextManager#activateWatchSession(RemoteDeviceKey, String, String)}.
         */
        @Nonnull
        public MetricsContextBuilder setLocalPrimitiveSessionId(@Nonnull final String localPrimitiveSessionId) {
            Preconditions.checkState(mLocalPrimitiveSessionId == null, "Attempted to set more than one local primitive "
                    + "session id for a metrics context. This is likely due to a programmer error.");
            mLocalPrimitiveSessionId = localPrimitiveSessionId;
            return this;
        }

        /**
         *  Mutates this builder to construct a metrics context from an incoming json message.
         *
         *  @param messageJson The json object to parse for a metrics context.
         */
        @Nonnull
        public MetricsContextBuilder fromJSONMessage(@Nonnull final JSONObject messageJson) throws JSONException {
            // Only the user watch and remote ids are guarded. A local id set earlier is not
            // rejected, but an incoming build ignores it anyway.
            Preconditions.checkState(mUserWatchSessionId == null, "Attempted to set more than one user watch "
                    + "session id for a metrics context. This is likely due to a programmer error.");
            Preconditions.checkState(mRemotePrimitiveSessionId == null, "Attempted to set more than one primitive "
                    + "session id for a metrics context. This is likely due to a programmer error.");

            // Throws JSONException if "metricsContext" is missing or not an object. Nothing in the
            // builder is changed in that case.
            final JSONObject metricsContextJson = messageJson.getJSONObject("metricsContext");
            // optString yields an empty string, not null, when the key is missing. An incoming
            // context then carries "" rather than falling back.
            mUserWatchSessionId = metricsContextJson.optString(ATVRemoteDeviceMetricsContext.JSON_KEY_USER_WATCH_SESSION_ID);
            // The sender's local id, written under this key by toJSONObject, becomes our remote
            // id. A missing key throws JSONException.
            mRemotePrimitiveSessionId = metricsContextJson.getString(ATVRemoteDeviceMetricsContext.JSON_KEY_PRIMITIVE_SESSION_ID);
            mMessageId = metricsContextJson.getString(ATVRemoteDeviceMetricsContext.JSON_KEY_MESSAGE_ID);

            return this;
        }

        /**
         * Mutates this builder to use the policy for an unknown status for
         * parameters that don't have a reasonable default. Namely:
         * - The message id is a random UUID.
         * - The user watch session id uses the latest known value for the device.
         *
         * This is only relevant for incoming messages.
         */
        @Nonnull
        public MetricsContextBuilder setParamsForUnknownStatus() {
            // Overwrites both fields unconditionally, with no once-only check. Called after
            // fromJSONMessage, it replaces the parsed message id and user watch session id.
            mMessageId = UUID.randomUUID().toString();
            mUserWatchSessionId = mActiveSessionContext.userWatchSessionId;

            return this;
        }

        /**
         * Attempts to construct the metrics context based on the current state
         * of this builder's parameters. This may involve generating a new UUID
         * for the metrics context.
         */
        @Nonnull
        public ATVRemoteDeviceMetricsContext build() {
            // Direction was fixed when the builder was created. The same setters therefore lead to
            // different results.
            return (MessageDirection.INCOMING == mDirection) ? createIncomingMetricsContext()
                                                         : createOutgoingMetricsContext();
        }

        /**
         * The message id must have been filled by fromJSONMessage or setParamsForUnknownStatus;
         * otherwise the constructor throws NullPointerException. The local id always comes from
         * the active session, and the user watch session id has no fallback here.
         */
        @Nonnull
        private ATVRemoteDeviceMetricsContext createIncomingMetricsContext() {
            // Incoming messages should always have the following non-null parameters supplied.
            final ATVRemoteDeviceMetricsContext metricsContext = new ATVRemoteDeviceMetricsContext(mUserWatchSessionId,
                                                                                                   mRemotePrimitiveSessionId,
                                                                                                   mActiveSessionContext.localPrimitiveSessionId,
                                                                                                   mMessageId);

            return metricsContext;
        }

        /**
         * Any message id already on the builder, including a parsed one, is discarded. Each
         * build() returns a context with a fresh UUID, so two builds never share an id.
         */
        @Nonnull
        private ATVRemoteDeviceMetricsContext createOutgoingMetricsContext() {
            // Fall back to the most recent active values for params that weren't set explicitly.
            final String resultUserWatchSessionId = (mUserWatchSessionId != null) ? mUserWatchSessionId
                                                                      : mActiveSessionContext.userWatchSessionId;
            // The fallback is never null, because activateWatchSession rejects a null local id.
            final String resultLocalPrimitiveSessionId = (mLocalPrimitiveSessionId != null) ? mLocalPrimitiveSessionId
                                                                                             : mActiveSessionContext.localPrimitiveSessionId;

            // The remote primitive session id has no fallback; it is only included if set explicitly.
            final String resultRemotePrimitiveSessionId = mRemotePrimitiveSessionId;

            // Force generate a new message id for every outbound message.
            final String resultMessageId = UUID.randomUUID().toString();

            return new ATVRemoteDeviceMetricsContext(resultUserWatchSessionId,
                                                     resultRemotePrimitiveSessionId,
                                                     resultLocalPrimitiveSessionId,
                                                     resultMessageId);
        }
    }

    /**
     * Immutable pair. The map entry is swapped as a whole, so a reader never sees one id from an
     * old session and the other from a new one.
     */
    private static class WatchSessionContext {
        final String userWatchSessionId;
        final String localPrimitiveSessionId;

        WatchSessionContext(String userWatchSessionIdToUse, String localPrimitiveSessionIdToUse) {
            userWatchSessionId = userWatchSessionIdToUse;
            localPrimitiveSessionId = localPrimitiveSessionIdToUse;
        }

        @Override
        public String toString() {
            return String.format("[userWatchSessionId = %s, localPrimitiveSessionId = %s]", userWatchSessionId, localPrimitiveSessionId);
        }
    }

    private final static MetricsContextManager INSTANCE = new MetricsContextManager();
    private final Map<RemoteDeviceKey, WatchSessionContext> mActiveWatchSessions;

    public static MetricsContextManager getInstance() {
        return INSTANCE;
    }

    @VisibleForTesting
    MetricsContextManager() {
        // Individual get, put and remove calls are thread-safe. A builder still works from the
        // copy it took, even if the entry is replaced afterwards.
        mActiveWatchSessions = Maps.newConcurrentMap();
    }


    /**
     * Returns a builder for the device. The device must have an active watch session.
     *
     * @param targetDeviceDetails the device's details.
     */
    @Deprecated
    public MetricsContextBuilder newMetricsContextBuilderForDevice(@Nonnull final RemoteDeviceDetails targetDeviceDetails,
                                                                   @Nonnull final MessageDirection messageDirection) {
        Preconditions.checkNotNull(targetDeviceDetails);
        Preconditions.checkNotNull(messageDirection);
        // Deprecated overloads only unwrap the device key and delegate. Behaviour is identical to
        // the key-based versions.
        return newMetricsContextBuilderForDevice(targetDeviceDetails.getDeviceKey(), messageDirection);
    }

    /**
     * @param targetDeviceKey  The device's key.
     */
    public MetricsContextBuilder newMetricsContextBuilderForDevice(@Nonnull final RemoteDeviceKey targetDeviceKey,
                                                                   @Nonnull final MessageDirection messageDirection) {
        Preconditions.checkNotNull(targetDeviceKey);
        Preconditions.checkNotNull(messageDirection);
        // Throws IllegalStateException if the device has no active watch session. Callers must
        // activate one before building a context.
        return new MetricsContextBuilder(lookUpActiveSessionContext(targetDeviceKey), messageDirection);
    }

    /**
     * Best-effort lookup of the most recent user watch session id for the
     * target remote device.
     *
     * @param targetDeviceDetails  The device whose user watch session id should
     *                             be retrieved.
     *
     * @return The most recent version of the user watch session id for the target
     * remote device.
     */
    @Deprecated
    @Nullable
    public String getLastKnownUserWatchSessionId(@Nonnull final RemoteDeviceDetails targetDeviceDetails) {
        Preconditions.checkNotNull(targetDeviceDetails);

        return getLastKnownUserWatchSessionId(targetDeviceDetails.getDeviceKey());
    }

    /**
     * @param targetDeviceKey the device's key.
     */
    @Nullable
    public String getLastKnownUserWatchSessionId(@Nonnull final RemoteDeviceKey targetDeviceKey) {
        Preconditions.checkNotNull(targetDeviceKey);

        // Unlike the builder path, a device with no active session yields null instead of
        // throwing.
        final WatchSessionContext sessionContext = mActiveWatchSessions.get(targetDeviceKey);

        return sessionContext == null ? null : sessionContext.userWatchSessionId;
    }

    /**
     * @param targetDeviceDetails the device whose details will be supplied to the builder (the
     *                            builder will go looking for an active watch session context
     *                            associated with this device's details).
     * @param messagePayload the json message payload to parse for a {@link ATVRemoteDeviceMetricsContext}.
     * @return the metrics context parsed from the message payload.
     */
    @Deprecated
    @Nonnull
    public ATVRemoteDeviceMetricsContext getMetricsContextFromIncomingJSONMessagePayload(@Nonnull final RemoteDeviceDetails targetDeviceDetails,
                                                                                         @Nonnull final JSONObject messagePayload) throws JSONException {
        Preconditions.checkNotNull(targetDeviceDetails);
        Preconditions.checkNotNull(messagePayload);

       return getMetricsContextFromIncomingJSONMessagePayload(targetDeviceDetails.getDeviceKey(), messagePayload);
    }

    /**
     * @param targetDeviceKey the device's key.
     */
    @Nonnull
    public ATVRemoteDeviceMetricsContext getMetricsContextFromIncomingJSONMessagePayload(@Nonnull final RemoteDeviceKey targetDeviceKey,
                                                                                         @Nonnull final JSONObject messagePayload) throws JSONException {
        Preconditions.checkNotNull(targetDeviceKey);
        Preconditions.checkNotNull(messagePayload);

        // Needs an active session for the device (IllegalStateException otherwise) and the
        // required JSON fields (JSONException otherwise).
        final ATVRemoteDeviceMetricsContext metricsContext = newMetricsContextBuilderForDevice(targetDeviceKey,
                                                                                               MessageDirection.INCOMING)
                                                              .fromJSONMessage(messagePayload)
                                                              .build();
        return metricsContext;
    }


    /**
     * Registers a session context containing the user watch session id and the local
     * primitive session id for the remote device.  The session context will be
     * retrieved and applied by the metrics context builder when new metrics contexts
     * associated with this remote device are created.  Calling this method twice
     * with the same remote device will replace the session context supplied by this
     * method call.
     *
     * @param userWatchSessionId the user watch session id to associate with the device's
     *                           session context; may be null.
     * @param localPrimitiveSessionId the local primitive session id to associate with
     *                                the device's session context
     */
    @Deprecated
    public void activateWatchSession(@Nonnull final RemoteDeviceDetails deviceOfRecord,
                                     @Nullable final String userWatchSessionId,
                                     @Nonnull final String localPrimitiveSessionId) {
        Preconditions.checkNotNull(deviceOfRecord);
        Preconditions.checkNotNull(localPrimitiveSessionId);

        activateWatchSession(deviceOfRecord.getDeviceKey(), userWatchSessionId, localPrimitiveSessionId);
    }

    /**
     * @param deviceKey the device's key.
     */
    public void activateWatchSession(@Nonnull final RemoteDeviceKey deviceKey,
                                     @Nullable final String userWatchSessionId,
                                     @Nonnull final String localPrimitiveSessionId) {
        Preconditions.checkNotNull(deviceKey);
        Preconditions.checkNotNull(localPrimitiveSessionId);
        // Replaces any existing entry for the key. Builders already created keep the previous
        // values.
        final WatchSessionContext sessionContext = new WatchSessionContext(userWatchSessionId, localPrimitiveSessionId);

        mActiveWatchSessions.put(deviceKey, sessionContext);
    }

    /** Removes the entry for a device from the map of active watch sessions. */
    @Deprecated
    public void deactivateWatchSession(@Nonnull final RemoteDeviceDetails deviceOfRecord) {
        Preconditions.checkNotNull(deviceOfRecord);
        deactivateWatchSession(deviceOfRecord.getDeviceKey());
    }

    /**
     * @param deviceKey the device's key.
     */
    public void deactivateWatchSession(@Nonnull final RemoteDeviceKey deviceKey) {
        Preconditions.checkNotNull(deviceKey);
        // Removing a device that has no entry does nothing. Later builder requests for it throw
        // until it is activated again.
        mActiveWatchSessions.remove(deviceKey);
    }


    @Nonnull
    private WatchSessionContext lookUpActiveSessionContext(@Nonnull final RemoteDeviceKey remoteDeviceKey) {
        final WatchSessionContext activeSessionContext = mActiveWatchSessions.get(remoteDeviceKey);
        // On failure, the message lists every device in the map, using
        // WatchSessionContext.toString.
        Preconditions.checkState(activeSessionContext != null,
                                 "Attempted to build metrics context for device (%s) with no active session context! "
                                 + "Devices in map: %s",
                                 remoteDeviceKey, mActiveWatchSessions);

        return activeSessionContext;
    }
}
