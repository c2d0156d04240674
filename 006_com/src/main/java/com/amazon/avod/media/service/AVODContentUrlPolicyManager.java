package com.amazon.avod.media.service;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.event.PlaybackRightsValidatedEvent;
import com.amazon.avod.playback.rights.PlaybackRightsValidator;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Enforces AVOD-specific rules for Content URL fetching.
 * Before rights confirmation, only cached content may be fetched in a STREAMING session.
 */
public class AVODContentUrlPolicyManager implements ContentUrlFetcher, PlaybackRightsValidator {

    private final ContentUrlFetcher mUrlFetcher;

    private final PlaybackEventTransport mEventBus;

    private final VideoCacheManager mCacheManager;

    private final AtomicReference<State> mValidationState;

    /**
     * State only moves forward, PREPARING_UNVALIDATED to LAUNCHING_UNVALIDATED to VALIDATED,
     * through compareAndSet, and never returns.
     */
    private enum State {
        /** The state before playback is launched.  urls of session type cache are acceptable for streaming session */
        PREPARING_UNVALIDATED,
        /** The state used during playback launch.  The next streaming url fetch validates playback rights. */
        LAUNCHING_UNVALIDATED,
        /** The state after a rights confirmation. */
        VALIDATED
    }

    /**
     * Constructs a new AVODContentUrlPolicyManager
     * @param urlFetcher The fetcher used for all url requests.
     * @param eventBus A transport to post validation events to
     * @param cacheManager An instance of the cache manager, to evict cached content if it has been republished.
     */
    public AVODContentUrlPolicyManager(@Nonnull final ContentUrlFetcher urlFetcher,
                                       @Nonnull final PlaybackEventTransport eventBus,
                                       @Nonnull final VideoCacheManager cacheManager) {
        mUrlFetcher = urlFetcher;
        mEventBus = eventBus;
        mCacheManager = cacheManager;
        mValidationState = new AtomicReference<>(State.PREPARING_UNVALIDATED);
    }

    /**
     * Notifies this object that playback has launched.
     * After this call, the next streaming url fetch or validation makes a validated call.
     */
    public void notifyPlaybackLaunched() {
        // Has no effect once launched or validated, so repeated calls leave the state unchanged.
        mValidationState.compareAndSet(State.PREPARING_UNVALIDATED, State.LAUNCHING_UNVALIDATED);
    }

    @Override
    public List<ContentUrl> getContentUrl(final VideoSpecification videoSpec,
                                          final ContentSessionType sessionType,
                                          final String userWatchSessionId) throws ContentException {
        // Only non-trailer streaming requests are governed by the validation state; all other
        // requests pass through unchanged.
        if (sessionType != ContentSessionType.STREAMING || videoSpec.isTrailer()) {
            return mUrlFetcher.getContentUrl(videoSpec, sessionType, userWatchSessionId);
        }
        return getNontrailerStreamingContentUrls(videoSpec, userWatchSessionId);
    }

    private List<ContentUrl> getNontrailerStreamingContentUrls(final VideoSpecification videoSpec, final String userWatchSessionId) throws ContentException {
        // compareAndSet ensures only one caller makes the validated call, even with concurrent
        // fetches.
        final boolean shouldValidate = mValidationState.compareAndSet(State.LAUNCHING_UNVALIDATED, State.VALIDATED);
        try {
            if (shouldValidate) {
                // we made the call, cache _and_ validate
                return makeValidatedGetStreamingUrlsCall(videoSpec, userWatchSessionId);
            }
            // Before launch, and after validation has happened, streaming requests are served as
            // CONTENT_CACHE fetches.
            return mUrlFetcher.getContentUrl(videoSpec, ContentSessionType.CONTENT_CACHE, userWatchSessionId);

        } catch (final ContentException exception) {
            // On load shed, retry with a validated streaming url call if validation hasn't happened yet
            if (exception.getErrorCode() == ContentException.ContentError.SERVICE_CALL_LOAD_SHED &&
            mValidationState.compareAndSet(State.LAUNCHING_UNVALIDATED, State.VALIDATED)) {
                // Only possible while still launching. If the validated call itself was load shed,
                // the state is already VALIDATED, the swap fails and the exception is rethrown, so
                // this never retries in a loop.
                return makeValidatedGetStreamingUrlsCall(videoSpec, userWatchSessionId);
            }
            throw exception;
        }
    }

    @Override
    public void validate(final ContentSession contentSession, final String userWatchSessionId) throws MediaException {
        final ContentSessionContext context = contentSession.getContext();
        final ContentSessionType sessionType = context.getSessionType();
        final VideoSpecification videoSpec = context.getSpecification();
        if (sessionType == ContentSessionType.STREAMING && !videoSpec.isTrailer()) {
            final List<ContentUrl> result = validateNontrailerStreamingPlaybackRights(context, userWatchSessionId);
            handleContentRepublication(context, result);
        }
    }

    private void handleContentRepublication(final ContentSessionContext context, @Nonnull final List<ContentUrl> result) throws ContentException {
        final VideoSpecification videoSpec = context.getSpecification();
        // Only the first url's encode id is compared. An empty list on either side gives null,
        // which skips the check.
        final String assetId = result.isEmpty() ? null : result.get(0).getEncodeId();
        final List<ContentUrl> cachedResult = context.getContentUrls();
        final String cachedAssetId = cachedResult.isEmpty() ? null : cachedResult.get(0).getEncodeId();
        if (cachedAssetId != null && assetId != null && !assetId.equals(cachedAssetId)) {
            // This is the case where a live call returns a different AssetID
            mCacheManager.evict(videoSpec);
            throw new ContentException(ContentException.ContentError.SERVICE_ERROR,
                    String.format("Detected different AssetIDs at time of playback, Content has been republished. new assetId:%s, old assetId:%s", 
                    assetId, cachedAssetId));
        }
        
    }

    private List<ContentUrl> validateNontrailerStreamingPlaybackRights(final ContentSessionContext context, final String userWatchSessionId) throws ContentException {
        // notifyPlaybackLaunched must come first; otherwise this throws IllegalStateException.
        Preconditions.checkState(mValidationState.get() != State.PREPARING_UNVALIDATED, "Shouldn't be validating rights if playback has not been launched!");
        final VideoSpecification videoSpec = context.getSpecification();
        if (mValidationState.compareAndSet(State.LAUNCHING_UNVALIDATED, State.VALIDATED)) {
            return makeValidatedGetStreamingUrlsCall(videoSpec, userWatchSessionId);
        }
        // Already validated, so the context's own urls are returned. The republication check then
        // compares that list with itself and finds no mismatch.
        return context.getContentUrls();
    }

    private List<ContentUrl> makeValidatedGetStreamingUrlsCall(final VideoSpecification videoSpec, final String userWatchSessionId) throws ContentException {
        final List<ContentUrl> result = mUrlFetcher.getContentUrl(videoSpec, ContentSessionType.STREAMING, userWatchSessionId);
        // get(0) needs a non-empty result; an empty list throws IndexOutOfBoundsException before
        // any event is posted.
        final String urlSetId = result.get(0).getSessionId();
        mEventBus.postEvent(new PlaybackRightsValidatedEvent(urlSetId));
        return result;
    }
}
