package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.MediaFile;
import com.amazon.avod.media.MimeTypes;
import com.amazon.avod.media.ads.internal.config.AdQualityConfig;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Responsible for choosing which media files (that is, URLs for individual versions of an ad
 * clip) to use based on certain characteristics of the device.
 */
public class AdClipMediaFileChooser {
    private final DownloadService mDownloadService;
    private final AdQualityConfig mAdQualityConfig;

    /**
     * Constructor
     *
     * @param downloadService Download service instance.
     * @param adQualityConfig Config values that are relevant to the ad processing/media request
     * logic to edge server
     */
    public AdClipMediaFileChooser(final DownloadService downloadService,
            final AdQualityConfig adQualityConfig) {
        mDownloadService = downloadService;
        mAdQualityConfig = adQualityConfig;
    }

    /**
     * Finds the highest quality media file that is within the bitrate-range dictated by the
     * current download service bandwidth limit and config values.  If no mediaFiles are within that
     * bitrate-range, then the media file with the lowest bitrate is returned.
     *
     * Note that this method allows for images to be returned if there are no other valid video
     * files in the list.
     *
     * @param mediaFiles List of media files to choose from.
     * @return The appropriate file based on the criteria.  Can return {@code null} if the
     * bitrate-range doesn't allow for there to be a suitable mediaFile.
     */
    public MediaFile findBestMediaFileForBandwidth(final List<MediaFile> mediaFiles) {
        // An empty list throws IllegalStateException instead of returning null.
        Preconditions.checkState(!mediaFiles.isEmpty(), "List of media files to choose from is empty.");

        // Both candidates start at the first element without being marked valid. The <= and >=
        // comparisons let the loop pick the first element itself.
        MediaFile lowestQualityVideo = mediaFiles.get(0);
        MediaFile highestQualityVideo = mediaFiles.get(0);

        boolean validLowVideoFound = false;
        boolean validHighVideoFound = false;

        for (MediaFile file : mediaFiles) {
            // Images without a bitrate, and playable files at or below the current lowest bitrate,
            // take this branch. A playable file with a bitrate is also considered as the highest
            // candidate.
            if ((file.getBitrateKbps() == null && MimeTypes.isImageType(file.getMimeType()))
                    || (isPlayable(file) && (lowestQualityVideo.getBitrateKbps() == null
                            || file.getBitrateKbps() <= lowestQualityVideo.getBitrateKbps()))) {
                lowestQualityVideo = file;
                validLowVideoFound = true;
            }
            if (isPlayable(file) && file.getBitrateKbps() != null && mediaFileIsSuitable(file)
                    && (!validHighVideoFound
                            || file.getBitrateKbps() >= highestQualityVideo.getBitrateKbps())) {
                highestQualityVideo = file;
                validHighVideoFound = true;
            }
        }

        // When no file passed the bandwidth check, this falls back to the lowest valid file, or to
        // null if none was found.
        if (!validHighVideoFound) {
            highestQualityVideo = validLowVideoFound ? lowestQualityVideo : null;
        }

        return highestQualityVideo;
    }

    /**
     * Finds a {@link MediaFile} that matches the given {@code bitrate} if possible. The file
     * selected will be that one which has the smallest bitrate that is greater-than-or-equal to
     * {@code bitrate}. If no file can be found which meets those criteria, then the playable one
     * with the largest bitrate is returned.
     *
     * If no playable media files are found, then {@code null} is returned.
     *
     * @param mediaFiles List of media files to choose from. Cannot be empty.
     * @param desiredBitrate Desired bitrate, in {@code kbps}.
     * @return The appropriate media file. Can return {@code null} if there is no playable file in
     * {@code mediaFiles}.
     */
    public MediaFile findMediaFileOfQuality(@Nonnull final List<MediaFile> mediaFiles,
            final int desiredBitrate) {
        Preconditions.checkState(!mediaFiles.isEmpty(), "List of media files to choose from is empty.");

        MediaFile result = null;

        // Sorts the caller's list in place. With an ascending sort and playable bitrates 300, 800
        // and 1500, a desired 1000 returns 1500, and a desired 2000 also returns 1500 as the last
        // playable file seen. Files without a bitrate (images) sort first.
        Collections.sort(mediaFiles, MediaFile.getBitrateComparator());
        for (int i = 0; i < mediaFiles.size(); ++i) {
            final MediaFile curFile = mediaFiles.get(i);
            if (isPlayable(curFile)) {
                result = curFile;
                if (curFile.getBitrateKbps() != null && curFile.getBitrateKbps() >= desiredBitrate) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Determines whether the given {@link MediaFile} is "playable," meaning that it is within the
     * range (determined by the limitations and/or configured values of the client) of supported dimensions
     * with respect to bitrate, height, and width.
     *
     * @param mediaFile The media file.
     * @return True if the file is playable.  False if unplayable (too high/wide res, too high of
     * bitrate, etc).
     */
    public boolean isPlayable(final MediaFile mediaFile) {
        boolean playable = false;

        // Images count as playable whatever their bitrate or dimensions.
        if (MimeTypes.isImageType(mediaFile.getMimeType())) {
            playable = true;
        } else if (mediaFile.getBitrateKbps() == null) {
            playable = false;
        } else if (!MimeTypes.isVideoType(mediaFile.getMimeType())) {
            playable = false;
        } else {
            final Range<Integer> widthRange = Range.closed(
                    mAdQualityConfig.getMinimumPlayableHorizontalResolution(),
                    mAdQualityConfig.getMaximumPlayableHorizontalResolution());
            final Range<Integer> heightRange = Range.closed(
                    mAdQualityConfig.getMinimumPlayableVerticalResolution(),
                    mAdQualityConfig.getMaximumPlayableVerticalResolution());
            final Range<Integer> bitrateRange = Range.closed(
                    mAdQualityConfig.getLowestPlayableBitrate(),
                    mAdQualityConfig.getHighestPlayableBitrate());

            // All ranges are closed, so the configured limits are inclusive. The bitrate is
            // converted from kbps to bits before the check, so the bitrate limits are compared
            // against bits.
            if (widthRange.contains(mediaFile.getWidth())
                    && heightRange.contains(mediaFile.getHeight())
                    && bitrateRange.contains(
                            (int) DataUnit.KILOBITS.toBits(mediaFile.getBitrateKbps()))) {
                playable = true;
            }
        }

        return playable;
    }

    /**
     * @param mediaFiles A list of media files.
     * @return Whether the list has a media file that meets minimum playable criteria.
     */
    public boolean hasPlayableFile(final List<MediaFile> mediaFiles) {
        // An empty list yields false.
        boolean hasPlayable = false;

        for (MediaFile file : mediaFiles) {
            if (isPlayable(file)) {
                hasPlayable = true;
                break;
            }
        }

        return hasPlayable;
    }

    /**
     * Determines whether a specific {@code mediaFile} is suitable to use based on current
     * bandwidth estimation from the {@link DownloadService}.
     *
     * @param mediaFile - the file to check.
     * @return {@code true} if the bitrate of the media file is at most the padded bandwidth estimate.
     */
    private boolean mediaFileIsSuitable(final MediaFile mediaFile) {
        final long mediaFileBitrateBps = DataUnit.KILOBITS.toBits(mediaFile.getBitrateKbps());
        final int bandwidthAverage = mDownloadService.getBandwidthStatistics().getAverage();
        // The padding is a fraction of the average. An average of 4000 with padding 0.25 allows up
        // to 3000, and the file's bitrate in bits is compared against that.
        final float suitableThroughput = bandwidthAverage - (bandwidthAverage
                * mAdQualityConfig.getBitratePaddingPercentage());

        return mediaFileBitrateBps <= suitableThroughput;
    }
}
