package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link DownloadRequest} holding the values it is given.
 */
@Immutable
public class BasicDownloadRequest implements DownloadRequest {
    private final String mUrl;
    private final SaveCallback mSaveCallback;
    private final DownloadListener mListener;
    private final TimeSpan mTimeout;
    private final DownloadRequestPriority mPriority;

    /**
     * @param url what to download.
     * @param saveCallback saves the downloaded data.
     * @param listener told how the download ended.
     * @param timeout how long the download may take, or null for no limit.
     * @param priority the request's priority.
     */
    public BasicDownloadRequest(@Nonnull final String url,
                                @Nonnull final SaveCallback saveCallback,
                                @Nonnull final DownloadListener listener,
                                @Nullable final TimeSpan timeout,
                                @Nonnull final DownloadRequestPriority priority) {
        mUrl = Preconditions.checkNotNull(url, "url");
        mSaveCallback = Preconditions.checkNotNull(saveCallback, "saveCallback");
        mListener = Preconditions.checkNotNull(listener, "listener");
        mTimeout = timeout;
        mPriority = Preconditions.checkNotNull(priority, "priority");
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public SaveCallback getSaveCallback() {
        return mSaveCallback;
    }

    @Override
    public DownloadListener getListener() {
        return mListener;
    }

    @Override
    public DownloadRequestPriority getPriority() {
        return mPriority;
    }

    @Override
    public TimeSpan getTimeout() {
        return mTimeout;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("url", mUrl)
                .add("priority", mPriority)
                .add("timeout", mTimeout)
                .toString();
    }
}
