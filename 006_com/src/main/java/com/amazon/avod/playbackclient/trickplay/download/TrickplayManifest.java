package com.amazon.avod.playbackclient.trickplay.download;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable object that represents a trickplay manifest. The object contains a map of
 * trickplay time-codes to their corresponding image filepaths.
 */
@TargetApi(value = 9)
@Immutable
public final class TrickplayManifest implements Serializable {

    private static final int INVALID_VALUE = -1;
    /**
     * persistManifest writes this class with Java serialization. Changing this id makes existing
     * manifest.ser files fail to read, and they then load as EMPTY_MANIFEST.
     */
    private static final long serialVersionUID = 8200166535460738963L;

    /**
     * Has no entries and -1 sizes, so isValid is always false for it.
     */
    public static final TrickplayManifest EMPTY_MANIFEST = new TrickplayManifest();

    /**
     * Not final because determineImageDimensions sets these after construction. They stay -1 when
     * no entries were added.
     */
    private int mImageWidth;
    private int mImageHeight;

    private final NavigableMap<Long, String> mTimecodeToFilepathMap;

    private TrickplayManifest() {
        mImageWidth = INVALID_VALUE;
        mImageHeight = INVALID_VALUE;
        mTimecodeToFilepathMap = Maps.newTreeMap();
    }

    public NavigableMap<Long, String> getTimecodeToFilepathMap() {
        // Returns a copy so the manifest's own map cannot be modified.
        return new TreeMap<Long, String>(mTimecodeToFilepathMap);
    }

    /**
     * Only used by the builder while the manifest is being assembled.
     *
     * @see TrickplayManifest.Builder
     */
    private void put(final long timecodeMillis, final String filepath) {
        // A repeated timecode replaces the earlier path.
        mTimecodeToFilepathMap.put(timecodeMillis, filepath);
    }

    private void determineImageDimensions() {
        if (!mTimecodeToFilepathMap.isEmpty()) {
            // Only the first image by timecode is measured; the others are taken to share its
            // size.
            final String filePath = mTimecodeToFilepathMap.firstEntry().getValue();
            final BitmapFactory.Options firstFrameOptions = new BitmapFactory.Options();
            // Reads only the image header, so no pixel memory is allocated. A file that cannot be
            // decoded leaves -1 sizes, and isValid then fails.
            firstFrameOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, firstFrameOptions);

            mImageWidth = firstFrameOptions.outWidth;
            mImageHeight = firstFrameOptions.outHeight;
        }
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    /**
     * Validate the manifest has enough content to reasonable display trickplay.
     *
     * @return True indicating whether TrickplayManifest is valid or not.
     */
    public boolean isValid() {
        return !mTimecodeToFilepathMap.isEmpty()
                && (mImageWidth > 0)
                && (mImageHeight > 0);
    }

    /**
     * Not thread-safe.
     */
    @NotThreadSafe
    public static class Builder {
        private TrickplayManifest mManifest;

        public Builder() {
            mManifest = new TrickplayManifest();
        }

        public Builder putFileAtTimecode(final long timecodeMillis, @Nonnull final String filepath) {
            Preconditions.checkNotNull(filepath);
            mManifest.put(timecodeMillis, filepath);
            return this;
        }

        public TrickplayManifest build() {
            // Image dimensions are read from the first image before handing out the manifest.
            mManifest.determineImageDimensions();
            final TrickplayManifest builtManifest = mManifest;
            // Starts a new manifest so later puts on this builder cannot change the one just
            // returned.
            mManifest = new TrickplayManifest();
            return builtManifest;
        }
    }
}
