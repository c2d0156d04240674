package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A download request for one try of one fragment. Its quality, URL and timeout are chosen lazily,
 * when the download service starts the download rather than when it was queued, so the choice
 * uses the bandwidth and buffer measured up to that moment. The downloaded bytes are validated and
 * stored in the content store.
 */
class SmoothStreamingLazyFragmentRequest implements DownloadRequest, SaveCallback {
    private final FragmentValidator mValidator;
    private final SmoothStreamingContentStore mContentStore;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;

    private ContentSessionContext mContext;
    private SmoothStreamingURI mUri;
    private int mTryCount;
    private FragmentDownloadController mController;
    private DownloadListener mListener;
    private DownloadRequestPriority mPriority;

    /** Set when the quality is chosen; guarded by this. */
    private SmoothStreamingURI mAdjustedUri;
    private ContentUrl mManifestUrl;
    private TimeSpan mTimeout;

    SmoothStreamingLazyFragmentRequest(@Nonnull final FragmentValidator validator,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final SmoothStreamingRequestPrioritizationUtils prioritizationUtils) {
        mValidator = Preconditions.checkNotNull(validator, "validator");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mPrioritizationUtils = Preconditions.checkNotNull(prioritizationUtils, "prioritizationUtils");
    }

    /**
     * Must be called before the request is submitted.
     *
     * @param uri The fragment to fetch; its quality is chosen later.
     * @param tryCount The tries already made for it.
     * @param controller Chooses the quality and the manifest URL.
     * @param listener Told how the download ended.
     */
    public void initialize(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri, final int tryCount,
            @Nonnull final FragmentDownloadController controller, @Nonnull final DownloadListener listener) {
        mContext = Preconditions.checkNotNull(context, "context");
        mUri = Preconditions.checkNotNull(uri, "uri");
        mTryCount = tryCount;
        mController = Preconditions.checkNotNull(controller, "controller");
        mListener = Preconditions.checkNotNull(listener, "listener");
        mPriority = mPrioritizationUtils.getPriority(context, uri);
    }

    /**
     * @return The fragment at the quality chosen for this try.
     */
    @Nonnull
    public synchronized SmoothStreamingURI getAdjustedUri() {
        resolve();
        return mAdjustedUri;
    }

    /**
     * @return The manifest URL this try fetches from.
     */
    @Nonnull
    public synchronized ContentUrl getManifestUrl() {
        resolve();
        return mManifestUrl;
    }

    @Override
    @Nonnull
    public synchronized String getUrl() {
        resolve();
        return mAdjustedUri.getAbsoluteUrl(mManifestUrl.getUrl());
    }

    @Override
    @Nullable
    public synchronized TimeSpan getTimeout() {
        resolve();
        return mTimeout;
    }

    @Override
    @Nonnull
    public SaveCallback getSaveCallback() {
        return this;
    }

    @Override
    @Nonnull
    public DownloadListener getListener() {
        return mListener;
    }

    @Override
    @Nonnull
    public DownloadRequestPriority getPriority() {
        return mPriority;
    }

    /**
     * Validates the downloaded fragment and stores it.
     */
    @Override
    public void save(@Nonnull final byte[] data, final int length) throws ContentException {
        mValidator.validate(data, length);
        mContentStore.storeFragment(mContext, getAdjustedUri(), data, 0, length);
    }

    private void resolve() {
        Preconditions.checkState(mUri != null, "initialize must be called first");
        if (mAdjustedUri == null) {
            final FragmentDownloadParameters parameters = mController.getDownloadParameters(mUri, mTryCount);
            mManifestUrl = mController.getManifestUrl();
            mTimeout = parameters.getSlowFragmentTimeout();
            mAdjustedUri = parameters.getSmoothStreamingURI();
        }
    }

    @Override
    public String toString() {
        return String.format("fragment %s (try %d)", mAdjustedUri != null ? mAdjustedUri : mUri, mTryCount + 1);
    }
}
