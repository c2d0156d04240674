package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps a resumed download at the quality it was started at: if the stream's first chunk is
 * already stored, the stored quality is selected, so one title is never stored at mixed qualities.
 */
public class PreviousSessionBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingContentStore mContentStore;
    private final Map<SmoothStreamingStreamIndex, SmoothStreamingQualityLevel> mStoredQualities = new ConcurrentHashMap<>();
    private ContentSessionContext mContext;

    public PreviousSessionBitrateSelectionComponent(@Nonnull final SmoothStreamingContentStore contentStore) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        Preconditions.checkState(mContext != null, "initialize must be called first");
        final SmoothStreamingQualityLevel storedQuality = getStoredQuality(state.getStream());
        return storedQuality != null ? storedQuality : proposedQualityLevel;
    }

    @Nullable
    private SmoothStreamingQualityLevel getStoredQuality(final SmoothStreamingStreamIndex stream) {
        final SmoothStreamingQualityLevel known = mStoredQualities.get(stream);
        if (known != null) {
            return known;
        }
        final SmoothStreamingURI firstChunk = new SmoothStreamingURI(mContext.getManifest(), stream, 0);
        if (!mContentStore.isAnyFragmentAvailable(mContext, firstChunk)) {
            return null;
        }
        try {
            final SmoothStreamingQualityLevel stored = mContentStore.getBestQualityAvailable(mContext, firstChunk).getQualityLevel();
            if (stored != null) {
                DLog.logf("Continuing %s of %s at the stored quality %s", stream, mContext.getContent(), stored);
                mStoredQualities.put(stream, stored);
            }
            return stored;
        } catch (final ContentException e) {
            DLog.warnf("Could not read the stored quality of %s: %s", stream, e);
            return null;
        }
    }
}
