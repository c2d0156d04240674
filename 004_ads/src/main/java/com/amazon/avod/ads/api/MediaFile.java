package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.net.URI;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API class for a MediaFile for a Linear VAST Creative.
 */
public class MediaFile {
    
    /**
     * Ascending by the exact BITRATE value, files without one first. Min and max bitrates are not
     * considered, and equal bitrates compare as 0.
     */
    private static final Comparator< MediaFile > COMPARE_BY_BITRATE = new Comparator< MediaFile >() {
        @Override
        public int compare(final MediaFile first, final MediaFile second) {
            final int comparison;
            if ((first == null) && (second == null)) {
                comparison = 0;
            } else if (first == null) {
                // Null entries sort before non-null ones, for example [null, 500, 1200].
                comparison = -1;
            } else if (second == null) {
                comparison = 1;
            } else {
                comparison = Ordering.<Integer>natural().nullsFirst().compare(first.getBitrateKbps(), second.getBitrateKbps());
            }
            
            return comparison;
        }
    };
    
    /**
     * This {@link Comparator} is based on bitrate and only looks at
     * the exact bitrate of the {@link MediaFile}s.  Ignoring max and
     * min bitrates.
     * 
     * @return an instance of {@link Comparator} that can compare two
     *      {@link MediaFile}s and compare them by bitrate only.
     */
    public static Comparator< MediaFile > getBitrateComparator() {
        // One shared instance. It holds no state, so it can be reused across sorts.
        return COMPARE_BY_BITRATE;
    }
    
    private final @Nonnull VastMediaFile mInnerMediaFile;
    
    public MediaFile(final @Nonnull VastMediaFile mediaFile) {
        // Every getter reads through to the parser object. Nothing is copied here.
        mInnerMediaFile = Preconditions.checkNotNull(mediaFile);
    }
    
    /**
     * @return The {@link VastMediaFile.DeliveryType} for this {@link MediaFile}
     */
    public @Nonnull VastMediaFile.DeliveryType getDeliveryType() {
        return mInnerMediaFile.getDeliveryType();
    }

    /**
     * @return The type value is the MIME type of the file. Ex. "video/mp4"
     */
    public @Nonnull String getMimeType() {
        return mInnerMediaFile.getMimeType();
    }
    
    /**
     * @return the minimum bitrate, as specified in the MINBITRATE attribute of the MediaFile, in kilobits per second.
     */
    public @Nullable Integer getMinBitrateKbps() {
        return mInnerMediaFile.getMinBitrate();
    }
    
    /**
     * @return the max bitrate, as specified in the MAXBITRATE attribute of the MediaFile, in kilobits per second.
     *      This returns null if the "maxBitrate" attribute isn't specified for the media file.
     */
    public @Nullable Integer getMaxBitrateKbps() {
        return mInnerMediaFile.getMaxBitrate();
    }

    /**
     * @return the bitrate, as specified in the BITRATE attribute of the MediaFile, in kilobits per second.
     *      This returns null if the "Bitrate" attribute isn't specified for the media file.
     */
    public @Nullable Integer getBitrateKbps() {
        return mInnerMediaFile.getBitrate();
    }

    /**
     * @return the width for the video 
     */
    public @Nonnull int getWidth() {
        return mInnerMediaFile.getWidth();
    }

    /**
     * @return the height for the video 
     */
    public @Nonnull int getHeight() {
        return mInnerMediaFile.getHeight();
    }

    /**
     * @return a boolean value specifies whether the video is allowed to be represented inside a player environment 
     *      that allows it to be resized.
     */
    public @Nullable Boolean isScalable() {
        return mInnerMediaFile.isScalable();
    }

    /**
     * @return represents whether the aspect ratio of the media must be maintained during resizing
     */
    public @Nullable Boolean shouldMaintainAspectRatio() {
        return mInnerMediaFile.shouldMaintainAspectRatio();
    }
    
    /**
     * @return the codec to use for playback of the media.
     */
    public @Nullable String getCodec() {
        return mInnerMediaFile.getCodec();
    }
    
    /**
     * @return the URI for the media
     */
    public @Nonnull URI getUri() {
        return mInnerMediaFile.getUri();
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("URI", getUri())
                .add("Codec", getCodec())
                .add("Width", getWidth())
                .add("Height", getHeight())
                .add("Scalable", isScalable())
                .toString();
    }
}
