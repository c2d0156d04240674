package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores the manifests, fragments and per-stream stats files of smooth streaming content, by
 * session type, title and encode.
 */
public interface SmoothStreamingContentStore extends ContentStore {
    boolean isManifestAvailable(@Nonnull ContentSessionType sessionType, @Nonnull PlayableContent content, @Nullable String encodeId);

    @Nonnull
    byte[] loadManifest(@Nonnull ContentSessionType sessionType, @Nonnull PlayableContent content, @Nullable String encodeId)
            throws ContentException;

    void storeManifest(@Nonnull ContentSessionType sessionType, @Nonnull PlayableContent content, @Nullable String encodeId,
            @Nonnull byte[] manifest, int length) throws ContentException;

    /**
     * @return true if the fragment is stored at the quality of the URI.
     */
    boolean isFragmentAvailable(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri);

    /**
     * @return true if the URI's chunk is stored at any quality.
     */
    boolean isAnyFragmentAvailable(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri);

    /**
     * @return The URI's chunk at the best quality stored.
     * @throws ContentException if the chunk is not stored.
     */
    @Nonnull
    SmoothStreamingURI getBestQualityAvailable(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri)
            throws ContentException;

    /**
     * @return The size of the stored fragment, 0 if it cannot be read.
     */
    int getFragmentSize(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri);

    /**
     * Reads the stored fragment into the buffer from index 0.
     *
     * @return The length of the fragment.
     */
    int loadFragment(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri, @Nonnull GrowableBuffer output)
            throws ContentException;

    /**
     * Stores {@code length} bytes of {@code data} from {@code offset} as the fragment of the URI.
     */
    void storeFragment(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri, @Nonnull byte[] data,
            int offset, int length) throws ContentException;

    /**
     * Deletes the URI's chunk, at every quality, after it was found unusable.
     */
    void deleteErroredFragment(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri);

    /**
     * Deletes the URI's chunk, at every quality, once the session no longer keeps it.
     */
    void releaseFragment(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingURI uri);

    @Nonnull
    byte[] loadStatFile(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingStreamIndex streamIndex)
            throws ContentException;

    boolean isStatFileAvailable(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingStreamIndex streamIndex);

    void storeStatFile(@Nonnull ContentSessionContext context, @Nonnull SmoothStreamingStreamIndex streamIndex,
            @Nonnull byte[] statsFile) throws ContentException;
}
