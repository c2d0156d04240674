package com.amazon.avod.acos;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Moves files from their old locations to their new storage locations.
 *
 */
class MovedFiles {
    /**
     * Passed as doesNewFileRequireSharedPermissions, so the moved DRM files are re-shared after
     * the move.
     */
    private static final boolean IS_SHARED = true;
    private static final String DATABASE_DIRECTORY = "databases";
    private static final String DRM_DATABASE_NAME = "drm";
    private static final String SENTINEL_FILE_NAME = "LicenseStoreValid";

    /**
     * Legacy gen5 databases that are moved out of the context database directory.
     */
    private static final ImmutableList<String> LEGACY_GEN5_DATABASES = ImmutableList.of(
            "avod",
            "dbcachedcontent",
            "dbdownloadinfo",
            "dbplaybackhistory",
            "drm",
            "event",
            "wifiaccesspoints");

    private final PlatformStorage mPlatformStorage;
    private final FileSharer mFileSharer;
    private final Context mContext;

    MovedFiles(@Nonnull final PlatformStorage platformStorage, @Nonnull final FileSharer fileSharer, @Nonnull final Context context) {
        mPlatformStorage = Preconditions.checkNotNull(platformStorage, "platformStorage");
        mFileSharer = Preconditions.checkNotNull(fileSharer, "fileSharer");
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Each move runs regardless of the others' outcome. Their results are discarded.
     */
    public void moveFiles() {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "MovedFiles:moveFiles");

        moveLegacyGen5DatabaseFiles();
        moveDrmDatabaseSentinelFromUserToGlobalScope();
        moveDrmDatabaseFromUserToGlobalScope();

        Profiler.endTrace(key);
    }

    /**
     * Moves the legacy databases from the context database directory to the general file directory.
     * @return If the move was successful.
     */
    private boolean moveLegacyGen5DatabaseFiles() {
        // The name passed here is a placeholder used only to obtain the parent, which is the
        // context database directory. No file is created with that name.
        final File oldDatabaseDirectory = mContext.getDatabasePath("ignored").getParentFile().getAbsoluteFile();
        final File newDatabaseDirectory = new File(mPlatformStorage.getGeneralFileDir().getAbsolutePath() + File.separator + DATABASE_DIRECTORY);

        boolean allSucceeded = true;

        for (final String database : LEGACY_GEN5_DATABASES) {
            // &= keeps going after a failure, so every database gets a move attempt.
            allSucceeded &= moveFile(oldDatabaseDirectory, newDatabaseDirectory, database, false);
        }

        return allSucceeded;
    }

    /**
     * Moves the DRM database from shared storage to global storage.
     * @return if the move was successful.
     */
    private boolean moveDrmDatabaseFromUserToGlobalScope() {
        final File oldDatabaseDirectory = new File(mPlatformStorage.getSharedFileDir().getAbsolutePath() + File.separator + DATABASE_DIRECTORY);
        final File newDatabaseDirectory = new File(mPlatformStorage.getGlobalFileDir().getAbsolutePath() + File.separator + DATABASE_DIRECTORY);

        return moveFile(oldDatabaseDirectory, newDatabaseDirectory, DRM_DATABASE_NAME, IS_SHARED);
    }

    /**
     * Moves the DRM database sentinal from shared storage to global storage.
     * @return if the move was successful.
     */
    private boolean moveDrmDatabaseSentinelFromUserToGlobalScope() {
        // The sentinel sits directly in these directories, not under "databases".
        final File oldDatabaseSentinalDirectory = new File(mPlatformStorage.getSharedFileDir().getAbsolutePath());
        final File newDatabaseSentinalDirectory = new File(mPlatformStorage.getGlobalFileDir().getAbsolutePath());

        return moveFile(oldDatabaseSentinalDirectory, newDatabaseSentinalDirectory, SENTINEL_FILE_NAME, IS_SHARED);
    }

    /**
     * A general purpose move file method.
     * 
     * @param oldDirectory
     *            The source directory
     * @param newDirectory
     *            The destination directory
     * @param fileName
     *            The filename
     * @param doesNewFileRequireSharedPermissions
     *            Whether the file after the move should be shared via shareFile.
     * @return False if the destination directory could not be created or the move failed; true otherwise, including when
     *         the old file does not exist or the new file already exists.
     */
    private boolean moveFile(final File oldDirectory, final File newDirectory, final String fileName, final boolean doesNewFileRequireSharedPermissions) {
        boolean moved = false;

        final File oldFile = new File(oldDirectory, fileName);

        // If the destination directory neither exists nor can be created, false is returned and
        // nothing is moved.
        if (newDirectory.exists() || newDirectory.mkdirs()) {
            if (oldFile.exists()) {
                final File newFile = new File(newDirectory, fileName);
                // An existing destination wins. The source stays in place and the call reports
                // success, so repeated runs never overwrite.
                if (newFile.exists()) {
                    DLog.warnf("File %s already exists at new location (%s) and will not be re-copied.", fileName, newFile);
                    return true;
                }

                DLog.logf("Moving file %s from (%s to %s)", fileName, oldFile, newFile);

                try {
                    Files.move(oldFile, newFile);
                    if (doesNewFileRequireSharedPermissions) {
                        // This runs only after a successful move. A failed share is only logged by
                        // FileSharer and does not fail the move.
                        mFileSharer.shareFile(newFile.getAbsolutePath(), FilePermissions.READ_WRITE);
                    }
                } catch (final IOException e) {
                    DLog.exception(e);
                    return moved;
                }
            }

            // Also reached when the old file is absent, so having nothing to move counts as
            // success.
            moved = true;
        }

        return moved;
    }
}
