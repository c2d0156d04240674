package com.amazon.avod.playbackclient.subtitle;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The outcome of loading the subtitles of one language: the subtitles, or the error that stopped
 * them, with how long the download and the parse took.
 */
@Immutable
public class SubtitleLoadStatus {
    private final String mLanguageCode;
    private final PluginLoadStatus mLoadingStatus;
    private final SubtitleCollection mSubtitleCollection;
    private final TimeSpan mDownloadTime;
    private final long mParseTimeMillis;
    private final String mErrorMessage;

    /**
     * @param languageCode The language loaded.
     * @param loadingStatus The load status; loaded when {@code subtitleCollection} is set.
     * @param subtitleCollection The subtitles, null if loading failed.
     * @param downloadTime The time the download took.
     * @param parseTimeMillis The time the parse took.
     * @param errorMessage Why loading failed, null if it did not.
     */
    public SubtitleLoadStatus(@Nonnull final String languageCode,
                              @Nonnull final PluginLoadStatus loadingStatus,
                              @Nullable final SubtitleCollection subtitleCollection,
                              @Nonnull final TimeSpan downloadTime,
                              final long parseTimeMillis,
                              @Nullable final String errorMessage) {
        mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode");
        mLoadingStatus = Preconditions.checkNotNull(loadingStatus, "loadingStatus");
        mSubtitleCollection = subtitleCollection;
        mDownloadTime = Preconditions.checkNotNull(downloadTime, "downloadTime");
        mParseTimeMillis = parseTimeMillis;
        mErrorMessage = errorMessage;
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public PluginLoadStatus getLoadingStatus() {
        return mLoadingStatus;
    }

    /**
     * @return The subtitles, or null if loading failed.
     */
    @Nullable
    public SubtitleCollection getSubtitleCollection() {
        return mSubtitleCollection;
    }

    /**
     * @return true if the subtitles were loaded.
     */
    public boolean isLoaded() {
        return mSubtitleCollection != null;
    }

    @Nonnull
    public TimeSpan getDownloadTime() {
        return mDownloadTime;
    }

    public long getParseTimeMillis() {
        return mParseTimeMillis;
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("languageCode", mLanguageCode)
                .add("status", mLoadingStatus)
                .add("downloadTime", mDownloadTime)
                .add("parseTimeMillis", mParseTimeMillis)
                .add("error", mErrorMessage)
                .toString();
    }
}
