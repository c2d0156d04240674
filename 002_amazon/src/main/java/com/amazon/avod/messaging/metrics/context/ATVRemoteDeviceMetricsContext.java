package com.amazon.avod.messaging.metrics.context;

import com.amazon.messaging.common.MessageContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the conversation ids attached to one message. Only the message id, the user watch
 * session id and the local primitive session id are written to JSON; the remote primitive session
 * id is kept for local use.
 */
public class ATVRemoteDeviceMetricsContext implements MessageContext {
    public static final String JSON_KEY_USER_WATCH_SESSION_ID = "userWatchSessionId";
    public static final String JSON_KEY_PRIMITIVE_SESSION_ID = "primitiveSessionId";
    public static final String JSON_KEY_MESSAGE_ID = "messageId";

    private final String mUserWatchSessionId;
    private final String mRemotePrimitiveSessionId;
    private final String mLocalPrimitiveSessionId;
    private String mMessageUuid;


    /**
     * The local primitive session id and the message id are required: null for either throws
     * NullPointerException here. The other two ids may be null.
     */
    ATVRemoteDeviceMetricsContext(@Nullable final String userWatchSessionId,
                                  @Nullable final String remotePrimitiveSessionId,
                                  @Nonnull final String localPrimitiveSessionId,
                                  @Nonnull final String messageId) {
        mUserWatchSessionId = userWatchSessionId;
        mRemotePrimitiveSessionId = remotePrimitiveSessionId;
        mLocalPrimitiveSessionId = Preconditions.checkNotNull(localPrimitiveSessionId);
        mMessageUuid = Preconditions.checkNotNull(messageId);
    }

    /**
     * @return The current user watch session id for the remote device associated with
     * this metrics context, or {@code null} if no user watch session is known.
     */
    @Nullable
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    /**
     * @return The remote device's primitive session id for the remote device associated
     * with this metrics context, or {@code null} if it is not known.
     */
    @Nullable
    public String getRemotePrimitiveSessionId() {
        return mRemotePrimitiveSessionId;
    }

    /**
     * @return The local primitive session id for the local device that's running
     * the messaging service.
     */
    @Nonnull
    public String getLocalPrimitiveSessionId() {
        return mLocalPrimitiveSessionId;
    }

    /**
     * @return The unique identifier for the message associated with this metrics context.
     */
    @Nonnull
    public String getMessageId() {
        return mMessageUuid;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject messageContext = new JSONObject();
        messageContext.put(JSON_KEY_MESSAGE_ID, mMessageUuid);
        // putOpt leaves the key out entirely when the user watch session id is null.
        messageContext.putOpt(JSON_KEY_USER_WATCH_SESSION_ID, mUserWatchSessionId);
        // The local id goes out under "primitiveSessionId", the same key the receiving builder
        // reads back as the remote primitive session id. So this device's local id becomes the
        // peer's remote id.
        messageContext.put(JSON_KEY_PRIMITIVE_SESSION_ID, mLocalPrimitiveSessionId);

        return messageContext;
    }

    @Override
    public String toString() {
        // Unlike the JSON form, this includes the remote primitive session id, so it can look
        // different from what was sent.
        return String.format("[userWatchSessionId: %s, "
                + "remotePrimitiveSessionId: %s, "
                + "localPrimitiveSessionId: %s, "
                + "mostRecentMessageId: %s]",
                mUserWatchSessionId, mRemotePrimitiveSessionId, mLocalPrimitiveSessionId, mMessageUuid);
    }
}
