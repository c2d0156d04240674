package com.amazon.avod.client.views.badges.download;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;
import amazon.widget.DownloadedBadgeOptions;
import amazon.widget.ErrorBadgeOptions;

import com.amazon.avod.R;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.TextOverlayBadgeOptions;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.models.DownloadStatusMessage;
import com.amazon.avod.client.views.models.DownloadStatusMessage.Status;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * A helper class which drives the download status badges on a movie / TV season cover.
 *
 * This badge controller is capable of handling logic for both static and dynamic-state
 * badging, such as download status text and downloaded / errored indicators as well as a
 * progress bar for the current item being downloaded.
 *
 */
public class DownloadStatusBadgeController {
    // String delimiter for newlines
    private static final String NEWLINE = System.getProperty("line.separator");

    // Maximum download progress
    private static final int MAX_DOWNLOAD_PROGRESS = 100;

    // The following constants define the number of status messages we can
    // choose to show, depending on the size of the device.
    // Number of messages to show (DEFAULT) on a typical device.
    private static final int DEFAULT_DISPLAY_MESSAGE_COUNT = 2;
    // Number of messages to show (COMPACT) on a compact device
    private static final int COMPACT_DISPLAY_MESSAGE_COUNT = 1;

    // Statuses for which a download status message may be shown
    private static final ImmutableSet<Status> DOWNLOAD_MESSAGE_PRIORITY = ImmutableSortedSet.of(
            Status.DOWNLOADING, Status.ERROR, Status.QUEUED, Status.DOWNLOADED);

    // Badges that this class interacts with
    private static final ImmutableSet<Class<? extends AbstractBadgeOptions>> HANDLED_BADGE_CLASSES = ImmutableSet.of(
            TextOverlayBadgeOptions.class,
            DownloadProgressBarBadgeOptions.class,
            DownloadedBadgeOptions.class,
            ErrorBadgeOptions.class
    );

    // Download status of episodes within current season
    private final ImmutableMap<Status, List<ClientDownloadInfo>> mEpisodeDownloadStatusMap;

    // Whether the cover is displayed on a compact device
    private final boolean mIsDisplayCompact;

    // Content description phrases for the badges currently shown
    private final List<String> mContentDescriptionPhrases;

    private final BadgeableCoverView mCoverView;
    private final TextOverlayBadgeOptions mDownloadStatusTextOptions;
    private final DownloadProgressBarBadgeOptions mDownloadProgressBarOptions;
    private final int mStatusTextTopBottomPaddingPx;

    /**
     * Constructs a new DownloadStatusBadgeController which will be capable of controlling the
     * download status badges for a movie / TV season cover.
     *
     * @param coverView Badgeable cover view on which to draw the status badges.
     */
    public DownloadStatusBadgeController(@Nonnull final BadgeableCoverView coverView) {
        // Sized for the most phrases one update adds: two season status lines plus one percentage
        // phrase.
        mContentDescriptionPhrases = Lists.newArrayListWithCapacity(3);

        mCoverView = Preconditions.checkNotNull(coverView, "Must control a non-null BadgeableCoverView");
        // Chooses between one and two season status lines, and whether the text is right-padded
        // beside the downloaded badge.
        mIsDisplayCompact = mCoverView.getResources().getBoolean(R.bool.is_sw360dp_device);

        // One text options object is reused for every update, so padding and text set earlier stay
        // until overwritten.
        mDownloadStatusTextOptions = new TextOverlayBadgeOptions("", R.id.DownloadStatusTextBadge);
        mStatusTextTopBottomPaddingPx = mCoverView.getResources().getDimensionPixelSize(R.dimen.avod_spacing_small);
        final int statusTextLeftPaddingPx = mCoverView.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xxsmall);
        mDownloadStatusTextOptions.setTopTextPaddingPx(mStatusTextTopBottomPaddingPx);
        mDownloadStatusTextOptions.setBottomTextPaddingPx(mStatusTextTopBottomPaddingPx);
        mDownloadStatusTextOptions.setLeftTextPaddingPx(statusTextLeftPaddingPx);

        // Max stays 100, so DownloadInfo percentages are used directly as progress.
        mDownloadProgressBarOptions = new DownloadProgressBarBadgeOptions(0, MAX_DOWNLOAD_PROGRESS);

        // Every Status gets a mutable list, so get() never returns null. The map is immutable, but
        // the lists are emptied and refilled on each season update.
        final ImmutableMap.Builder<Status, List<ClientDownloadInfo>> episodeDownloadStatusMapBuilder = ImmutableMap.builder();
        for (final Status status : Status.values()) {
            episodeDownloadStatusMapBuilder.put(status, Lists.<ClientDownloadInfo>newArrayList());
        }
        mEpisodeDownloadStatusMap = episodeDownloadStatusMapBuilder.build();
    }

    /**
     * Updates the {@link amazon.widget.Badge}(s) which reflect the download status of an item,
     * scaling down the {@link DownloadStatusMessage Status string} length when displaying on a compact device.
     *
     * @param downloadInfos A list of DownloadInfos for the movie or TV season in question (one movie
     * should only have one download info, whereas multiple episodes comprising a season should
     * each have its own info).
     * @param asin The ASIN for the given movie or season.
     * @param widgetContext A {@link com.amazon.avod.client.views.badges.BadgeWidgetContext} object which
     * provides the content type and other contextual info for the widget.
     */
    public void updateBadges(@Nonnull final ImmutableList<ClientDownloadInfo> downloadInfos,
            @Nonnull final String asin,
            @Nonnull final BadgeWidgetContext widgetContext) {
        Preconditions.checkNotNull(downloadInfos, "downloadInfos");
        // An empty asin is rejected as well as null, because season matching compares against it.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "null or empty asin");
        Preconditions.checkNotNull(widgetContext, "widgetContext");

        // Phrases describe only the latest update. The clear() path below adds none, so unexpected
        // input leaves an empty description.
        mContentDescriptionPhrases.clear();

        // Make association from Badge Option -> Widget context
        mDownloadProgressBarOptions.setBadgeWidgetContext(widgetContext);

        final ContentType contentType = widgetContext.getContentType();
        // A movie needs exactly one info and a season at least one. Anything else, including an
        // empty list or another content type, removes all handled badges.
        if (downloadInfos.size() == 1 && ContentType.isMovie(contentType)) {
            // Movie DownloadInfo
            updateForMovie(downloadInfos.get(0), asin);
        } else if (!downloadInfos.isEmpty() && ContentType.isSeason(contentType)) {
            // Season DownloadInfo List
            updateForSeason(downloadInfos, asin);
        } else {
            // Unexpected downloadInfos for asin
            DLog.warnf("Got an unexpected set of downloadInfos (%s) for asin %s, contentType %s. "
                    + "Movies should only have one download info. Seasons should have at least one (representing each episode)",
                    downloadInfos, asin, contentType);
            clear();
        }
    }

    /**
     * Removes all badges handled by this controller from the controlled {@link BadgeableCoverView} in an effort
     * to allow the {@link BadgeableCoverView} to be reused by resetting it to its default state.
     */
    public void clear() {
        // Reset the status text options
        mDownloadStatusTextOptions.onRemoved();

        // Remove all other associated badges
        for (final Class<? extends AbstractBadgeOptions> badgeClass : HANDLED_BADGE_CLASSES) {
            mCoverView.removeBadge(badgeClass);
        }
    }

    /**
     * The {@link DownloadStatusBadgeController} provides synchronization between states of the various
     * badges that are controlled by it. In order to support accessibility, these individual states are
     * consolidated into their own string phrases which can be used for a widget's content description.
     *
     * The combination of these phrases should produce a complete description of the visual information being
     * translated over (download status text, progress percentage, etc)
     *
     * @return Immutable list of phrases used to build a content description
     * such that it accurately reflects the badges that this controller controls.
     */
    public ImmutableList<String> getContentDescriptionPhrases() {
        // A snapshot, so later updates don't change what the caller holds.
        return ImmutableList.copyOf(mContentDescriptionPhrases);
    }

    private void updateForMovie(final ClientDownloadInfo downloadInfo, final String asin) {
        final DownloadInfo movieInfo = downloadInfo.getDownloadInfo();

        // Set status text
        updateStatusMessageBadgeForMovie(movieInfo);
        // Set progress bar badge
        updateProgressBadge((movieInfo.isDownloading() || movieInfo.isQueued()), movieInfo.getPercentage());
        // Set downloaded indicator
        updateDownloadedBadge(movieInfo.isDownloaded());
        // Set errored indicator
        updateErrorBadge(movieInfo.isErrored());
    }

    /**
     * The progress phrase is added only while the bar is shown. Movie status text is added before
     * it, so the description reads status then percentage.
     */
    private void updateProgressBadge(final boolean showProgressbar, final float percentage) {
        if (showProgressbar) {
            // Doubled bottom padding keeps the status text clear of the bar under it, e.g. 8 px
            // spacing becomes 16 px.
            mDownloadStatusTextOptions.setBottomTextPaddingPx(mStatusTextTopBottomPaddingPx * 2);
            // The cast truncates, e.g. 42.9 becomes 42.
            mDownloadProgressBarOptions.setProgress((int)percentage);
            mCoverView.applyBadge(mDownloadProgressBarOptions);

            // Derive percentage complete out of 100 based on options object
            final int normalizedPercentage =
                    (int) ((float) MAX_DOWNLOAD_PROGRESS * mDownloadProgressBarOptions.getProgress() / mDownloadProgressBarOptions.getMaxProgress());
            mContentDescriptionPhrases.add(mCoverView.getResources().getString(R.string.description_at_x_percent, normalizedPercentage));
        } else {
            mDownloadStatusTextOptions.setBottomTextPaddingPx(mStatusTextTopBottomPaddingPx);
            mCoverView.removeBadge(DownloadProgressBarBadgeOptions.class);
        }
        // Re-applied in both branches, so the padding change from either branch reaches the cover.
        mCoverView.applyBadge(mDownloadStatusTextOptions);
        BadgeableCoverViewUtils.enableGestureDetection(mCoverView);
    }

    private void updateDownloadedBadge(final boolean showDownloadedBadge) {
        if (showDownloadedBadge) {
            // A new options object is built on each call.
            final DownloadedBadgeOptions badgeOptions =
                    new DownloadedBadgeOptions(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
            mCoverView.applyBadge(badgeOptions);
        } else {
            mCoverView.removeBadge(DownloadedBadgeOptions.class);
        }
    }

    private void updateErrorBadge(final boolean showErrorBadge) {
        if (showErrorBadge) {
            final ErrorBadgeOptions badgeOptions = new ErrorBadgeOptions();
            mCoverView.applyBadge(badgeOptions);
        } else {
            mCoverView.removeBadge(ErrorBadgeOptions.class);
        }
    }

    private void updateStatusMessageBadgeForMovie(final DownloadInfo movieInfo) {
        // DELETED is the only status that removes the status text.
        if (movieInfo.getStatus() == DownloadStatus.DELETED) {
            // If movie download info is deleted, remove the status text badge
            mDownloadStatusTextOptions.onRemoved();
            mCoverView.removeBadge(TextOverlayBadgeOptions.class);
        } else {
            // Else, update movie status regardless of whether or not it's changed
            final Status downloadStatus = Status.lookup(movieInfo.getStatus());
            // A movie is always described as a count of one.
            final DownloadStatusMessage statusMessage = new DownloadStatusMessage(mCoverView.getContext(),
                    downloadStatus, 1, ContentType.MOVIE);
            final String statusText = statusMessage.getMessage();
            mDownloadStatusTextOptions.setText(statusText);
            mContentDescriptionPhrases.add(statusText);
            mCoverView.applyBadge(mDownloadStatusTextOptions);
            BadgeableCoverViewUtils.enableGestureDetection(mCoverView);
        }
    }

    private void updateForSeason(final ImmutableList<ClientDownloadInfo> downloadInfos, final String seasonAsin) {
        // Must run first, because getStatusMessage and getActiveClientDownloadInfoForStatus read
        // the rebuilt map.
        updateStatusMapForSeason(downloadInfos, seasonAsin);

        // Scale number of notifications down to a single line of text when running on a compact device.
        final int messageQueueSize = mIsDisplayCompact ? COMPACT_DISPLAY_MESSAGE_COUNT : DEFAULT_DISPLAY_MESSAGE_COUNT;

        // Messages for the statuses that have downloads, in order of DOWNLOAD_MESSAGE_PRIORITY
        final Deque<String> messageQueue = new ArrayDeque<>();

        // DownloadInfo object used for showing download progress bar w/ top priority
        DownloadInfo downloadProgressToShow = null;

        // Iterate over all possible message priorities and update message / progress bar accordingly
        for (final Status status : DOWNLOAD_MESSAGE_PRIORITY) {
            // Stops once the line limit is reached: one line on compact devices, two otherwise.
            // ImmutableSortedSet iterates Status values in the enum's natural order, not the order
            // they were listed in.
            if (messageQueue.size() >= messageQueueSize) {
                break;
            }

            // Null when the status has no downloads or its first download has no library item. No
            // line is used up in that case.
            final DownloadStatusMessage downloadStatusMessage = getStatusMessage(status);

            // Only add message if we currently hold a download for this particular status
            if (downloadStatusMessage != null) {
                // Only the first status that yields a message can drive the bar, and only if it is
                // DOWNLOADING or QUEUED. That status's list is non-empty here, so the lookup
                // returns an info.
                if (messageQueue.size() == 0 &&
                        (status == Status.DOWNLOADING || status == Status.QUEUED)) {
                    // If active download, set top-priority download progress
                    downloadProgressToShow = getActiveClientDownloadInfoForStatus(status).getDownloadInfo();
                }

                // Got a non-null message, add to front of queue
                messageQueue.addFirst(downloadStatusMessage.getMessage());
            }
        }

        // Show downloaded badge if there is at least one downloaded episode and no error
        final boolean hasError = !mEpisodeDownloadStatusMap.get(Status.ERROR).isEmpty();
        // Any error suppresses the downloaded badge, even if some episodes finished.
        final boolean isDone = !mEpisodeDownloadStatusMap.get(Status.DOWNLOADED).isEmpty() && !hasError;

        // Update text badge
        updateDownloadTextBadgeForSeason(messageQueue, isDone);

        // Update progress bar
        final boolean showProgressbar = downloadProgressToShow != null;
        // 0 is passed only when the bar is hidden, and the hide branch ignores it.
        final float progressPercentage = showProgressbar ? downloadProgressToShow.getPercentage() : 0;
        updateProgressBadge(showProgressbar, progressPercentage);

        // Update downloaded indicator
        updateDownloadedBadge(isDone);

        // Set error indicator
        updateErrorBadge(hasError);
    }

    /**
     * Messages were added with addFirst, so the deque holds them in reverse discovery order.
     */
    private void updateDownloadTextBadgeForSeason(final Deque<String> messageQueue, final boolean areDownloadsDone) {
        // If and only if no status messages -- do not show text badge
        if (messageQueue.isEmpty()) {
            // The text is reset so stale lines don't return with a later apply.
            mDownloadStatusTextOptions.setText("");
            mCoverView.removeBadge(TextOverlayBadgeOptions.class);
        } else {
            // Phrases follow the same order as the displayed lines.
            mContentDescriptionPhrases.addAll(messageQueue);
            // The first status found ends up on the bottom line. For example, discovery order A
            // then B reads "B" above "A".
            mDownloadStatusTextOptions.setText(Joiner.on(NEWLINE).join(messageQueue));
            // Extra right padding applies only on compact devices with the downloaded badge
            // showing.
            if (mIsDisplayCompact && areDownloadsDone) {
                // When painting the Downloaded badge on the right, pad the
                // text badge on the right so that it doesn't overlap.
                final int rightTextPaddingPx = mCoverView.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xlarge);
                mDownloadStatusTextOptions.setRightTextPaddingPx(rightTextPaddingPx);
            }
            mCoverView.applyBadge(mDownloadStatusTextOptions);
            BadgeableCoverViewUtils.enableGestureDetection(mCoverView);
        }
    }

    /**
     * @param downloadStatus The {@link com.amazon.avod.client.views.models.DownloadStatusMessage.Status} for which to build
     * a {@link com.amazon.avod.client.views.models.DownloadStatusMessage}.
     *
     * @return The download status message for the current {@link com.amazon.avod.client.views.models.DownloadStatusMessage.Status} for this
     * controller. If no downloads with the given status exist for the TV season, or the active download has no
     * library item, the return value will be null.
     */
    @Nullable
    private DownloadStatusMessage getStatusMessage(@Nonnull final Status downloadStatus) {
        DownloadStatusMessage message = null;
        final int count = getNumberOfDownloadsForStatus(downloadStatus);

        // Got some downloads, generate message
        if (count > 0) {
            // Non-null here because count > 0.
            final ClientDownloadInfo activeDownload = getActiveClientDownloadInfoForStatus(downloadStatus);

            final LibraryItem libraryItem = activeDownload.getLibraryItem();
            if (libraryItem != null) {
                // The count covers every download with this status, but the episode number comes
                // from the first one only.
                message = new DownloadStatusMessage(mCoverView.getContext(), downloadStatus,
                        count, libraryItem.getEpisodeNumber(),
                        ContentType.SEASON);
            }
        }

        return message;
    }

    private void updateStatusMapForSeason(final ImmutableList<ClientDownloadInfo> downloads,
            final String seasonAsin) {
        // Clear all lists
        for (final Status status : Status.values()) {
            // Lists are emptied in place. The map itself is immutable and holds every Status.
            mEpisodeDownloadStatusMap.get(status).clear();
        }

        // Re-compute based on the new downloads
        for (final ClientDownloadInfo clientDownloadInfo : downloads) {
            final LibraryItem libraryItem = clientDownloadInfo.getLibraryItem();

            // If there's no library item or the episode is not within the season defined by asin, bail.
            if (libraryItem == null || !seasonAsin.equals(libraryItem.getSeasonAsin())) {
                continue;
            }

            final DownloadInfo downloadInfo = clientDownloadInfo.getDownloadInfo();
            // Check order decides the bucket. An info matching several states lands only in the
            // first match: downloaded, then queued, errored, downloading. One matching none is not
            // counted.
            if (downloadInfo.isDownloaded()) {
                mEpisodeDownloadStatusMap.get(Status.DOWNLOADED).add(clientDownloadInfo);
            } else if (downloadInfo.isQueued()) {
                mEpisodeDownloadStatusMap.get(Status.QUEUED).add(clientDownloadInfo);
            } else if (downloadInfo.isErrored()) {
                mEpisodeDownloadStatusMap.get(Status.ERROR).add(clientDownloadInfo);
            } else if (downloadInfo.isDownloading()) {
                mEpisodeDownloadStatusMap.get(Status.DOWNLOADING).add(clientDownloadInfo);
            }
        }
    }

    private int getNumberOfDownloadsForStatus(final Status status) {
        return mEpisodeDownloadStatusMap.get(status).size();
    }

    /**
     * @param localStatus The {@link com.amazon.avod.client.views.models.DownloadStatusMessage.Status} object for which to
     * acquire the active {@link ClientDownloadInfo object}.
     *
     * @return The first ClientDownloadInfo tracked for the given status, or null if there is none.
     */
    private ClientDownloadInfo getActiveClientDownloadInfoForStatus(@Nonnull final Status localStatus) {
        Preconditions.checkNotNull(localStatus, "Cannot get active client download info for null status");
        Preconditions.checkArgument(mEpisodeDownloadStatusMap.get(localStatus) != null,
                "Not tracking this DownloadStatus; cannot return an active client download info");

        // "First" follows the order of the downloads list passed to updateBadges. The
        // checkArgument above always passes, since the map holds every Status.
        return mEpisodeDownloadStatusMap.get(localStatus).isEmpty() ? null : mEpisodeDownloadStatusMap.get(localStatus).get(0);
    }
}
