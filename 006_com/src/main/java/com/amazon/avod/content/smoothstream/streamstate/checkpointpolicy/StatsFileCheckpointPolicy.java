package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Range;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Saves the stored fragments of a stream in the content store's stats file for the stream: one
 * line per run of chunks stored at one quality, "first-last:bitrate". The file is written on the
 * executor every given number of fragments, and at once when the whole stream is stored.
 */
class StatsFileCheckpointPolicy implements CheckpointPolicy {
    private final SmoothStreamingContentStore mContentStore;
    private final ExecutorService mExecutor;
    private final ContentSessionContext mContext;
    private final SmoothStreamingStreamIndex mStream;
    private final DefaultQualityConfiguration mQualityDefaults;
    private final int mSaveInterval;
    private int mFragmentsSinceSave = 0;

    StatsFileCheckpointPolicy(@Nonnull final SmoothStreamingContentStore contentStore, @Nonnull final ExecutorService executor,
            @Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex stream,
            @Nonnull final DefaultQualityConfiguration qualityDefaults, final int saveInterval) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mContext = Preconditions.checkNotNull(context, "context");
        mStream = Preconditions.checkNotNull(stream, "stream");
        mQualityDefaults = Preconditions.checkNotNull(qualityDefaults, "qualityDefaults");
        mSaveInterval = Math.max(1, saveInterval);
    }

    @Override
    public void restore(@Nonnull final CachedContentView view) {
        if (!mContentStore.isStatFileAvailable(mContext, mStream)) {
            return;
        }
        try {
            final String stats = new String(mContentStore.loadStatFile(mContext, mStream), StandardCharsets.UTF_8);
            int restored = 0;
            for (final String line : Splitter.on('\n').omitEmptyStrings().trimResults().split(stats)) {
                final int colon = line.indexOf(':');
                final int dash = line.indexOf('-');
                final int first = Integer.parseInt(line.substring(0, dash));
                final int last = Integer.parseInt(line.substring(dash + 1, colon));
                final SmoothStreamingQualityLevel level = findQualityLevel(Integer.parseInt(line.substring(colon + 1)));
                for (int chunk = Math.max(0, first); chunk <= last && chunk < mStream.getNumChunks(); chunk++) {
                    view.add(chunk, level);
                    restored++;
                }
            }
            DLog.logf("Restored %d stored fragments of %s for %s", restored, mStream, mContext.getContent());
        } catch (final ContentException | RuntimeException e) {
            // A stats file that cannot be read only means the fragments are found again one by one.
            DLog.warnf("Ignoring the unreadable stats file of %s for %s: %s", mStream, mContext.getContent(), e);
            view.clear();
        }
    }

    @Override
    public void onFragmentDownloaded(@Nonnull final CachedContentView view) {
        mFragmentsSinceSave++;
        final boolean isComplete = isWholeStream(view);
        if (mFragmentsSinceSave < mSaveInterval && !isComplete) {
            return;
        }
        mFragmentsSinceSave = 0;
        final byte[] stats = serialize(view).getBytes(StandardCharsets.UTF_8);
        if (isComplete) {
            // Written before the download can be reported complete, so the next session finds it.
            save(stats);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                save(stats);
            }
        });
    }

    private void save(final byte[] stats) {
        try {
            mContentStore.storeStatFile(mContext, mStream, stats);
        } catch (final ContentException e) {
            DLog.warnf("Could not save the stats file of %s for %s: %s", mStream, mContext.getContent(), e);
        }
    }

    private boolean isWholeStream(final CachedContentView view) {
        final Range<Integer> range = view.getContainingRangeIgnoringQuality(0);
        return range != null && range.upperEndpoint() >= mStream.getNumChunks() - 1;
    }

    private String serialize(final CachedContentView view) {
        final StringBuilder stats = new StringBuilder();
        if (view.isEmpty()) {
            return "";
        }
        int chunk = view.getMin();
        final int max = view.getMax();
        while (chunk <= max) {
            final CachedContentView.EntryTuple entry = view.findContainingRange(chunk);
            if (entry == null) {
                chunk++;
                continue;
            }
            final SmoothStreamingQualityLevel level = entry.getKey();
            stats.append(entry.getValue().lowerEndpoint()).append('-').append(entry.getValue().upperEndpoint())
                    .append(':').append(level == null ? 0 : level.getBitrate()).append('\n');
            chunk = entry.getValue().upperEndpoint() + 1;
        }
        return stats.toString();
    }

    private SmoothStreamingQualityLevel findQualityLevel(final int bitrate) {
        final SmoothStreamingQualityLevel level = mStream.getQualityLevelLessThanEqual(bitrate);
        if (level != null && level.getBitrate() == bitrate) {
            return level;
        }
        // The manifest no longer has that quality; count the fragments at the default quality.
        return mQualityDefaults.getDefaultQualityLevel(mContext, mStream);
    }
}
