package com.amazon.avod.graphics.config;

import android.graphics.Bitmap;

/**
 * Configuration for a {@link com.amazon.avod.graphics.disk.BitmapFileWriter}.
 */
public class BitmapFileWriterConfig {
    /**
     * Appends ".tmp" to the full target path, so "/x/a.jpg" becomes "/x/a.jpg.tmp" in the same
     * directory as the target.
     */
    private static final String TMP_FILE_FORMAT = "%s.tmp";
    /**
     * JPEG keeps no alpha channel, so transparent pixels do not survive a write.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int COMPRESS_QUALITY = 85;
    
    public BitmapFileWriterConfig() { }

    /**
     * A file with this path is written while compressing the bitmap, before it is moved to the target path.
     * @param filepath The file path target.
     * @return The path for the temporary file.
     */
    public String getTempFilepath(final String filepath) {
        return String.format(TMP_FILE_FORMAT, filepath);
    }

    /**
     * @return The compression format used to compress an input bitmap.
     */
    public Bitmap.CompressFormat getCompressFormat() {
        return COMPRESS_FORMAT;
    }

    /**
     * @return The compression quality used to compress an input bitmap.
     */
    public int getCompressQuality() {
        return COMPRESS_QUALITY;
    }
}
