package com.amazon.avod.media.framework.storage;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.fileio.DiskFullIOException;
import com.amazon.avod.fileio.DiskSpaceAwareFileOutputStream;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Acts as both a reader and writer of bytes to a disk location.
 */
public class DiskStorage {

    private final FileSharer mFileSharer;

    /**
     * 128 * 1024 = 131072 bytes, used for both the read and the write buffers.
     */
    public static final int STREAM_BUFFER_SIZE_BYTES = 128 * 1024;

    public DiskStorage() {
        this(FileSharer.getInstance());
    }

    @VisibleForTesting
    DiskStorage(@Nonnull final FileSharer fileSharer) {
        mFileSharer = fileSharer;
    }

    /**
     * Directly stores bytes to a file on disk, overwriting any existing one.
     * 
     * @param filePath file location to store bytes to
     * @param bytes data buffer to write
     * @param length amount of data from data buffer to write to disk
     * @throws StorageIOException If an IOException occurs at the underlying level which would
     *             indicate that a bad write has occurred.
     * @throws StorageFullException If the disk ran out of space while writing.
     */
    public void put(@Nonnull final String filePath, @Nonnull final byte[] bytes, final int length) throws StorageIOException,
                                                                                                           StorageFullException {
        
        final File file = new File(filePath);
        final File parentDir = file.getParentFile();
        // Only the immediate parent directory is shared. Any higher directories that mkdirs
        // creates keep their default permissions.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
            mFileSharer.shareFile(parentDir.getAbsolutePath(), FilePermissions.READ_WRITE_EXECUTE);
        }
        
        if (file.exists()) {
            // Delete the existing file instead of overwriting it in place.
            DiskUtils.deleteFile(file);
        }
        
        // Do a delayed throwing of a DiskFullException after file-deletion if possible
        final String errorMessage = String.format("Could not write data to file for %s", filePath); 
        OutputStream os = null;

        try {
            // Stream layers from the bottom up: the file stream, then a disk-space-aware wrapper
            // whose DiskFullIOException is caught below, then the 128 KiB buffer.
            os = new BufferedOutputStream(new DiskSpaceAwareFileOutputStream(
                    new OptimizedFileOutputStream(file), file.getAbsolutePath()), STREAM_BUFFER_SIZE_BYTES);
            // Permissions are applied as soon as the file exists and before any data is written.
            mFileSharer.shareFile(file.getAbsolutePath(), FilePermissions.READ_WRITE);
            os.write(bytes, 0, length);
            os.flush();
        } catch (final DiskFullIOException dfioe) {
            // This catch must stay ahead of the IOException catch. The partial file is deleted
            // before StorageFullException is thrown, so no truncated file remains.
            DiskUtils.deleteFile(file);
            failWithDiskFullException(errorMessage, dfioe);
        } catch (final IOException ioe) {
            // Any other write failure also removes the partial file, and failWithIOException flags
            // a permission fixup.
            DiskUtils.deleteFile(file);
            failWithIOException(errorMessage, ioe);
        } finally {
            try {
                Closeables.close(os, true);
            } catch (final IOException e) {
                // Not reached: with swallowIOException set, close logs a failure instead of throwing it.
            }
        }
    }

    /**
     * Attempts to delete the file found at the input path.
     * @param filePath file to delete
     * @throws StorageIOException If delete exits quietly, but the file is still present after
     *             completion. Does not throw if the file did not exist to begin with.
     */
    public void delete(@Nonnull final String filePath) throws StorageIOException {
        File file = new File(filePath);

        boolean deleteSucceeded = DiskUtils.deleteFile(file);

        if (!deleteSucceeded) {
            failWithIOException(String.format("Delete failed for %s", file.getAbsolutePath()), null);
        }
    }

    /**
     * Returns a byte array data representation of the file located at the path specified by the
     * input file path.
     * 
     * @param filePath file to fetch bytes for
     * @return byte array containing the contents of the input file
     * @throws StorageIOException If the entire range of bytes was unable to be read from the file
     *             and returned. This would indicate a bad read of the file.
     */
    public byte[] getByteArray(@Nonnull final String filePath) throws StorageIOException {

        InputStream is = getInputStream(filePath);
        // The array is sized from the file length. readFully throws if the file yields fewer
        // bytes, and that surfaces as StorageIOException.
        int contentSize = getSizeOf(filePath);

        byte[] outputByteArray = new byte[contentSize];

        try {
            ByteStreams.readFully(is, outputByteArray);
        } catch (IOException e) {
            failWithIOException(String.format("Could not copy to byte array for file %s", filePath), e);
        } finally {
            Closeables.closeQuietly(is);
        }

        return outputByteArray;
    }

    /**
     * Copies the contents of the file at the file path into the given GrowableBuffer.
     * 
     * @param filePath file to fetch bytes for
     * @param buffer GrowableBuffer to load contents of file into
     * @throws StorageIOException If the entire range of bytes was unable to be read from the file
     *             and returned. This would indicate a bad read of the file.
     */
    public int loadToBuffer(@Nonnull final String filePath, @Nonnull final GrowableBuffer buffer) throws StorageIOException {
        InputStream is = getInputStream(filePath);
        OutputStream os = buffer.getOutputStream();
        
        int totalBytesTransferred = 0;

        try {
            // Only the input stream is closed; the buffer's output stream is left to the buffer.
            totalBytesTransferred = (int)ByteStreams.copy(is, os);
        } catch (IOException e) {
            failWithIOException(String.format("Could not copy to byte array for file %s", filePath), e);
        } finally {
            Closeables.closeQuietly(is);
        }
        
        return totalBytesTransferred;
    }

    /**
     * @param filePath file to get size of
     * @return Size of the file associated with the input file path.
     * @throws StorageIOException If the file does not exist, or the size of the file is larger than
     *             {@link Integer#MAX_VALUE}.
     */
    public int getSizeOf(@Nonnull final String filePath) throws StorageIOException {
        File contentFile = new File(filePath);

        // failWithIOException always throws, so the code below runs only for a file that exists.
        if (!contentFile.exists()) {
            failWithIOException(String.format("Requested size for non-existent file %s", filePath), null);
        }

        long fileLength = contentFile.length();

        // Example: a 3 GB file exceeds Integer.MAX_VALUE (2147483647 bytes) and throws, rather
        // than being cast to a negative size.
        if (fileLength > Integer.MAX_VALUE) {
            failWithIOException(String.format("File length larger than Integer.MAX_VALUE %s (size: %d)", filePath, fileLength), null);
        }

        return (int)fileLength;
    }

    /**
     * @param filePath filePath to check existence of
     * @return true if the file at the requested path exists.
     */
    public boolean contains(@Nonnull final String filePath) {
        File contentFile = new File(filePath);
        return contentFile.exists();
    }

    /**
     * @return the files of all children of the given path
     */
    @Nonnull
    public List<File> getChildrenOf(@Nonnull final String path) {
        List<File> children;
        File directory = new File(path);

        // listFiles returns null when the path is not a readable directory. Both that case and a
        // missing path give an empty list.
        File[] dirChildren = directory.listFiles();

        if (dirChildren != null) {
            children = Lists.newArrayList(dirChildren);
        } else {
            children = Collections.emptyList();

            // A path that does not exist is normal and does not trigger a fixup.
            if (directory.exists()) {
                // the path is an actual directory, but we can't get access to its children
                // so flag for permission fix
                mFileSharer.flagForPermissionFixup();
            }
        }

        return children;
    }

    public void touch(@Nonnull final String filePath) {
        Preconditions.checkNotNull(filePath);
        File inFile = new File(filePath);
        // A missing file is left alone; touch never creates one.
        if (inFile.exists()) {
            long millis = TimeSpan.now().getTotalMilliseconds();
            inFile.setLastModified(millis);
        }
    }

    /**
     * Returns a stream or throws, so callers never receive null.
     */
    private InputStream getInputStream(final String filePath) throws StorageIOException {
        InputStream is = null;
        try {
            File contentFile = new File(filePath);
            is = new BufferedInputStream(new FileInputStream(contentFile), STREAM_BUFFER_SIZE_BYTES);
        } catch (IOException e) {
            failWithIOException(String.format("Could not open stream for file %s", filePath), e);
        }
        return is;
    }

    /**
     * Throws a StorageIOException with the input message and exception. Also flags the file
     * sharer to do a fixup on permissions, since the IOException was likely a permission denied one
     */
    private void failWithIOException(@Nonnull final String message, @Nullable final Throwable exception) throws StorageIOException {
        // Every read, write and delete failure routed through here flags the fixup before
        // throwing.
        mFileSharer.flagForPermissionFixup();
        throw new StorageIOException(message, exception);
    }


    /**
     * Unlike failWithIOException, this does not flag a permission fixup.
     */
    private void failWithDiskFullException(@Nonnull final String message, @Nullable final Throwable exception) throws StorageFullException {
        throw new StorageFullException(message, exception);
    }

}
