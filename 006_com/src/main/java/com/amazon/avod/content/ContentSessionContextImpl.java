/*
 * Holds the fixed description of one content session together with the few values that change
 * during it. The constructor copies its inputs, derives the PlayableContent and the starting
 * quality from the video specification, and seeds the mutable state with the specification's start
 * time. It requires a non-null, non-empty URL list, and getContentUrl and toString rely on that
 * list. The duration prefers the specification's value and falls back to the manifest's value.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * An object to encapsulate the content session context.
 */
public class ContentSessionContextImpl implements ContentSessionContext
{
    private final VideoSpecification mVideoSpec;
    private final PlayableContent mContent;
    private final ContentSessionType mSessionType;
    private final SmoothStreamingManifest mManifest;
    private final List<ContentUrl> mContentUrls;
    private final StreamSelections mStreamSelections;
    /**
     * A shared mutable object: getState returns this same instance, so callers' changes to it are
     * visible to every other holder of this context.
     */
    private final ContentSessionState mState = new ContentSessionState();

    /**
     * Starts at the specification's quality and is replaced by setMediaQuality; it is the only
     * reassignable field.
     */
    private MediaQuality mMediaQuality;
    private final VideoResolution[] mResolutions;

    /**
     * @param contentUrls path to a file or URL. Must be non-null and non-empty.
     */
    public ContentSessionContextImpl(
            final VideoSpecification videoSpecification,
            final ContentSessionType sessionType,
            final SmoothStreamingManifest manifest,
            final List<ContentUrl> contentUrls,
            final StreamSelections streamSelections,
            final VideoResolution[] resolutions)
    {
        // The play position begins at the specification's start time instead of the ZERO default
        // in ContentSessionState.
        mState.setPlayPosition(videoSpecification.getStartTime());

        mVideoSpec = videoSpecification;
        mContent = PlayableContent.newPlayableContent(mVideoSpec);
        mMediaQuality = videoSpecification.getMediaQuality();
        mSessionType = sessionType;
        mManifest = manifest;
        mContentUrls = contentUrls;
        // A null list fails here with NullPointerException, and an empty list fails on the next
        // line with IllegalStateException, so the object is never built without a URL.
        Preconditions.checkNotNull(mContentUrls, "Cannot have a null ContentUrls list.");
        Preconditions.checkState(!mContentUrls.isEmpty(), "Cannot have an empty ContentUrls list.");
        mStreamSelections = streamSelections;
        mResolutions = resolutions;
    }

    @Override
    public PlayableContent getContent()
    {
        return mContent;
    }

    @Override
    public SmoothStreamingManifest getManifest()
    {
        return mManifest;
    }

    @Override
    public List<ContentUrl> getContentUrls()
    {
        return mContentUrls;
    }

    @Override
    public ContentUrl getContentUrl()
    {
        // Index 0 always exists because the constructor rejects empty lists; the first URL counts
        // as the primary one.
        return mContentUrls.get(0);
    }

    @Override
    public AudioFormat getAudioFormat()
    {
        return mVideoSpec.getAudioFormat();
    }

    @Override
    public ContentSessionType getSessionType()
    {
        return mSessionType;
    }

    @Override
    public boolean isDownload()
    {
        return getSessionType().isDownload();
    }

    @Override
    public StreamSelections getStreamSelections()
    {
        return mStreamSelections;
    }

    @Override
    public MediaQuality getMediaQuality()
    {
        return mMediaQuality;
    }

    @Override
    public String toString()
    {
        // The sessionId shown comes from the first URL; this branch prints null for it when the
        // list has no entries.
        if (mContentUrls == null || mContentUrls.isEmpty())
        {
            return String.format("title: %s, sessionType: %s, sessionId: %s", getContent().getUniqueIdentifier(), getSessionType(), null);
        }
        else
        {
            return String.format("title: %s, sessionType: %s, sessionId: %s", getContent().getUniqueIdentifier(), getSessionType(), mContentUrls.get(0).getSessionId());
        }
    }

    public void setMediaQuality(final MediaQuality mediaQuality)
    {
        mMediaQuality = mediaQuality;
    }

    @Override
    public ContentSessionState getState()
    {
        return mState;
    }

    @Override
    public VideoSpecification getSpecification()
    {
        return mVideoSpec;
    }

    @Override
    public TimeSpan getDuration()
    {
        // Uses the specification's duration when it is non-null and otherwise the manifest's;
        // Guava's firstNonNull throws NullPointerException if both are null.
        return MoreObjects.firstNonNull(mVideoSpec.getDuration(), mManifest.getDuration());
    }

    @Override
    public VideoResolution[] getAvailableResolutions()
    {
        // Returns the array given to the constructor itself, so writes to it change what every
        // later caller sees.
        return mResolutions;
    }
}
