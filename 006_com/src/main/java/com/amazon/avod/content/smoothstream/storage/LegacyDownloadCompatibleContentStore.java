/*
 * Adapts a file-backed store so content saved without per-audio encode IDs can still be found.
 * Each call is forwarded to the wrapped FileBackedContentStore with the fixed ENCODE_ID_OVERRIDE
 * in place of the caller's encode ID, so every request maps to the same storage slot whatever
 * encode ID is passed. The three manifest methods also rebuild the PlayableContent without its
 * audio track ID before forwarding. Fragment and stat-file methods take the session type and
 * content from the ContentSessionContext unchanged, keeping any audio track ID. The class holds no
 * state of its own beyond the wrapped store.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import lombok.RequiredArgsConstructor;

/**
 * Content store that allows fetching the download using the old worflow where there were no dynamic audio encode IDs
 * involved. All calls get redirected to the wrapped file store with a fixed encode ID in place of the caller's, and
 * manifest calls also drop the audio track ID from the content.
 */
@RequiredArgsConstructor
class LegacyDownloadCompatibleContentStore extends AbstractDecoratingContentStore {
    /** Encode ID used for every call to the wrapped file store, in place of the caller's encode ID. */
    private static final String ENCODE_ID_OVERRIDE = null;

    /**
     * Sole backing store; getDelegate and every override below route to this one instance.
     */
    private final FileBackedContentStore mFileBackedStore;

    /**
     * Ignores the session type and always answers with the file-backed store, so delegated calls
     * not overridden here reach the same store.
     */
    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType sessionType) {
        return mFileBackedStore;
    }

    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType, PlayableContent content, final String encodeId) {
        // The caller's encode ID is ignored, and the audio track ID is dropped so that a lookup
        // for a title with a chosen audio track resolves to the same manifest as one without.
        content = removeAudioTrackId(content);
        return mFileBackedStore.isManifestAvailable(sessionType, content, ENCODE_ID_OVERRIDE);
    }

    @Override
    public byte[] loadManifest(final ContentSessionType sessionType, PlayableContent content, final String encodeId) throws ContentException {
        // Must strip the same way as isManifestAvailable and storeManifest, or a manifest reported
        // as available could not be loaded.
        content = removeAudioTrackId(content);
        return mFileBackedStore.loadManifest(sessionType, content, ENCODE_ID_OVERRIDE);
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType, PlayableContent content, final String encodeId, final byte[] manifestBytes, final int fileSize) throws ContentException {
        // Stored under the stripped content and fixed encode ID, so later availability checks and
        // loads that strip the same way find it.
        content = removeAudioTrackId(content);
        mFileBackedStore.storeManifest(sessionType, content, ENCODE_ID_OVERRIDE, manifestBytes, fileSize);
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI uri) {
        // Unlike the manifest calls, the context's content is passed as is, so its audio track ID
        // still takes part in the fragment lookup.
        return mFileBackedStore.isFragmentAvailable(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI uri) {
        return mFileBackedStore.isAnyFragmentAvailable(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext context, final SmoothStreamingURI uri) throws ContentException {
        return mFileBackedStore.getBestQualityAvailable(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri);
    }

    @Override
    public int getFragmentSize(final ContentSessionContext context, final SmoothStreamingURI uri) {
        return mFileBackedStore.getFragmentSize(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri);
    }

    @Override
    public int loadFragment(final ContentSessionContext context, final SmoothStreamingURI uri, final GrowableBuffer buffer) throws ContentException {
        return mFileBackedStore.loadFragment(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri, buffer);
    }

    @Override
    public void storeFragment(final ContentSessionContext context, final SmoothStreamingURI uri, final byte[] buffer, final int bufferStart, final int bufferSize)
            throws ContentException {
        mFileBackedStore.storeFragment(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri, buffer, bufferStart, bufferSize);
    }

    @Override
    public void releaseFragment(final ContentSessionContext context, final SmoothStreamingURI uri) {
        // Releasing deletes the fragment at every quality level rather than only the quality named
        // in the URI.
        mFileBackedStore.deleteFragmentAtAllQualities(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, uri);
    }

    @Override
    public byte[] loadStatFile(final ContentSessionContext context, final SmoothStreamingStreamIndex streamIndex) throws ContentException {
        return mFileBackedStore.loadStatFile(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, streamIndex);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext context, final SmoothStreamingStreamIndex streamIndex) {
        return mFileBackedStore.isStatFileAvailable(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, streamIndex);
    }

    @Override
    public void storeStatFile(final ContentSessionContext context, final SmoothStreamingStreamIndex streamIndex, final byte[] buffer) throws ContentException {
        mFileBackedStore.storeStatFile(context.getSessionType(), context.getContent(), ENCODE_ID_OVERRIDE, streamIndex, buffer);
    }

    @Nonnull
    private PlayableContent removeAudioTrackId(@Nonnull final PlayableContent content) {
        // Throws NullPointerException on null content, before any field is read.
        Preconditions.checkNotNull(content, "content");
        // Builds a new PlayableContent with only the title ID and trailer flag, leaving the
        // caller's object unchanged.
        return new PlayableContent(content.getTitleId(), content.isTrailer(), Optional.<String>absent());
    }
}
