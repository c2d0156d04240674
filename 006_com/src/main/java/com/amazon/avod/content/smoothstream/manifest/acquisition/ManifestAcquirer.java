/*
 * Produces a parsed smooth streaming manifest for content, preferring a copy already held in the
 * content store and downloading one otherwise. getManifestFromUrl wraps this in a Callable that a
 * RetriableCall runs up to a given number of tries. Between tries, a RetryListener reports the
 * failed URL to the ContentUrlSelector and takes whatever URL the selector then offers. The
 * callable and listener share the current URL and a failure counter held in instance fields, so
 * one instance is not meant to serve two calls at once. Loading, downloading and parsing are each
 * timed with the media profiler.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.framework.retry.ExceptionBasedRetryPolicy;
import com.amazon.avod.media.framework.retry.RetriableCall;
import com.amazon.avod.media.framework.retry.RetryListener;
import com.amazon.avod.media.framework.retry.RetryPolicy;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Logic responsible for acquiring a parsed manifest, either through download or read from disk.
 */
public class ManifestAcquirer {

    /**
     * ContentException is the only listed class, and this list seeds the single retry policy that
     * every instance shares.
     */
    private static final List<Class<? extends Exception>> RETRIABLE_EXCEPTIONS = Lists.newArrayList();
    static {
        RETRIABLE_EXCEPTIONS.add(ContentException.class);
    }

    private static final RetryPolicy<SmoothStreamingManifest> RETRY_POLICY = new ExceptionBasedRetryPolicy<SmoothStreamingManifest>(RETRIABLE_EXCEPTIONS);

    private final ManifestDownloader mManifestDownloader;
    private final ContentManagementEventBus mContentEventBus;
    private final MediaProfiler mMediaProfiler;
    private final SmoothStreamingManifestParser mManifestParser;
    private final SmoothStreamingContentStore mContentStore;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    /**
     * Shared by the callable and the retry listener. It is set from the selector at the start of
     * each call and replaced after each failure, so the next attempt uses whichever URL the
     * selector then reports.
     */
    private ContentUrl mCurrentContentUrl;
    /**
     * Grows by one on each failed attempt and is passed to the selector. Only the constructor sets
     * it to zero, so it keeps counting across calls on the same instance.
     */
    private int mRetryCountForManifest;

    /**
     * Create a default acquirer instance.
     */
    public ManifestAcquirer(final DownloadService downloadService,
                            final ContentManagementEventBus contentEventBus,
                            final MediaProfiler mediaProfiler,
                            final SmoothStreamingManifestParser parser,
                            final SmoothStreamingContentStore contentStore,
                            final SmoothStreamingPlaybackConfig config) {
        // Builds its own ManifestDownloader from the download service and the same content store
        // that is later checked for stored manifests.
        this(new ManifestDownloader(downloadService, contentStore), contentEventBus, mediaProfiler, parser,
                contentStore, config);
    }

    @VisibleForTesting
    ManifestAcquirer(final ManifestDownloader manifestDownloader,
                     final ContentManagementEventBus contentEventBus,
                     final MediaProfiler mediaProfiler,
                     final SmoothStreamingManifestParser parser,
                     final SmoothStreamingContentStore contentStore,
                     final SmoothStreamingPlaybackConfig config) {
        mManifestDownloader = manifestDownloader;
        mContentEventBus = contentEventBus;
        mMediaProfiler = mediaProfiler;
        mManifestParser = parser;
        mContentStore = contentStore;
        mPlaybackConfig = config;
        mCurrentContentUrl = null;
        mRetryCountForManifest = 0;
    }

    /**
     * Attempts to retrieve a parsed manifest.
     */
    public SmoothStreamingManifest getManifestFromUrl(final ContentUrlSelector contentUrlSelector,
                                                      final PlayableContent content,
                                                      final ContentSessionType sessionType) throws ContentException {
        // Takes the number of tries from the playback config.
        return getManifestFromUrl(contentUrlSelector, content, sessionType, mPlaybackConfig.getNumberOfManifestDownloadTries());
    }

    /**
     * Retrieves the manifest as a parsed object, reading it from disk if it is already stored, otherwise downloading it.
     *
     * {@link Callable} that's run to download and parse the manifest, or load and parse it, that's being wrapped by the RetriableCall.
     *
     * {@link RetryListener} that sets up the URL for the next retry, and also notifies the content url selector
     * that the current URL failed so it can mark it appropriately.
     *
     * {@link RetriableCall} that retries the callable on manifest acquisition failures.
     */
    public SmoothStreamingManifest getManifestFromUrl(final ContentUrlSelector contentUrlSelector,
                                                      final PlayableContent content,
                                                      final ContentSessionType sessionType,
                                                      final int numberOfManifestDownloadTries) throws ContentException {
        // Must be set before the callable first runs, since the callable reads this field rather
        // than asking the selector itself.
        mCurrentContentUrl = contentUrlSelector.getCurrentContentUrl();

        final Callable<SmoothStreamingManifest> callable = new Callable<SmoothStreamingManifest>() {
            @Override
            public SmoothStreamingManifest call() throws ContentException {
                final String encodeId = mCurrentContentUrl.getEncodeId();
                // The check runs on every attempt. A retry whose new URL has a different encode ID
                // therefore looks up that ID instead.
                if (mContentStore.isManifestAvailable(sessionType, content, encodeId)) {
                    try {
                        DLog.logf("manifest for %s already downloaded; recycling!", content);
                        return readManifestFromDisk(sessionType, mCurrentContentUrl, content);
                    } catch (final ContentException manifestReadException) {
                        DLog.errorf("Reading cached manifest for %s failed - will attempt redownload", content);
                        // A failed read is reported as a retriable error and the stored copy is
                        // removed. Control then falls through to a fresh download within the same
                        // attempt instead of throwing.
                        mContentEventBus.postEvent(
                                new RetriableContentEventError(content, sessionType, manifestReadException, 1));
                        // Remove the unreadable stored content before downloading again
                        mContentStore.deleteErroredContent(sessionType, content);
                    }
                }
                // Reached when nothing is stored or the stored copy could not be read. A
                // ContentException thrown here leaves the callable and is handled by the retriable
                // call.
                return downloadManifest(mCurrentContentUrl, content, sessionType);
            }
        };

        final RetryListener<SmoothStreamingManifest> retryNotifier = new RetryListener<SmoothStreamingManifest>() {
            @Override
            public void onRetry(final SmoothStreamingManifest result, final Exception caughtException) {
                // The callable's call declares only ContentException, so the cast below holds.
                // Anything else makes checkState throw IllegalStateException.
                Preconditions.checkState(caughtException instanceof ContentException, "Callable can only throw ContentException.");

                mRetryCountForManifest++;
                // The failed URL is reported before the current one is fetched again, so the
                // selector can switch URLs first. TimeSpan.ZERO is passed as the last argument.
                contentUrlSelector.notifyDownloadFailure((ContentException) caughtException, mCurrentContentUrl, mRetryCountForManifest, TimeSpan.ZERO);

                mCurrentContentUrl = contentUrlSelector.getCurrentContentUrl();
            }
        };

        // Combines the callable, the shared policy, the try count, the listener and the configured
        // backoff, narrowed to int milliseconds.
        final RetriableCall<SmoothStreamingManifest> retriableCall = new RetriableCall<SmoothStreamingManifest>(callable, RETRY_POLICY,
                numberOfManifestDownloadTries, retryNotifier, (int) mPlaybackConfig.getStreamingRetryDelayBackoff().getTotalMilliseconds());

        try {
            return retriableCall.call();
        } catch (final Exception e) {
            // RetriableCall.call declares Exception. Any exception other than ContentException
            // fails this check with IllegalStateException instead of being rethrown.
            Preconditions.checkState(e instanceof ContentException);
            throw (ContentException) e;
        }
    }

    /**
     * Load the manifest for the specified URL from disk and parse it.
     */
    private SmoothStreamingManifest readManifestFromDisk(final ContentSessionType sessionType,
            final ContentUrl url, final PlayableContent content) throws ContentException {
        // Only the load is timed here; parsing is timed separately inside parseManifest.
        mMediaProfiler.start("rtwLoadManifestFromDisk");
        final byte[] manifestBytes = mContentStore.loadManifest(sessionType, content, url.getEncodeId());
        mMediaProfiler.stop("rtwLoadManifestFromDisk");

        return parseManifest(manifestBytes);
    }

    /**
     * Download the manifest located at the specified URL and parse it.
     */
    private SmoothStreamingManifest downloadManifest(final ContentUrl url, final PlayableContent content,
            final ContentSessionType sessionType) throws ContentException {
        mMediaProfiler.start("rtwDownloadManifest");
        final byte[] manifestBytes = mManifestDownloader.getManifest(url, content, sessionType);
        mMediaProfiler.stop("rtwDownloadManifest");

        return parseManifest(manifestBytes);
    }

    /**
     * Parse manifest bytes. This will block until the manifest is parsed.
     */
    private SmoothStreamingManifest parseManifest(final byte[] manifestBytes) throws ContentException {
        mMediaProfiler.start("rtwParseManifest");
        // The whole byte array is parsed, from offset 0 through its full length.
        final SmoothStreamingManifest manifest = mManifestParser.parse(manifestBytes, 0, manifestBytes.length);
        mMediaProfiler.stop("rtwParseManifest");

        return manifest;
    }
}
