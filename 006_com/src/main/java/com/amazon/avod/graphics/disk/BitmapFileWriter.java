package com.amazon.avod.graphics.disk;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.config.BitmapFileWriterConfig;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DiskUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Writes Bitmaps to file.
 */
@Singleton
public class BitmapFileWriter {
    private static final String WRITE_FILE_FORMAT = "%s:%s";
    private static final String BITMAP_PREFIX = "Bitmap";
    private static final String WRITE_TO_FILE = "WriteToFile";

    private final BitmapFileWriterConfig mConfig;

    /**
     * Creates a new BitmapFileWriter, using the default configuration.
     */
    @Inject
    public BitmapFileWriter() {
        this(new BitmapFileWriterConfig());
    }

    @VisibleForTesting
    BitmapFileWriter(final BitmapFileWriterConfig config) {
        mConfig = config;
    }

    /**
     * Writes the supplied bitmap to file.
     * @param filepath The file path to write the image to.
     * @param bitmap The bitmap to write to file.
     * @param overwriteExisting true if the bitmap on disk should be overwritten if it exists. false if it should not.
     * @return true if the bitmap was written to disk or false if it was not written to disk.
     */
    public boolean writeToFile(final String filepath, final Bitmap bitmap, final boolean overwriteExisting) {
        final String traceString = String.format(WRITE_FILE_FORMAT, BITMAP_PREFIX, WRITE_TO_FILE);
        try { // Ensure the traceString is both started and ended in the same try block, to avoid any mismatch.
            Profiler.beginTrace(traceString, 2);

            // First write the image to a tmp file on disk...
            final String tmpFilepath = mConfig.getTempFilepath(filepath);
            final File tmpFile = new File(tmpFilepath);
            final File destinationFile = new File(filepath);
            // The parent directory is ensured before createNewFile, which throws when the
            // directory is missing.
            DiskUtils.ensureMediaDirectory(tmpFile.getParent());

            // If we shouldn't overwrite the existing file, do not write the new file.
            if (!overwriteExisting && destinationFile.exists()) {
                DLog.warnf("Could not write image file %s to disk. Destination file already exists.", filepath);
                return false;
            }

            try {
                // Returns false if the temp file already exists; the finally block below then
                // deletes that existing temp file.
                final boolean tmpCreateResult = tmpFile.createNewFile();

                if (!tmpCreateResult) {
                    DLog.warn("Could not create temporary file ", tmpFilepath);
                    return false;
                }

                compressToTempFile(bitmap, tmpFile);

                // renameTo is not guaranteed to replace an existing file, so the old target is
                // deleted first. A failed delete is not an error here; the rename decides.
                if (overwriteExisting && destinationFile.delete()) {
                    DLog.logf("Overwriting preexisting file %s.", filepath);
                }

                // Success is reported only after the rename; any IOException, including one from
                // compression, returns false.
                if (!tmpFile.renameTo(destinationFile)) {
                    final String message = destinationFile.exists()
                            ? "Destination file already exists"
                            : "Failed moving temp file.";
                    throw new IOException(message);
                }
            } catch (final IOException ioe) {
                DLog.exception(ioe, "Error creating ", filepath);
                return false;
            } finally {
                // Runs on every exit; after a successful rename the temp file is gone and nothing
                // is deleted.
                if (tmpFile.exists()) {
                    final boolean tmpDeleteResult = tmpFile.delete();

                    if (!tmpDeleteResult) {
                        DLog.error("Couldn't remove temp image file: ", tmpFilepath);
                    }
                }
            }

            return true;
        } finally {
            Profiler.endTrace(traceString, 2);
        }
    }

    /**
     * The stream is closed even when compress fails; an IOException from close reaches the
     * caller's catch.
     */
    private void compressToTempFile(final Bitmap bitmap, final File tmpFile) throws IOException {
        OutputStream ostream = null;
        try {
            ostream = new FileOutputStream(tmpFile);
            final boolean fileWriteResult = bitmap.compress(
                    mConfig.getCompressFormat(), mConfig.getCompressQuality(), ostream);

            if (!fileWriteResult) {
                throw new IOException("Bitmap compression failed while compressing to a temp file.");
            }
        } finally {
            if (ostream != null) {
                ostream.close();
            }
        }
    }
}
