package com.amazon.avod.playbackclient.trickplay;

import android.annotation.TargetApi;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayManifest;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.NavigableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This class contains methods to help in using the raw trickplay images.
 * This builds an index of the images and allows users to rapidly query the right image to display for
 * a given time-code.
 */
@TargetApi(9)
public class TrickplayIndex {
    /**
     * The manifest passed in, kept as given; only its timecode map is re-indexed below.
     */
    private final TrickplayManifest mRawManifest;

    /**
     * Index used for efficient timecode-based access to trickplay images.
     */
    private final NavigableMap<Long, TrickplayImage> mTimecodeToTrickplayImageMap;

    /**
     * Dimensions of the original trickplay images.
     */
    private final ImageSizeSpec mImageSizeSpec;

    public TrickplayIndex(@Nonnull final TrickplayManifest manifest) {
        mRawManifest = Preconditions.checkNotNull(manifest);
        // isValid requires at least one entry and a positive width and height, so an empty or
        // undecodable manifest throws IllegalArgumentException here and the ImageSizeSpec below
        // always gets positive sizes.
        Preconditions.checkArgument(manifest.isValid());

        mTimecodeToTrickplayImageMap = Maps.newTreeMap();
        // The manifest returns a fresh copy of its map, so iterating it here cannot change the
        // manifest.
        final NavigableMap<Long, String> timecodeToFilepathMap = manifest.getTimecodeToFilepathMap();

        for(final Map.Entry<Long, String> entry : timecodeToFilepathMap.entrySet()) {
            final Long timecodeMillis = entry.getKey();
            final String filepath = entry.getValue();

            // Entries with negative timecodes are skipped.
            if ((timecodeMillis < 0)) {
                DLog.warnf("Trickplay manifest had unnecessary entry in the manifest. Timecode = %s, File = %s", timecodeMillis, filepath);
                continue;
            }

            // TrickplayImage rejects negative timecodes, which is why they are filtered out before
            // this point.
            final TrickplayImage trickplayImage = new TrickplayImage(timecodeMillis, entry.getValue());
            mTimecodeToTrickplayImageMap.put(timecodeMillis, trickplayImage);
        }

        mImageSizeSpec = new ImageSizeSpec(manifest.getImageWidth(), manifest.getImageHeight());
    }

    /**
     * @return Path of the trickplay image which most closely represents the given time-code. Null if no such image
     *      exists.
     */
    @Nullable
    public String getImageFileForTimecode(final long timecodeMillis) {
        final TrickplayImage closestImage = findClosestImage(timecodeMillis);
        return (closestImage != null) ? closestImage.getImageFilepath() : null;
    }

    /**
     * Returns the latest image at or before the timecode. With images at 0, 10000 and 20000 ms, a
     * query for 15000 returns the 10000 image. A query before the first key returns null, and
     * every query returns null if all entries were negative.
     */
    @Nullable
    public TrickplayImage findClosestImage(final long timecodeMillis) {
        final Map.Entry<Long, TrickplayImage> entry = mTimecodeToTrickplayImageMap.floorEntry(timecodeMillis);
        return (entry != null) ? entry.getValue() : null;
    }

    @Nonnull
    public ImageSizeSpec getImageDimensions() {
        return mImageSizeSpec;
    }

    @Nonnull
    public TrickplayManifest getRawManifest() {
        return mRawManifest;
    }

    /**
     * This class represents a trickplay image at a given timecode.
     */
    @Immutable
    public static class TrickplayImage {
        private final long mTimecodeMillis;
        private final String mFilepath;

        /**
         * The timecode must be zero or more and the path non-null; either violation throws.
         */
        public TrickplayImage(final long timecodeMillis, @Nonnull final String filepath) {
            Preconditions.checkArgument(timecodeMillis >= 0,
                                        "Timecode cannot be negative. Received %d", timecodeMillis);
            mTimecodeMillis = timecodeMillis;
            mFilepath = Preconditions.checkNotNull(filepath);
        }

        public long getTimecodeMillis() {
            return mTimecodeMillis;
        }

        @Nonnull
        public String getImageFilepath() {
            return mFilepath;
        }
    }
}
