package com.amazon.avod.graphics.internal.cache.policy;

import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Asks the cache again for images whose request failed, a few times per image. A failed image
 * keeps its request while the cache moves it back to not loaded, so retrying commits that request
 * again.
 */
@NotThreadSafe
public class SicsRetryPolicy {
    /**
     * How many times one image is asked for again before the policy gives up on it.
     */
    private static final int MAX_RETRIES = 3;

    private final Map<IFileIdentifier, Integer> mRetryCounts = Maps.newHashMap();

    /**
     * Commits the image's last request again, unless it has been retried too often or asks for
     * nothing.
     *
     * @param cache the image's cache.
     * @param image the image whose request failed.
     */
    public void retryImageRequest(@Nonnull final ISicsCache cache, @Nonnull final ISicsImage image) {
        final IFileIdentifier fileId = image.getFileIdentifier();
        if (!image.isValid() || fileId == null) {
            return;
        }
        final SicsImageState requestedState = image.getImageState(SicsOperationProgress.Request);
        if (requestedState == SicsImageState.NotLoaded) {
            return;
        }
        final Integer retries = mRetryCounts.get(fileId);
        final int attempt = (retries == null ? 0 : retries) + 1;
        if (attempt > MAX_RETRIES) {
            DLog.warnf("Giving up on image after %d retries: %s", MAX_RETRIES, fileId);
            return;
        }
        mRetryCounts.put(fileId, attempt);

        try {
            cache.startTransaction("SicsRetryPolicy.retryImageRequest()");
            image.requestImageState(requestedState);
            image.requestCsr(image.getCsr(SicsOperationProgress.Request));
            image.requestPriority(image.getPriority(SicsOperationProgress.Request));
            cache.commitTransaction();
            DLog.devf("Retrying image request (attempt %d): %s", attempt, fileId);
        } catch (final SicsException e) {
            DLog.exceptionf(e, "Failed to retry image request: %s", fileId);
        }
    }

    /**
     * Forgets the retries of an image, once it has loaded.
     */
    public void reset(final IFileIdentifier fileId) {
        if (fileId != null) {
            mRetryCounts.remove(fileId);
        }
    }
}
