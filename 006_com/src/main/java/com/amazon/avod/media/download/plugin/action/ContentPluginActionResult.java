package com.amazon.avod.media.download.plugin.action;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Outcome of one {@link ContentFetcherPluginAction}.
 */
@Immutable
public class ContentPluginActionResult {
    /**
     * Whether the action succeeded. A failed action ends the plugin's run.
     */
    public enum ResultStatus {
        Success,
        Failure
    }

    private final ResultStatus mStatus;
    private final String mMessage;

    public ContentPluginActionResult(@Nonnull final ResultStatus status, @Nullable final String message) {
        mStatus = Preconditions.checkNotNull(status, "status");
        mMessage = message;
    }

    @Nonnull
    public ResultStatus getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        return mStatus == ResultStatus.Success;
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("status", mStatus)
                .add("message", mMessage)
                .toString();
    }
}
