package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The store of streaming sessions. It writes to the streaming partition, and reads from it or,
 * for what the streaming partition lacks, from the content cache, so playback starts from what
 * was cached ahead of it without fetching it again. The cache is never written through it, but a
 * cached fragment found unusable is deleted.
 */
class CacheAwareContentStore extends AbstractDecoratingContentStore {
    private static final ContentSessionType CACHE = ContentSessionType.CONTENT_CACHE;

    private final FileBackedContentStore mFileBackedStore;

    CacheAwareContentStore(@Nonnull final FileBackedContentStore fileBackedStore) {
        mFileBackedStore = Preconditions.checkNotNull(fileBackedStore, "fileBackedStore");
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(@Nonnull final ContentSessionType sessionType) {
        return mFileBackedStore;
    }

    @Override
    public boolean isManifestAvailable(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId) {
        return mFileBackedStore.isManifestAvailable(sessionType, content, encodeId)
                || mFileBackedStore.isManifestAvailable(CACHE, content, encodeId);
    }

    @Override
    @Nonnull
    public byte[] loadManifest(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId) throws ContentException {
        final ContentSessionType source = mFileBackedStore.isManifestAvailable(sessionType, content, encodeId) ? sessionType : CACHE;
        return mFileBackedStore.loadManifest(source, content, encodeId);
    }

    @Override
    public boolean isFragmentAvailable(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        return mFileBackedStore.isFragmentAvailable(context, uri)
                || mFileBackedStore.isFragmentAvailable(CACHE, context.getContent(), getEncodeId(context), uri);
    }

    @Override
    public boolean isAnyFragmentAvailable(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        return mFileBackedStore.isAnyFragmentAvailable(context, uri)
                || mFileBackedStore.isAnyFragmentAvailable(CACHE, context.getContent(), getEncodeId(context), uri);
    }

    @Override
    @Nonnull
    public SmoothStreamingURI getBestQualityAvailable(@Nonnull final ContentSessionContext context,
            @Nonnull final SmoothStreamingURI uri) throws ContentException {
        if (mFileBackedStore.isAnyFragmentAvailable(context, uri)) {
            return mFileBackedStore.getBestQualityAvailable(context, uri);
        }
        return mFileBackedStore.getBestQualityAvailable(CACHE, context.getContent(), getEncodeId(context), uri);
    }

    @Override
    public int getFragmentSize(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        if (mFileBackedStore.isFragmentAvailable(context, uri)) {
            return mFileBackedStore.getFragmentSize(context, uri);
        }
        return mFileBackedStore.getFragmentSize(CACHE, context.getContent(), getEncodeId(context), uri);
    }

    @Override
    public int loadFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri,
            @Nonnull final GrowableBuffer output) throws ContentException {
        if (mFileBackedStore.isFragmentAvailable(context, uri)) {
            return mFileBackedStore.loadFragment(context, uri, output);
        }
        return mFileBackedStore.loadFragment(CACHE, context.getContent(), getEncodeId(context), uri, output);
    }

    @Override
    public void deleteErroredFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri) {
        mFileBackedStore.deleteErroredFragment(context, uri);
        mFileBackedStore.deleteFragmentAtAllQualities(CACHE, context.getContent(), getEncodeId(context), uri);
    }

    @Nullable
    private static String getEncodeId(final ContentSessionContext context) {
        return context.getContentUrl().getEncodeId();
    }
}
