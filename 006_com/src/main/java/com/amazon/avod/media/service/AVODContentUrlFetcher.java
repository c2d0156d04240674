/*
 * Picks and runs the service call that returns content URLs for a title. getContentUrl chooses a
 * client from the trailer flag and the session type: the trailer client, the content URLs client,
 * or a streaming client. Streaming clients come from newGetStreamingUrlsServiceClient, which uses
 * config flags and the device's UHD support. The call sends the title id and at most one audio
 * track id, is timed by the profiler, and fails if the result is empty. The service config comes
 * from its shared instance unless the test constructor passes one in.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.service.config.AVODServiceConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.inject.Inject;

/**
 * Initiates call to GetStreamingUrls/GetContentUrls.
 */
public class AVODContentUrlFetcher implements ContentUrlFetcher {

    /**
     * Supplies the flags that choose between the streaming endpoints and decide whether UHD URLs
     * may be requested.
     */
    private final AVODServiceConfig mServiceConfig;

    private final MediaProfiler mMediaProfiler;

    private final PlaybackSupportEvaluator mSupportEvaluator;

    /**
     * Constructs a new ContentUrlFetcher.
     *
     * @param mediaProfiler The media profiler to monitor performance for the fetch.
     * @param supportEvaluator Object that determines playback support given the video specification and current user and device.
     */
    @Inject
    public AVODContentUrlFetcher(final MediaProfiler mediaProfiler, final PlaybackSupportEvaluator supportEvaluator) {
        // The injected path always reads the shared AVODServiceConfig instance.
        this(AVODServiceConfig.getInstance(), mediaProfiler, supportEvaluator);
    }

    /**
     * Allow injection of AVODServiceConfig
     */
    @VisibleForTesting
    AVODContentUrlFetcher(final AVODServiceConfig serviceConfig, final MediaProfiler mediaProfiler, final PlaybackSupportEvaluator supportEvaluator) {
        mServiceConfig = serviceConfig;
        mMediaProfiler = mediaProfiler;

        mSupportEvaluator = supportEvaluator;
    }

    @Override
    public List<ContentUrl> getContentUrl(final VideoSpecification videoSpec, final ContentSessionType sessionType, final String userWatchSessionId) throws ContentException {
        // Specs with two or more audio track ids are rejected because only the first would be
        // sent. An empty list is allowed and sends no track id.
        Preconditions.checkArgument(videoSpec.getAudioTrackIds().size() <= 1,
                "specification must contain only zero or one audio track id.  " 
                + "Any additional ids would be discarded.");
                
        // Pick the correct user journey
        GetUrlsServiceClientBase serviceClient;
        // The trailer check comes before the session type, so a trailer always uses the trailer
        // client, even for a DOWNLOAD session.
        if (videoSpec.isTrailer()) {
            serviceClient = new GetUrlsServiceClientBase.GetStreamingTrailerUrlsServiceClient();
        } else {
            switch (sessionType) {
            case STREAMING:
                serviceClient = newGetStreamingUrlsServiceClient(false, userWatchSessionId);
                break;
            case CONTENT_CACHE:
                // CONTENT_CACHE uses the same streaming endpoints with the precache flag set. Only
                // with that flag may userWatchSessionId be null; for STREAMING a null id makes the
                // client constructor throw IllegalArgumentException.
                serviceClient = newGetStreamingUrlsServiceClient(true, userWatchSessionId);
                break;
            case PROGRESSIVE_PLAYBACK: // Fall-through
            case DOWNLOAD:
                serviceClient = new GetUrlsServiceClientBase.GetContentUrlsServiceClient();
                break;
            // We shouldn't end up here, but throw an IllegalStateException if we do.
            default:
                // A null sessionType on a non-trailer spec throws a NullPointerException at the
                // switch and never reaches this branch.
                throw new IllegalStateException(String.format("Unrecognized ContentSessionType %s", sessionType));
            }
        }
        
        Optional<String> audioTrackId;
        final List<String> audioTrackIds = videoSpec.getAudioTrackIds(); 
        // For ids ["a1"] the request carries Optional.of("a1"); for an empty list it carries
        // Optional.absent().
        if (audioTrackIds.size() == 0) {
            audioTrackId = Optional.absent();
        } else {
            audioTrackId = Optional.of(audioTrackIds.get(0));
        }
        
        // call to service
        mMediaProfiler.start("rtwGetStreamingUrl");
        // The profiler key string must match between start and stop.
        final List<ContentUrl> urlResults = serviceClient.getUrls(videoSpec.getTitleId(), audioTrackId); 
        mMediaProfiler.stop("rtwGetStreamingUrl");

        // An empty result becomes a SERVICE_ERROR ContentException, so callers never receive an
        // empty list from this method.
        if (urlResults.isEmpty()) {
            throw new ContentException(ContentException.ContentError.SERVICE_ERROR,
                String.format("Received no Content Urls for asin %s", videoSpec.getTitleId()));
        }

        return urlResults;
    }

    /**
     * UHD is requested only when the config allows it and the evaluator reports support. For
     * example, config true with device support false sends uhdEnabled=false.
     */
    private GetUrlsServiceClientBase newGetStreamingUrlsServiceClient(final boolean isContentPrecacheParam, final String userWatchSessionId) {
        // Which endpoint: GetStreamingUrls or GetStreamingUrlSets
        final boolean shouldUseGetStreamingUrlSets = mServiceConfig.isGetStreamingUrlSetsSupported();

        // should we ask for UHD urls?
        final boolean shouldRequestUhdUrls = mServiceConfig.isGetStreamingUrlsWithUhdSupported()
                && mSupportEvaluator.isUhdSupported();

        // Both clients take identical arguments and differ only in endpoint path and response
        // parser.
        return shouldUseGetStreamingUrlSets
                ? new GetStreamingUrlsServiceClientBase.GetStreamingUrlSetsServiceClient(isContentPrecacheParam, shouldRequestUhdUrls, userWatchSessionId)
                : new GetStreamingUrlsServiceClientBase.GetStreamingUrlsServiceClient(isContentPrecacheParam, shouldRequestUhdUrls, userWatchSessionId);
    }
}
