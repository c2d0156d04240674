package com.amazon.avod.playback.heartbeat;

import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The answer of the UpdateStream service to a playback heartbeat: whether the call succeeded, and
 * in how many seconds the service wants the next heartbeat.
 */
public class UpdateStreamResponse {
    /** The JSON field holding the interval. */
    static final String CALLBACK_INTERVAL_KEY = "callbackIntervalInSeconds";
    /** The interval used when the service names none. */
    static final int DEFAULT_CALLBACK_INTERVAL_SECONDS = 180;

    private final ServiceResponseStatus mStatus;
    private int mCallbackIntervalInSeconds = DEFAULT_CALLBACK_INTERVAL_SECONDS;

    public UpdateStreamResponse(@Nonnull final ServiceResponseStatus status) {
        mStatus = Preconditions.checkNotNull(status, "status");
    }

    /**
     * Reads the answer's body.
     */
    public void configureFromJSON(@Nullable final JSONObject body) {
        if (body != null) {
            final int interval = body.optInt(CALLBACK_INTERVAL_KEY, DEFAULT_CALLBACK_INTERVAL_SECONDS);
            mCallbackIntervalInSeconds = interval > 0 ? interval : DEFAULT_CALLBACK_INTERVAL_SECONDS;
        }
    }

    @Nonnull
    public ServiceResponseStatus getStatus() {
        return mStatus;
    }

    /**
     * @return the seconds until the next heartbeat
     */
    public int getCallbackIntervalInSeconds() {
        return mCallbackIntervalInSeconds;
    }
}
