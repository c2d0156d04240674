package com.amazon.avod.messaging.metrics.context;

import javax.annotation.Nullable;

/**
 * A metrics context with placeholder session and message ids, used for Activity View messages.
 */
public class ActivityViewMetricsContext extends ATVRemoteDeviceMetricsContext {

    /** Placeholder ids. */
    private static final String REMOTE_PRIMITIVE_SESSION_ID = "PlaceholderActivityViewPrimitiveSessionId";
    private static final String LOCAL_PRIMITIVE_SESSION_ID = "PlaceholderActivityViewLocalPrimitiveSessionId";
    private static final String MESSAGE_ID = "PlaceholderActivityViewMessageId";

    /**
     * The fixed strings satisfy the parent's non-null checks. Every instance carries the same
     * message id, so the id does not tell Activity View messages apart.
     */
    public ActivityViewMetricsContext(@Nullable final String userWatchSessionId) {
        super(userWatchSessionId, REMOTE_PRIMITIVE_SESSION_ID, LOCAL_PRIMITIVE_SESSION_ID, MESSAGE_ID);
    }
}
