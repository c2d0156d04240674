package com.amazon.avod.acos;

import android.text.TextUtils;

import com.amazon.android.os.SharedAssetStorage;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Class in charge of sharing multi-user files / directories</p>
 * 
 * <p>When a shared file is modified it must explicitly be re-shared in order for the permission structure to be maintained.
 * See {@link StorageHelper} for usage patterns.</p>
 */
public class FileSharer {
    private static final String SHARE_THREAD_NAME = "AIV.PermissionFixup.ShareFiles";
    private static final String PERMISSION_FIX_COMPLETED = "permissionFixCompleted";
    /**
     * getAndSet makes exactly one initialize call win, even if calls are concurrent.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    // Marker file whose presence means the permission fix has been completed.
    private String mPermissionFixFilePath;

    private boolean mIsPrimaryUser;

    // Platform storage which determines whether shared storage is present and where it lives.
    private PlatformStorage mPlatformStorage;

    private FileSharer() {

    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Holder {
        private static FileSharer instance = new FileSharer();
    }

    /**
     * Returns the singleton instance for this class.
     * 
     * @return the singleton instance for this class
     */
    public static FileSharer getInstance() {
        return Holder.instance;
    }

    /**
     * Initializes the class and, if shared storage is present, schedules the permission fix when it has not been completed
     * and shared storage was not cleared.
     */
    void initialize(final PlatformStorage platformStorage, final boolean clearedSharedStorage) {
        // The flag is set before any work, so a call that fails later still counts as done, and a
        // retry throws.
        if (mIsInitialized.getAndSet(true)) {
            throw new IllegalStateException("FileSharer may only be initialized once.");
        }

        mPlatformStorage = platformStorage;

        // Without shared storage, mPermissionFixFilePath stays null. Every method that reads it
        // returns early on this same check first.
        if (!mPlatformStorage.isSharedStoragePresent()) {
            return;
        }

        mPermissionFixFilePath = mPlatformStorage.getSharedFileDir().getAbsolutePath() + File.separator + PERMISSION_FIX_COMPLETED;

        // After a clear, the marker is neither checked nor created. The next start, which sees no
        // clear, therefore schedules the fix.
        if (!clearedSharedStorage && checkNeedsPermissionFix()) {
            schedulePermissionFix();
        }
    }

    /** 
     * Re-shares all user shared directories with the correct permissions on a background thread, then creates the marker file.
     */
    private void schedulePermissionFix() {
        // A single thread runs the one task. shutdown in finally lets that task finish while the
        // thread ends afterwards instead of lingering.
        final ExecutorService shareService = NamedExecutors.newSingleThreadExecutor(SHARE_THREAD_NAME, Profiler.TRACE_LV_3);
        final String[] directoriesToFix = new String[] {
                ".AmazonInstantVideo",
                "downloading",
                "databases",
                "closedcaptioning"
        };

        try {
            shareService.execute(new Runnable() {

                @Override
                public void run() {
                    DLog.log("Beginning sharing fix");

                    for (final String directory : directoriesToFix) {
                        final String pathToShare = mPlatformStorage.getSharedFileDir().getAbsolutePath() + File.separator + directory;

                        if (!shareDirectory(pathToShare)) {
                            DLog.errorf("Could not share %s during permission fix", directory);
                        }
                    }

                    // The marker is written even if some directories failed to share. Those
                    // directories are not retried unless flagForPermissionFixup removes the
                    // marker.
                    createPermissionsFixedFile();
                    DLog.log("Completed sharing fix");
                }
            });
        } finally {
            shareService.shutdown();
        }
    }

    private boolean shareDirectory(final String filePath) {
        // shareFile also grants traverse permission on the parents up to the shared root. The
        // recursion then shares this directory again along with its contents.
        shareFile(filePath, FilePermissions.READ_WRITE_EXECUTE);
        return shareDirectoryRecursive(filePath);
    }
    
    /**
     * Recursively share files in the given path string.
     * 
     * @param filePath
     *            the path to the file to share.
     * @return true if all files were shared successfully, false otherwise.
     */
    private boolean shareDirectoryRecursive(final String filePath) {
        // An empty path or a missing file counts as success, so directories that were never
        // created do not fail the fix.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }

        boolean allSharesSuccessful = true;

        FilePermissions permissions;
        if (file.isDirectory()) {
            final String[] files = file.list();

            // list returns null on an I/O or permission error. In that case the children are not
            // visited and this directory is not re-shared.
            if (files == null) {
                DLog.error("File list is empty for directory: ", filePath);
                return false;
            }
            
            for (final String fileName : files) {
                final boolean result = shareDirectoryRecursive(filePath + File.separator + fileName);
                if (!result) {
                    allSharesSuccessful = false;
                }
            }

            // directories need the execute bit
            permissions = FilePermissions.READ_WRITE_EXECUTE;
        } else {
            permissions = FilePermissions.READ_WRITE;
        }

        // Children are shared before their directory. This share's own outcome is only logged, so
        // the return value reports only unreadable listings.
        shareSingleFile(filePath, permissions);

        if (!allSharesSuccessful) {
            DLog.error("Unable to share: ", filePath);
        }

        return allSharesSuccessful;
    }

    private boolean checkNeedsPermissionFix() {
        final File permissionFixFile = new File(mPermissionFixFilePath);
        return !permissionFixFile.exists();
    }

    /**
     * Shares the file at the given absolute path with all user accounts.
     * 
     * @param path
     *            The absolute path to the file to share.
     * @param permissions
     *            The permissions to give the file.
     */
    public void shareFile(final String path, final FilePermissions permissions) {
        if (!mPlatformStorage.isSharedStoragePresent()) {
            return;
        }

        // Perform actual share
        shareSingleFile(path, permissions);

        // If read or write, also walk up parent directories adding traversal permissions.
        if (permissions.readOrWrite()) {
            File currentFile = new File(path);
            currentFile = currentFile.getParentFile();

            // May be null. In that case, or when path is not under this root, the walk continues
            // up to the filesystem root. File.equals compares paths, so both must be in the same
            // absolute form.
            final File stopPath = mPlatformStorage.getSharedStorageRootDir();
            // Walk up the parent folders until the shared storage root is reached.
            while (currentFile != null && !currentFile.equals(stopPath)) {
                
                final String currentPath = currentFile.getAbsolutePath();
                shareSingleFile(currentPath, FilePermissions.READ_WRITE_EXECUTE);

                currentFile = currentFile.getParentFile();
            }
        }
    }

    /**
     * Performs the actual share of a single file or directory.
     * 
     * @param path
     *            the path to share
     * @param permissions
     *            the permissions to apply
     */
    private void shareSingleFile(final String path, final FilePermissions permissions) {
        if (!mPlatformStorage.isSharedStoragePresent()) {
            return;
        }

        final boolean wasSharingSuccessful = SharedAssetStorage.shareFileOrDirectory(
                path,
                permissions.getRead(),
                permissions.getWrite(),
                permissions.getExecute());

        if (!wasSharingSuccessful) {
            DLog.errorf("Could not shared file: %s", path);
        }
    }

    private void createPermissionsFixedFile() {
        if (!mPlatformStorage.isSharedStoragePresent()) {
            return;
        }

        final File fixupFile = new File(mPermissionFixFilePath);

        // An existing marker is left untouched.
        if (!fixupFile.exists()) {
            try {
                if (!fixupFile.createNewFile()) {
                    DLog.errorf("Could not create trigger file for permission fixup: %s", mPermissionFixFilePath);
                } else {
                    shareSingleFile(mPermissionFixFilePath, FilePermissions.READ_WRITE);
                    DLog.errorf("Created trigger file %s. The next time the parent user runs, permissions will be updated.",
                            mPermissionFixFilePath);
                }
            } catch (final IOException e) {
                DLog.exceptionf(e, "Could not create fixup file: %s", fixupFile);
            }
        }
    }

    /**
     * Flags that the permissions should be fixed. This will result in permission fixup to scheduled on a subsequent application run.
     */
    public void flagForPermissionFixup() {
        // This check also guarantees mPermissionFixFilePath was set before it is used below.
        if (!mPlatformStorage.isSharedStoragePresent()) {
            return;
        }

        if (mIsPrimaryUser) {
            DLog.log("Permission fixup request as primary user. Sharing failed as another user. We can't fix this currently.");
        } else {
            // Removing the marker file makes the next initialization schedule the permission fix.
            final File fixupFile = new File(mPermissionFixFilePath);
            
            if (fixupFile.exists()) {
                DiskUtils.deleteFile(fixupFile);
            }
        }
    }
}
