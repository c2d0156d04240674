package com.amazon.avod.provider.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig;
import com.amazon.avod.graphics.disk.BitmapFileReader;
import com.amazon.avod.graphics.disk.BitmapFileWriter;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DiskUtils;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Reads and writes thumbnail images in the image disk cache.
 */
public class ThumbnailLoader {

    /**
     * Writers come from a provider, so each write gets its writer through get(). The reader is
     * built once in the constructor and reused for every load.
     */
    private final Provider<BitmapFileWriter> mBitmapFileWriterProvider;
    private final ImageDiskCacheConfig mImageDiskCacheConfig;

    private final BitmapFileReader mBitmapFileReader;

    @Inject
    public ThumbnailLoader(final Provider<BitmapFileWriter> bitmapFileWriterProvider,
                           final ImageDiskCacheConfig imageDiskCacheConfig) {
        mBitmapFileWriterProvider = bitmapFileWriterProvider;
        mImageDiskCacheConfig = imageDiskCacheConfig;
        mBitmapFileReader = new BitmapFileReader();
    }

    /**
     * Returns the path of the given file name inside the image cache directory, or null if the
     * file name is null.
     */
    public String getImageCacheFilepath(final String imageFilename) {
        // Joins the cache path and the name with a single slash, so "/cache" and "a.jpg" give
        // "/cache/a.jpg". A null name gives null, which ensureImageFileExists accepts.
        return imageFilename == null ? null : mImageDiskCacheConfig.getImageCachePath() + "/" + imageFilename;
    }

    /**
     * Writes the image bitmap to disk at the given file path.
     *
     * @param filepath The filepath from {@link #getImageCacheFilepath(String)}
     * @param bitmap The image as a bitmap to be written to disk.
     * @return the written file if it exists, or null if the file path is null.
     */
    public File ensureImageFileExists(final String filepath, final Bitmap bitmap) {
        File imageFile = null;
        if (filepath != null) {
            DLog.dev("Writing image file ", filepath);
            // The file is written first and then checked on disk. A null result for a non-null
            // path means no file was found after the write.
            mBitmapFileWriterProvider.get().writeToFile(filepath, bitmap, true);
            imageFile = getImageFileIfExists(filepath);
        }
        return imageFile;
    }

    public File getImageFileIfExists(final String filepath) {
        return DiskUtils.getFileIfExists(filepath);
    }

    public Bitmap loadImageFromDisk(final String filepath) {
        return mBitmapFileReader.readFromFile(filepath);
    }
}
