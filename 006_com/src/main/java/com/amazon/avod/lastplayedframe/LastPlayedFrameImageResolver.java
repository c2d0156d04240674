package com.amazon.avod.lastplayedframe;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.trickplay.TrickplayConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class to determine the correct last played frame image.
 */
@VisibleForTesting
public class LastPlayedFrameImageResolver {

    private final File mLastPlayedFrameImageDirectory;

    /**
     * Constructor using the shared file directory and the configured relative path.
     */
    public LastPlayedFrameImageResolver() {
        // The directory is resolved once here, so later changes to the shared storage location or
        // the configured relative path do not affect a resolver that already exists.
        this(new File(StorageHelper.getInstance().getSharedFileDir(),
                TrickplayConfig.getInstance().getLastPlayedFrameImageRelativePath()));
    }

    @VisibleForTesting
    LastPlayedFrameImageResolver(@Nonnull final File lastPlayedFrameImageDirectory) {
        mLastPlayedFrameImageDirectory = Preconditions.checkNotNull(lastPlayedFrameImageDirectory,
                "LastPlayedFrameImageDirectory cannot be null");
    }

    /**
     * Return the location of last played frame image on file system.
     * @param item Item to get the last played frame image.
     * @return Absolute path of the last played frame image, or null if none exists
     */
    @Nullable
    public String getLastPlayedFrameImageUrl(@Nonnull final Item item) {
        Preconditions.checkNotNull(item, "Item cannot be null");

        // Related ASINs are tried in the order returned and the first image found on disk wins; an
        // item with no related ASINs yields null.
        for (final String asin : item.getRelatedAsins()) {
            final File lastPlayedFrameImage = getLastPlayedFrameImageFile(asin);
            if (lastPlayedFrameImage.exists()) {
                return lastPlayedFrameImage.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Return the location of last played frame image on file system.
     */
    private File getLastPlayedFrameImageFile(final String asin) {
        // For example, ASIN "ABC" maps to "ABC.jpg" inside the image directory.
        return new File(mLastPlayedFrameImageDirectory, asin + ".jpg");
    }
}
