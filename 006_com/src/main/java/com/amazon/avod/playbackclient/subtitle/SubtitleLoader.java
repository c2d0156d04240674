package com.amazon.avod.playbackclient.subtitle;

import android.os.SystemClock;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLoadStatusImpl;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Parses a downloaded subtitle file. Runs on a background thread.
 */
public class SubtitleLoader {
    private final SubtitleDataProvider mSubtitleDataProvider;

    public SubtitleLoader(@Nonnull final SubtitleDataProvider subtitleDataProvider) {
        mSubtitleDataProvider = Preconditions.checkNotNull(subtitleDataProvider, "subtitleDataProvider");
    }

    /**
     * @param file The downloaded file.
     * @param source Where the file came from (network or disk).
     * @param downloadTime How long the download took.
     * @param languageCode The file's language.
     * @return The subtitles, or the error that stopped them.
     */
    @Nonnull
    public SubtitleLoadStatus loadFromFile(@Nonnull final File file, @Nonnull final PluginLoadStatus.Source source,
            @Nonnull final TimeSpan downloadTime, @Nonnull final String languageCode) {
        Preconditions.checkNotNull(file, "file");
        Preconditions.checkNotNull(source, "source");
        Preconditions.checkNotNull(downloadTime, "downloadTime");
        Preconditions.checkNotNull(languageCode, "languageCode");

        final long startMillis = SystemClock.elapsedRealtime();
        try {
            final SubtitleCollection collection = mSubtitleDataProvider.getSubtitleCollection(file);
            final long parseTimeMillis = SystemClock.elapsedRealtime() - startMillis;
            final PluginLoadStatus status = PluginLoadStatusImpl.Factory.buildGenericStatus(
                    PluginLoadStatus.Availability.AVAILABLE, PluginLoadStatus.Status.LOADED, source);
            return new SubtitleLoadStatus(languageCode, status, collection, downloadTime, parseTimeMillis, null);
        } catch (final SubtitleException e) {
            final long parseTimeMillis = SystemClock.elapsedRealtime() - startMillis;
            DLog.exceptionf(e, "Could not load %s subtitles from %s", languageCode, file);
            final PluginLoadStatus status = PluginLoadStatusImpl.Factory.buildErrorStatus(
                    PluginLoadStatus.Availability.UNAVAILABLE, source, PluginErrorType.PARSE);
            return new SubtitleLoadStatus(languageCode, status, null, downloadTime, parseTimeMillis, e.getMessage());
        }
    }
}
