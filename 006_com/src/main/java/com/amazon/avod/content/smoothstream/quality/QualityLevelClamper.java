/*
 * Restricts video quality levels to bitrate, width and height ranges. The constructor scans the
 * manifest's sorted video levels from the top for the highest level inside all three ranges, and
 * from the bottom for the lowest, and keeps both as playable bounds. clampQualityLevel replaces a
 * level above any range's upper end with the highest playable level and one below any lower end
 * with the lowest, and leaves others unchanged. isValidQualityLevel reports whether a level lies
 * inside all three ranges.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.google.common.collect.Range;

public class QualityLevelClamper {
    
    private final Range<Integer> mBitrateRange;
    private final Range<Integer> mHorizontalResolutionRange;
    private final Range<Integer> mVerticalResolutionRange;
    private final SmoothStreamingVideoQualityLevel mUpperVideoQuality;
    private final SmoothStreamingVideoQualityLevel mLowerVideoQuality;
    
    public QualityLevelClamper(
            final SmoothStreamingManifest manifest,
            final Range<Integer> bitrateRange,
            final Range<Integer> horizontalResolutionRange,
            final Range<Integer> verticalResolutionRange) {
        
        this.mBitrateRange = bitrateRange;
        this.mHorizontalResolutionRange = horizontalResolutionRange;
        this.mVerticalResolutionRange = verticalResolutionRange;

        SmoothStreamingStreamIndex videoStream = manifest.getVideoStream();
        // Each level is cast to SmoothStreamingVideoQualityLevel, so the video stream must hold
        // video levels. The two loops rely on this array being in ascending order.
        SmoothStreamingQualityLevel[] levels = videoStream.getSortedQualityLevels();
        
        // Work from high to low to find a valid maximum bitrate
        SmoothStreamingVideoQualityLevel upperQuality = null;
        // If no level fits all three ranges, the loop ends without a break and upperQuality is
        // left at levels[0]. With an empty array it stays null.
        for (int levelsIndex = levels.length - 1; levelsIndex >= 0; --levelsIndex) {
            upperQuality = (SmoothStreamingVideoQualityLevel) levels[levelsIndex];
            if (!this.mBitrateRange.contains(upperQuality.getBitrate()) ||
                    !this.mVerticalResolutionRange.contains(upperQuality.getMaxHeight()) ||
                    !this.mHorizontalResolutionRange.contains(upperQuality.getMaxWidth())) {
                continue;
            }
            break;
        }
        
        // Work from low to high to find a valid minimum bitrate
        SmoothStreamingVideoQualityLevel lowerQuality = null;
        // Mirrors the loop above: with no fitting level, lowerQuality ends at the last level.
        // Example: levels of 500k, 1.5M and 3M with a bitrate range of [1M, 2M] and wide
        // resolution ranges give 1.5M as both bounds.
        for (int levelsIndex = 0; levelsIndex < levels.length; ++levelsIndex) {
            lowerQuality = (SmoothStreamingVideoQualityLevel) levels[levelsIndex];
            if (!this.mBitrateRange.contains(lowerQuality.getBitrate()) ||
                    !this.mVerticalResolutionRange.contains(lowerQuality.getMaxHeight()) ||
                    !this.mHorizontalResolutionRange.contains(lowerQuality.getMaxWidth())) {
                continue;
            }
            break;
        }

        mUpperVideoQuality = upperQuality;
        mLowerVideoQuality = lowerQuality;
    }
    
    public SmoothStreamingVideoQualityLevel getLowestPlayableQuality() {
        return mLowerVideoQuality;
    }
    
    public SmoothStreamingVideoQualityLevel getHighestPlayableQuality() {
        return mUpperVideoQuality;
    }
    
    public SmoothStreamingVideoQualityLevel clampQualityLevel(
            final SmoothStreamingVideoQualityLevel targetQuality) {
        SmoothStreamingVideoQualityLevel clampedQuality = targetQuality;

        // The upper check runs first, so a level that is too tall but too low in bitrate is
        // clamped to the highest playable level. Guava's upperEndpoint and lowerEndpoint throw on
        // an unbounded side, so all three ranges need both ends.
        if (targetQuality.getMaxHeight() > mVerticalResolutionRange.upperEndpoint() || 
                targetQuality.getMaxWidth() > mHorizontalResolutionRange.upperEndpoint() ||
                targetQuality.getBitrate() > mBitrateRange.upperEndpoint()) {
            clampedQuality = getHighestPlayableQuality();
        }
        else if (targetQuality.getMaxHeight() < mVerticalResolutionRange.lowerEndpoint() || 
                    targetQuality.getMaxWidth() < mHorizontalResolutionRange.lowerEndpoint() ||
                    targetQuality.getBitrate() < mBitrateRange.lowerEndpoint()) {
            clampedQuality = getLowestPlayableQuality();
        }
        
        return clampedQuality;
    }
    
    public boolean isValidQualityLevel(final SmoothStreamingVideoQualityLevel targetQuality) {      
        // Range.contains honors whether each endpoint is open or closed.
        return mVerticalResolutionRange.contains(targetQuality.getMaxHeight()) &&
                mHorizontalResolutionRange.contains(targetQuality.getMaxWidth()) &&
                mBitrateRange.contains(targetQuality.getBitrate()) && 
                mVerticalResolutionRange.contains(targetQuality.getMaxHeight()) &&
                mHorizontalResolutionRange.contains(targetQuality.getMaxWidth()) &&
                mBitrateRange.contains(targetQuality.getBitrate());  
    } 
}
