package com.amazon.avod.acos;

import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileFilter;

import javax.annotation.Nonnull;

/**
 * Class in charge of deleting files that have been deprecated.
 */
class DeprecatedFiles {
    private static final String AD_CACHE_DIRECTORY = "adsPersistentCache";
    private static final String AD_TEMP_DIRECTORY = "adsSessionCache";
    private static final String STREAM = "stream";
    private static final String VIDEO_CACHE = "video_cache";
    public static final String NETWORK_HISTORY_DATABASE_NAME = "wifiaccesspoints";
    /** This asset management database is no longer in use. */
    @Deprecated
    public static final String ASSET_MANAGEMENT_DATABASE_NAME = "assets";
    /** This asset management database is no longer in use. */
    public static final int ASSET_MANAGEMENT_DATABASE_VERSION = 1;
    private static final String DATABASE_DIRECTORY = "databases";

    private final PlatformStorage mPlatformStorage;

    DeprecatedFiles(@Nonnull final PlatformStorage platformStorage) {
        mPlatformStorage = Preconditions.checkNotNull(platformStorage, "platformStorage");
    }

    /**
     * Every step runs even if earlier ones deleted nothing. Their boolean results are discarded.
     */
    public void removeFromDisk() {
        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:removeFromDisk", DeprecatedFiles.class.getSimpleName());

        deleteUserScopedAssetsDatabase();
        deleteUserScopedNetworkHistoryDatabase();
        deleteUserPrivateWhispercacheDirectory();
        deleteUserPrivateFilesWrittenToUserSharedDirectory();

        Profiler.endTrace(trace);
    }

    /**
     * Removes files that were written under the user shared directory although they should be private.
     */
    private void deleteUserPrivateFilesWrittenToUserSharedDirectory() {
        final File sharedDir = mPlatformStorage.getSharedFileDir();

        DiskUtils.deleteFile(new File(sharedDir, STREAM));
        DiskUtils.deleteFile(new File(sharedDir, AD_TEMP_DIRECTORY));
        DiskUtils.deleteFile(new File(sharedDir, AD_CACHE_DIRECTORY));
        DiskUtils.deleteFile(new File(sharedDir, VIDEO_CACHE));
    }

    private void deleteUserPrivateWhispercacheDirectory() {
        // This uses the same name as VIDEO_CACHE, but removes it from the user private directory
        // rather than the shared one.
        DiskUtils.deleteFile(new File(mPlatformStorage.getGeneralFileDir(), "video_cache"));
    }

    private boolean deleteUserScopedNetworkHistoryDatabase() {
        return deleteLegacyUserScopedDatabase(NETWORK_HISTORY_DATABASE_NAME);
    }

    private boolean deleteUserScopedAssetsDatabase() {
        return deleteLegacyUserScopedDatabase(ASSET_MANAGEMENT_DATABASE_NAME);
    }

    /**
     * A version of deleteDatabase that looks at both the user private and user shared directories.
     * 
     * @param databaseName
     *            The database name to delete.
     * @return True if the database is deleted successfully from both directories, or false otherwise.
     */
    private boolean deleteLegacyUserScopedDatabase(final String databaseName) {
        // Both locations use the same layout, a "databases" subdirectory holding the database
        // file, e.g. <dir>/databases/assets.
        final File userPrivateDBFile = new File(new File(mPlatformStorage.getGeneralFileDir(), DATABASE_DIRECTORY), databaseName);
        final File userSharedDBFile =  new File(new File(mPlatformStorage.getSharedFileDir(), DATABASE_DIRECTORY), databaseName);

        final boolean privateDeleted = deleteDatabase(userPrivateDBFile);
        final boolean sharedDeleted = deleteDatabase(userSharedDBFile);
        return privateDeleted && sharedDeleted;
    }

    /**
     * Deletes the given database file along with its journal, shm, wal and master journal files.
     * 
     * @param file
     *            The database file which will used to determine name and location.
     * @return True if anything was deleted, or false otherwise.
     */
    private static boolean deleteDatabase(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        boolean deleted = false;
        // |= is used rather than || so every delete still runs after the first success. The result
        // is true if any one of these files existed and was removed.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        final File dir = file.getParentFile();
        if (dir != null) {
            // Master journals are matched by prefix, so "assets-mj" matches "assets-mj01" and any
            // other suffix.
            final String prefix = file.getName() + "-mj";
            final FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(final File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            };
            final File[] possibleFiles = dir.listFiles(filter);
            // listFiles returns null if the directory is missing or unreadable. In that case only
            // the four direct deletes above count.
            if (possibleFiles == null) {
                return deleted;
            }
            for (final File masterJournal : possibleFiles) {
                deleted |= DiskUtils.deleteFile(masterJournal);
            }
        }
        return deleted;
    }
}
