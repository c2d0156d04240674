package com.amazon.avod.fileio;

import android.os.StatFs;

import com.amazon.avod.util.DLog;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Static disk utilities, including turning file write IO exceptions into
 * {@link DiskFullIOException} when the disk is full.
 *
 */
public class DiskUtils {

    /**
     * Number of filesystem blocks kept free as a safety margin when checking for a full disk.
     */
    private static final long SAFETY_MARGIN_BLOCKS = 2L;

    /**
     * Calculates the currently available disk space of the directory pointed to by path in bytes.
     *
     * @param path the path leading to the directory of interest
     * @return the available disk space of the target directory
     */
    public static long getDiskSpace(final String path) {
        return getDiskSpace(new StatFs(path));
    }

    public static long getDiskSpace(final StatFs statFs) {
        // Both operands are widened before multiplying to avoid int overflow. Example: 4096-byte
        // blocks × 1,000,000 free blocks = 4,096,000,000, beyond int range.
        return (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
    }

    /**
     * Returns the number of bytes that should be kept free on the mount, as a fixed number of blocks.
     *
     * @param statFs of the target mount to check available space on
     * @return the amount of bytes which should not be used
     */
    private static long getSafetyMarginBytes(final StatFs statFs) {
        // With 4096-byte blocks the margin is 8192 bytes.
        return SAFETY_MARGIN_BLOCKS * (long) statFs.getBlockSize();
    }

    /**
     * Deterministically parses an exception thrown by an abortion in file IO to {@link DiskFullIOException} or {@link DiskIOException}.
     * @param srcEx the exception to handle & parse into a user readable case
     * @param path the path to the disk to check available disk space on
     * @param bytesRequested the number of bytes that can not be written in the current file operation
     * @throws DiskIOException or {@link DiskFullIOException} for disk full
     */
    static void parseRethrowFileWriteIOException(final DiskIOException srcEx, final String path, final long bytesRequested)
            throws DiskIOException {
        // Every path through this method throws; it never returns normally.
        final long availableDiskSpace;
        final long safetyMarginBytes;
        try {
            final StatFs statFs = new StatFs(path);
            availableDiskSpace = getDiskSpace(statFs);
            safetyMarginBytes = getSafetyMarginBytes(statFs);
        } catch (final Exception e) {
            // Fall back to the target exception if we encounter any roadblocks along the way
            DLog.exception(e);
            throw srcEx;
        }

        // Example: with 4096-byte blocks and 10,000 bytes requested, disk-full applies only below
        // 18,192 available bytes. The new exception keeps srcEx's message but not srcEx as its
        // cause.
        if (availableDiskSpace < bytesRequested + safetyMarginBytes) {
            throw new DiskFullIOException(bytesRequested, availableDiskSpace, srcEx.getMessage());
        }
        throw srcEx;
    }

    /**
     * Given a file handle, recursively deletes that file and then all subfiles.  This method returns true ONLY in the
     * case that all deletes are successful, and false in all other cases.
     *
     * @param file A handle to the base of the recursive delete.
     */
    public static boolean deleteFile(@Nonnull final File file) {
        // A missing file counts as deleted. Children go depth first, and a failed child does not
        // stop its siblings. The directory's own delete then fails too.
        boolean allCleanDeletes = true;

        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            final File[] childList = file.listFiles();
            // null means the listing failed. The directory itself is then not deleted.
            if (childList == null) {
                DLog.errorf("File list is empty for directory: %s", file.getAbsolutePath());
                return false;
            }

            for (final File child : childList) {
                if (!deleteFile(child)) {
                    allCleanDeletes = false;
                }
            }
        }

        if (!file.delete()) {
            allCleanDeletes = false;
        }

        if (!allCleanDeletes) {
            DLog.error("Unable to delete: ", file.getAbsolutePath());
            DLog.errorf("Permissions: %s, Parent Permissions: %s", getPermissionsForFile(file),
                    ((file.getParentFile() != null) ? getPermissionsForFile(file.getParentFile()) : null));
            DLog.error("If permissions are good, there is likely an open stream to the file somewhere...");
        }

        return allCleanDeletes;
    }

    private static String getPermissionsForFile(@Nonnull final File file) {
        // Three characters, e.g. "rw-" for readable, writable, not executable.
        return String.format("%c%c%c", file.canRead() ? 'r' : '-',
                file.canWrite() ? 'w' : '-',
                file.canExecute() ? 'x' : '-');
    }
}
