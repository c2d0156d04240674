package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link SmoothStreamingContentStore} that passes every call to the store
 * {@link #getDelegate(ContentSessionType)} picks for the session type; subclasses override the
 * calls they change.
 */
public abstract class AbstractDecoratingContentStore implements SmoothStreamingContentStore {

    /**
     * @return The store that serves the session type.
     */
    protected abstract SmoothStreamingContentStore getDelegate(@Nonnull ContentSessionType sessionType);

    private SmoothStreamingContentStore getDelegate(@Nonnull final ContentSessionContext context) {
        return getDelegate(context.getSessionType());
    }

    @Override
    public void deleteAllContent(@Nonnull final ContentSessionType sessionType) {
        getDelegate(sessionType).deleteAllContent(sessionType);
    }

    @Override
    public void releaseContent(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content) {
        getDelegate(sessionType).releaseContent(sessionType, content);
    }

    @Override
    public void deleteErroredContent(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content) {
        getDelegate(sessionType).deleteErroredContent(sessionType, content);
    }

    @Override
    public boolean isManifestAvailable(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId) {
        return getDelegate(sessionType).isManifestAvailable(sessionType, content, encodeId);
    }

    @Override
    @Nonnull
    public byte[] loadManifest(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId) throws ContentException {
        return getDelegate(sessionType).loadManifest(sessionType, content, encodeId);
    }

    @Override
    public void storeManifest(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId, @Nonnull final byte[] manifest, final int length) throws ContentException {
        getDelegate(sessionType).storeManifest(sessionType, content, encodeId, manifest, length);
    }

    @Override
    public boolean isFragmentAvailable(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        return getDelegate(context).isFragmentAvailable(context, uri);
    }

    @Override
    public boolean isAnyFragmentAvailable(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        return getDelegate(context).isAnyFragmentAvailable(context, uri);
    }

    @Override
    @Nonnull
    public SmoothStreamingURI getBestQualityAvailable(@Nonnull final ContentSessionContext context,
            @Nonnull final SmoothStreamingURI uri) throws ContentException {
        return getDelegate(context).getBestQualityAvailable(context, uri);
    }

    @Override
    public int getFragmentSize(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        return getDelegate(context).getFragmentSize(context, uri);
    }

    @Override
    public int loadFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri,
            @Nonnull final GrowableBuffer output) throws ContentException {
        return getDelegate(context).loadFragment(context, uri, output);
    }

    @Override
    public void storeFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri,
            @Nonnull final byte[] data, final int offset, final int length) throws ContentException {
        getDelegate(context).storeFragment(context, uri, data, offset, length);
    }

    @Override
    public void deleteErroredFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        getDelegate(context).deleteErroredFragment(context, uri);
    }

    @Override
    public void releaseFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        getDelegate(context).releaseFragment(context, uri);
    }

    @Override
    @Nonnull
    public byte[] loadStatFile(@Nonnull final ContentSessionContext context,
            @Nonnull final SmoothStreamingStreamIndex streamIndex) throws ContentException {
        return getDelegate(context).loadStatFile(context, streamIndex);
    }

    @Override
    public boolean isStatFileAvailable(@Nonnull final ContentSessionContext context,
            @Nonnull final SmoothStreamingStreamIndex streamIndex) {
        return getDelegate(context).isStatFileAvailable(context, streamIndex);
    }

    @Override
    public void storeStatFile(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex streamIndex,
            @Nonnull final byte[] statsFile) throws ContentException {
        getDelegate(context).storeStatFile(context, streamIndex, statsFile);
    }
}
