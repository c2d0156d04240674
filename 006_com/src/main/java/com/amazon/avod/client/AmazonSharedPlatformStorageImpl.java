/*
 * Lays out a package folder inside the platform's secured storage, holding one subfolder per
 * Android user (named by its user id) plus a shared "global" subfolder. Folders are cleared in two
 * steps: each is renamed into a per-owner delete folder and recreated empty, and the renamed copy
 * is then removed on one background thread. The constructor does all setup in a fixed order:
 * package folder, user and global folders, delete-folder paths, executor, migration of the legacy
 * delete folder, then a sweep of folders whose user is no longer registered. A profile-removed
 * listener repeats that sweep and resets the shared databases.
 */
package com.amazon.avod.client;

import android.content.Context;

import com.amazon.android.os.AmazonEnvironment;
import com.amazon.android.os.SharedAssetStorage;
import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.ProfileRemovedListener;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Provide a platform specific instance of shared storage, backed by the secured storage directory
 * of the platform.
 */
public class AmazonSharedPlatformStorageImpl implements PlatformStorage {
    private static final String GLOBAL_FILE_DIR = "global";
    private static final String DELETE_DIR_NAME = "delete";
    private static final String DELETE_THREAD_NAME = "AIV.ClearSharedStorage.PerformDelete";
    /**
     * Limits retries of the rename in clearSharedStorageFolder: one first attempt plus four
     * renamed retries, so a folder is left in place after five failed renames.
     */
    private static final int MAX_TRIES = 4;
    private final Context mContext;

    /**
     * Set once during construction and not reassigned afterwards; they are not final only because
     * helper methods assign them.
     */
    private File mSecuredStorageDir;
    private File mPackageSharedFileDir;
    private File mPlatformFileDir;
    private File mGlobalFileDir;
    private File mDeleteFileDir;
    private File mOldDeleteFileDir;
    private File mGlobalDeleteFileDir;
    
    private final boolean mIsSetGidFixAvailableForPlatform;
    private final ExecutorService mDeleteService;
    private final String mCurrentUserFolderName;
    private final boolean mIsChild;
    private final HouseholdSharing mHouseholdSharing;
    private final AccountManager mAccountManager;
    
    /**
     * Constructor - will create a new instance of the shared storage
     *
     * @param context app context
     */
    public AmazonSharedPlatformStorageImpl(final Context context) {
        // Uses the platform setgid fix as unavailable, so the package folder is created without
        // the group-id flag.
        this(context, false);
    }
    
    /**
     * Constructor - will create a new instance of the shared storage
     *
     * @param context app context
     * @param isSetGidFixAvailableForPlatform true if setting group ID is available in SecuredStorage
     */
    public AmazonSharedPlatformStorageImpl(@Nonnull final Context context,
            final boolean isSetGidFixAvailableForPlatform) {
        // Pulls in the process-wide HouseholdSharing and Identity singletons; the package-private
        // constructor lets tests pass their own.
        this(context, HouseholdSharing.getInstance(), Identity.getInstance(), isSetGidFixAvailableForPlatform);
    }

    @VisibleForTesting
    AmazonSharedPlatformStorageImpl(@Nonnull final Context context,
            @Nonnull final HouseholdSharing householdSharing,
            @Nonnull final Identity identity,
            final boolean isSetGidFixAvailableForPlatform) {

        mHouseholdSharing = Preconditions.checkNotNull(householdSharing, "householdSharing must be non null");
        mAccountManager = Preconditions.checkNotNull(identity.getAccountManager(), "accountManager must be non null");
        mContext = Preconditions.checkNotNull(context, "context must be non null");

        mIsSetGidFixAvailableForPlatform = isSetGidFixAvailableForPlatform;

        final HouseholdSharing.UserInformation currentUserInformation = householdSharing.getCurrentUserInformation();
        // User folders are named by the decimal Android user id, for example user 10 gets folder
        // "10"; getRegisteredUserIds builds names the same way so the filter can compare them.
        mCurrentUserFolderName = String.valueOf(currentUserInformation.getAndroidUserId());
        mIsChild = currentUserInformation.isChild();

        initializePackageSharedFileDir();
        mPlatformFileDir = folderInSharedPackageFolder(mCurrentUserFolderName);
        mGlobalFileDir = folderInSharedPackageFolder(GLOBAL_FILE_DIR);

        // Must run before the sweep at the end of the constructor, which can reach
        // clearSharedStorageForCurrentUser and read mDeleteFileDir.
        initializeDeleteDir();
        // Also has to exist before the sweep, since scheduleDeletion submits to it.
        mDeleteService = NamedExecutors.newSingleThreadExecutor(DELETE_THREAD_NAME, Profiler.TRACE_LV_3);

        moveOldDeleteDir();
        deleteDereferencedSharedStorageFolders();
        registerForProfileRemoved(identity);
    }

    private File getSecuredStorageDir() {
        return AmazonEnvironment.getSecuredStorageDirectory();
    }

    private void initializePackageSharedFileDir() {
        // The package folder in secured storage is shared with read, write and execute permissions
        // when it is first created.
        mSecuredStorageDir = getSecuredStorageDir();
        mPackageSharedFileDir = new File(mSecuredStorageDir, mContext.getPackageName());
        // Permissions and the setgid flag are applied only when the folder is created here; an
        // existing folder is left as it is.
        if (!mPackageSharedFileDir.exists()) {
            if (!mPackageSharedFileDir.mkdirs()) {
                DLog.errorf("Could not create all subdirectories for %s", mPackageSharedFileDir);
                // A failure aborts construction, as no storage paths can be provided without this
                // folder.
                throw new RuntimeException("Unable to create package shared folder");
            }
            
            final String path = mPackageSharedFileDir.getAbsolutePath();
            final FilePermissions defaultSharedPermissions = FilePermissions.READ_WRITE_EXECUTE;
            SharedAssetStorage.shareFileOrDirectory(path, 
                                                    defaultSharedPermissions.getRead(), 
                                                    defaultSharedPermissions.getWrite(), 
                                                    defaultSharedPermissions.getExecute());
            // Setting the GID flag makes files and directories created in this directory
            // inherit its group ID instead of getting a new one
            if (mIsSetGidFixAvailableForPlatform) {
                SharedAssetStorage.setGidForDirectory(path, true);       
            }
        }
    }

    private File folderInSharedPackageFolder(final String folderName) {
        File folder = new File(mPackageSharedFileDir, folderName);
        // An existing folder is reused as it is; only a failed creation throws.
        if (!folder.exists() && !folder.mkdirs()) {
            DLog.errorf("Could not create folder %s in shared storage", folderName);
            throw new RuntimeException("Failed to create user folder in secured storage");
        }
        return folder;
    }

    private void initializeDeleteDir() {
        // For user 10 this yields "delete.10", the legacy path is plain "delete", and the global
        // one is "delete.global", all siblings of the user folders.
        mDeleteFileDir = new File(mPackageSharedFileDir, String.format("%s.%s", DELETE_DIR_NAME, mCurrentUserFolderName));
        mOldDeleteFileDir = new File(mPackageSharedFileDir, DELETE_DIR_NAME);
        mGlobalDeleteFileDir = new File(mPackageSharedFileDir, String.format("%s.%s", DELETE_DIR_NAME, GLOBAL_FILE_DIR));
    }

    private ImmutableSet<String> getRegisteredUserIds(final AccountManager accountManager, final HouseholdSharing householdSharing) {
        final ImmutableSet<String> registeredAccountIds = accountManager.getAllRegisteredAccountsFromCache();

        final ImmutableSet.Builder<String> registeredProfilesIdsBuilder =  ImmutableSet.builder();
        for (final String registeredAccountId : registeredAccountIds) {
            // Accounts are mapped to Android user ids and stringified so they match folder names
            // directly.
            registeredProfilesIdsBuilder.add(String.valueOf(householdSharing.getAndroidIdForDirectedId(registeredAccountId)));
        }
        return registeredProfilesIdsBuilder.build();
    }

    private void deleteUnregisteredUsersFolder(final ImmutableSet<String> registeredUsers) {
        // Guards the list() call below, which would return null for a path that is not a
        // directory.
        Preconditions.checkArgument(mPackageSharedFileDir.isDirectory());

        final String[] sharedDirectoriesForRemovedUsers = mPackageSharedFileDir.list(new UserSharedDirectoriesForDeleteProfilesFilter(registeredUsers, mCurrentUserFolderName));
        for (final String directory : sharedDirectoriesForRemovedUsers) {
            final File folder = new File(mPackageSharedFileDir, directory);
            scheduleDeletion(folder);
        }
    }
    
    @Override
    public File getGeneralFileDir() {
        // App-private storage from the Context, not part of secured storage.
        return mContext.getFilesDir();
    }
    
    @Override
    public File getSharedFileDir() {
        return mPlatformFileDir;
    }
    
    @Override
    public File getSharedStorageRootDir() {
        // The secured storage root itself, one level above the package folder.
        return mSecuredStorageDir;
    }

    @Override
    public File getGlobalFileDir() {
        return mGlobalFileDir;
    }

    @Override
    public void clearSharedStorageForCurrentUser() {
        // Child users return without clearing anything.
        if (!mIsChild) {
            clearSharedStorageFolder(mPlatformFileDir, mDeleteFileDir);
            // The delete folder can be missing if clearSharedStorageFolder failed to create it, so
            // nothing is scheduled in that case.
            if (mDeleteFileDir.exists()) {
                scheduleDeletion(mDeleteFileDir);
            }
        }
    }

    @Override
    public boolean isSharedStoragePresent() {
        // This implementation always reports shared storage as present.
        return true;
    }
    
    private void registerForProfileRemoved(final Identity identity) {
        ProfileRemovedListener profileRemovedListener = new ProfileRemovedListener() {
            @Override
            public void onProfileRemoved(int userId) {
                clearSharedStorageForUnregisteredUsers();
            }
        };
        identity.getProfileChangeBroadcaster().addListener(profileRemovedListener);
    }

    private void clearGlobalStorage() {
        clearSharedStorageFolder(mGlobalFileDir, mGlobalDeleteFileDir);
        if (mGlobalDeleteFileDir.exists()) {
            scheduleDeletion(mGlobalDeleteFileDir);
        }
    }

    private void clearSharedStorageFolder(final File originalFolder, final File deleteFileDir) {
        // Uses mkdir rather than mkdirs because the parent package folder already exists.
        if (deleteFileDir.exists() || deleteFileDir.mkdir()) {

            // The subfolder is named by the current time in milliseconds, so repeated clears land
            // in distinct folders inside the same delete folder.
            File deleteSubDir = new File(deleteFileDir, String.valueOf(System.currentTimeMillis()));
            int numTries = 0;
            while (!originalFolder.renameTo(deleteSubDir)) {
                numTries++;
                if (numTries > MAX_TRIES) {
                    DLog.errorf("Could not create delete subdirectory %s", deleteSubDir.getAbsolutePath());
                    return;
                }
                // A retry appends the attempt count, for example "1700000000000.2", so it does not
                // collide with an existing name.
                final String fileName = String.valueOf(System.currentTimeMillis()) + "." + numTries;
                deleteSubDir = new File(deleteFileDir, fileName);
            }

            // Recreates the now-moved folder empty so callers of getSharedFileDir or
            // getGlobalFileDir still get an existing path; failure is only logged.
            if (!originalFolder.mkdirs()) {
                DLog.errorf("Could not create directories for %s", originalFolder.getAbsolutePath());
            }
        } else {
            DLog.errorf("Cannot create temporary directory for deletion: %s", deleteFileDir.getAbsolutePath());
        }
    }
    
    private void moveOldDeleteDir() {
        if (mOldDeleteFileDir.exists()) {
            // Moves the legacy shared "delete" folder under this user's delete folder so its
            // contents get removed with the next clear; if the rename fails the old folder stays.
            if (!mOldDeleteFileDir.renameTo(mDeleteFileDir)) {
                DLog.errorf("Could not move %s to %s to clean up old delete directory", mOldDeleteFileDir, mDeleteFileDir);
            }
        }
    }
    
    private void scheduleDeletion(final File file) {
        // A single-thread executor runs deletions one at a time in submission order, off the
        // calling thread.
        mDeleteService.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("Deleting folder %s", file);
                final TraceKey delete = Profiler.beginTrace(Profiler.TraceLevel.INFO, "AmazonSharedPlatformStorageImpl:Delete:%s", file);
                // Deletion happens only after the folder has been renamed away, so the live path
                // is never partly deleted.
                DiskUtils.deleteFile(file);
                Profiler.endTrace(delete);
            }
        });
    }

    @Override
    public void clearSharedStorageForUnregisteredUsers() {
        deleteDereferencedSharedStorageFolders();
        // Runs after folders are scheduled for deletion, while the deletes themselves may still be
        // pending on the background thread.
        DBOpenHelperSupplier.resetAllSharedDatabases();
    }

    private void deleteDereferencedSharedStorageFolders() {
        final ImmutableSet<String> registeredAppUsers = getRegisteredUserIds(mAccountManager, mHouseholdSharing);
        // With no registered accounts, global and current-user data are cleared as well; the
        // filter then passes every user folder except the current one and global.
        if (registeredAppUsers.isEmpty()) {
            clearGlobalStorage();
            clearSharedStorageForCurrentUser();
        }
        deleteUnregisteredUsersFolder(registeredAppUsers);
    }

    private static class UserSharedDirectoriesForDeleteProfilesFilter implements FilenameFilter {
        private final ImmutableSet<String> mRegisteredUsers;
        private final String mCurrentUserFolder;

        private UserSharedDirectoriesForDeleteProfilesFilter(final ImmutableSet<String> registeredUsers, final String currentUserFolder) {
            mRegisteredUsers = registeredUsers;
            mCurrentUserFolder = currentUserFolder;
        }

        @Override
        public boolean accept(final File dir, final String filename) {
            // Accepts a name only when it is not "global", not a registered user id and not the
            // current user's folder.
            return !GLOBAL_FILE_DIR.equals(filename)
                    && !mRegisteredUsers.contains(filename)
                    && !mCurrentUserFolder.equals(filename);
        }
    }
}
