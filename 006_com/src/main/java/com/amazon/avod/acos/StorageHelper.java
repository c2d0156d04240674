package com.amazon.avod.acos;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Class for managing secondary user storage on Amazon Smart Devices.</p>
 * 
 * <p>It provides the file handles for general, shared and global storage. For files that must be shared with all users on the
 * account, remember to call {@link FileSharer} share methods.</p>
 * 
 * <p> This class is initialized during application initialization. It has the following initialization ordering: 
 * <li>
 * ClearUserData is checked.
 * </li>
 * 
 * <li>
 * If user data was cleared, shared storage will be erased for the current user.
 * </li>
 * 
 * <li>
 * {@link FileSharer} is initialized.
 * </li>
 * 
 * <li>
 * Moved files are moved to their new locations.
 * </li>
 * 
 * <li>
 * Deprecated files are removed asynchronously.
 * </li>
 * </p>
 */
public class StorageHelper {
    /**
     * Kept in getFilesDir, which clear data empties. Its absence therefore means either a first
     * start or cleared app data.
     */
    private static final String SENTINEL_FILE = "clearDataSentinel";
    /**
     * Released once initialization finishes. Getters block on it until then.
     */
    private final CountDownLatch mInitializationLatch = new CountDownLatch(1);
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Written before the latch is released. countDown and await make the value visible to readers.
     */
    private boolean mWasClearDataInvoked;
    private Context mContext;
    
    private FileSharer mFileSharer;
    private PlatformStorage mPlatformStorage;

    private static class Holder {
        private static StorageHelper INSTANCE = new StorageHelper();
    }

    /**
     * @return The instance for this class.
     */
    public static StorageHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This method initializes the class. After this call data can written using files returned by this class.
     * 
     * @param context
     *            A context used to determine user.
     * @param platformStorage
     *            A class responsible for determining if sharing is possible and the paths used to read/write.
     */
    public void initialize(final Context context, final PlatformStorage platformStorage) {
        // This is a fast path. The check is repeated under the lock so that a second caller
        // waiting there also throws.
        if (mIsInitialized.get()) {
            throw new IllegalStateException("StorageHelper should be initialized exactly once");
        }

        // Double-checked so that only one caller can initialize.
        synchronized (mIsInitialized) {
            if (mIsInitialized.get()) {
                throw new IllegalStateException("StorageHelper should be initialized exactly once");
            }

            mContext = context;
            mPlatformStorage = platformStorage;

            mWasClearDataInvoked = wasClearDataInvoked();
    
            // If clear data has been applied to the app, clear shared storage. This must occur prior to the initialization of FileSharer.
            if (mWasClearDataInvoked) {
                // This must happen before FileSharer initializes and files are moved, so both see
                // the already-cleared shared storage.
                platformStorage.clearSharedStorageForCurrentUser();
            }
    
            mFileSharer = FileSharer.getInstance();
            mFileSharer.initialize(mPlatformStorage, mWasClearDataInvoked);
    
            final MovedFiles movedFiles = new MovedFiles(mPlatformStorage, mFileSharer, mContext);
            movedFiles.moveFiles();
    
            // The latch is released before the flag is set. A reader that still sees false passes
            // await immediately.
            mInitializationLatch.countDown();
            mIsInitialized.set(true);
        }

        // Deprecated files are removed asynchronously.
        final ExecutorService executor = NamedExecutors.newSingleThreadExecutor("StorageHelper-DeprecatedFiles", Profiler.TRACE_LV_2);
        final DeprecatedFiles deprecatedFiles = new DeprecatedFiles(mPlatformStorage);

        executor.execute(new Runnable() {

            @Override
            public void run() {
                deprecatedFiles.removeFromDisk();
            }

        });

        executor.shutdown();
    }

    /**
     * Method which will return a file handle for the "user private storage" space. This storage space should be used for anything that should *NOT* be shared
     * between all users on the account.
     * 
     * @return the general file directory
     */
    public File getGeneralFileDir() {
        waitForInitialization();
        return mPlatformStorage.getGeneralFileDir();
    }

    /**
     * Method which will return a file handle for the "user shared storage" space. This storage space should be used for anything that *SHOULD* be shared between
     * all users on the account.
     * 
     * @return the shared file directory
     */
    public File getSharedFileDir() {
        waitForInitialization();
        return mPlatformStorage.getSharedFileDir();
    }


    /**
     * Method which will return a file handle for the "global storage" space.
     *
     * @return the global file directory
     */
    public File getGlobalSharedDir() {
        waitForInitialization();
        return mPlatformStorage.getGlobalFileDir();
    }

    /** Runs the given runnable if clear data was detected during initialization. */
    public void runIfClearedDataOnAppStartup(final Runnable runnable) {
        waitForInitialization();
        if (mWasClearDataInvoked) {
            runnable.run();
        }
    }

    /**
     * Removes shared storage for any unregistered users. Registered users are unaffected.
     */
    public void clearSharedStorageForUnregisteredUsers() {
        waitForInitialization();
        mPlatformStorage.clearSharedStorageForUnregisteredUsers();
    }

    private void waitForInitialization() {
        try {
            // Once initialized, no waiting happens. Before that, the UI-thread check runs before
            // blocking on the latch.
            if (!mIsInitialized.get()) {
                ThreadUtils.throwIfCalledFromUI();
                mInitializationLatch.await();
            }
        } catch (final InterruptedException e) {
            // The interrupt status is not restored. The interruption surfaces only as this
            // exception.
            throw new IllegalStateException("Thread cancelled while waiting on StorageHelper initialization");
        }
    }

    /**
     *  @return whether the clear data flow was applied, by checking if a sentinel file exists in the user private directory and creating it
     *  if not. If a new file is written here, clear data was invoked.
     */
    private boolean wasClearDataInvoked() {
        // True only when the sentinel was missing and this call created it. If creation fails, the
        // result is false, so shared storage is not cleared.
        boolean clearedData = false;

        final File userFileDirectory = mContext.getFilesDir();
        
        final String sentinalAbsolutePath = userFileDirectory.getAbsolutePath() + File.separator + SENTINEL_FILE;
        final File clearDataSentinel = new File(sentinalAbsolutePath);

        if (!clearDataSentinel.exists()) {
            try {
                if (!clearDataSentinel.createNewFile()) { 
                    throw new IOException("Could not create file");
                } else {
                    clearedData = true;
                }
            } catch (final IOException e) {
                DLog.errorf("Could not create file %s. It is unsafe to clear shared storage without this sentinel.", clearDataSentinel.toString());
            }
        }

        return clearedData;
    }
}
