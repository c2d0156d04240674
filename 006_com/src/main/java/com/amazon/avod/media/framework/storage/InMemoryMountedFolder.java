/*
 * Mounts and unmounts one in-memory folder through StorageManager methods looked up by reflection
 * once, when the class loads. mount creates the folder if needed, invokes the mount method, and
 * records the path and a mounted flag. unmount invokes the unmount method on that recorded path
 * and clears the flag. Both are serialized on one private monitor. Each does nothing when the
 * storage manager or its method is unavailable.
 */
package com.amazon.avod.media.framework.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages the lifecycle of an in-memory (tmpfs) mounted folder. This functionality relies on
 * hidden StorageManager methods looked up through reflection.
 */
@ThreadSafe
public class InMemoryMountedFolder {
    // Hidden, undocumented StorageManager APIs; null when not available on the device
    private static final Method MOUNT_TMPFS_METHOD = getMountTmpfsMethod();
    /**
     * Null when getMethod finds no such public method, which turns unmount into a no-op.
     */
    private static final Method UNMOUNT_TMPFS_METHOD = getUnmountTmpfsMethod();
    /**
     * Null when the Context has no storage service, which turns both mount and unmount into
     * no-ops.
     */
    private final StorageManager mStorageManager;
    private final Object mSyncObject = new Object();
    /**
     * Set by mount and read by unmount; guarded, like the flag below, by mSyncObject.
     */
    private String mPath;
    private boolean mPathIsMounted = false;

    public InMemoryMountedFolder(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        // Obtain a reference to the storage manager

        DLog.log("Retrieving the storage manager from storage service");
        mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager == null) {
            DLog.warn("Failed to retrieve an instance of the storage manager. Tmpfs optimization is not supported or disabled");
        } else {
            DLog.log("Successfully retrieved an instance of the storage manager");
        }
    }

    public void mount(@Nonnull final String path, final int sizeMb) {
        synchronized (mSyncObject) {
            // A second mount while mounted is ignored, even for a different path, until unmount
            // clears the flag.
            if (mStorageManager != null && MOUNT_TMPFS_METHOD != null && !mPathIsMounted) {
                mPath = Preconditions.checkNotNull(path, "path");
                // These checks run only once the guard passes, so a null path or a size of zero
                // throws only when mounting can actually happen.
                Preconditions.checkArgument(sizeMb > 0, "size_mb");
                try {
                    // A folder that cannot be created throws FileNotFoundException here, and the
                    // catch below logs it like an invocation failure.
                    ensurePathExists(path);

                    // We should mount the tmpfs folder here
                    MOUNT_TMPFS_METHOD.invoke(mStorageManager, path, sizeMb);
                } catch (final Exception e) {
                    DLog.exception(e);
                }
                // Set once the try block ends either way, so unmount will later act on this path.
                mPathIsMounted = true;
            }
        }
    }

    public void unmount() {
        synchronized (mSyncObject) {
            if (mStorageManager != null && UNMOUNT_TMPFS_METHOD != null && mPathIsMounted) {
                // mount stores the path before it can set the flag, so this check holds whenever
                // the flag is true.
                Preconditions.checkState(mPath != null, "path");
                try {
                    // We should unmount the tmpfs folder here
                    UNMOUNT_TMPFS_METHOD.invoke(mStorageManager, mPath);
                } catch (final Exception e) {
                    DLog.exception(e);
                }
                mPathIsMounted = false;
            }
        }

    }

    private static void ensurePathExists(@Nonnull final String path) throws FileNotFoundException {
        File dirPath = new File(path);
        if (!dirPath.exists()) {
            // mkdirs returns false when any level cannot be created; existence is tested first
            // because mkdirs also returns false for a folder already there.
            boolean directoryCreated = dirPath.mkdirs();
            if (!directoryCreated) {
                final String errorMessage = String.format("Could not create all subdirectories for %s", path);
                DLog.error(errorMessage);
                throw new FileNotFoundException(errorMessage);
            }
        }
    }

    private static Method getMountTmpfsMethod() {
        Method mountTmpfsMethod = null;
        try {
            mountTmpfsMethod = StorageManager.class.getMethod("mountTmpfs", String.class, int.class);
        } catch (final Exception e) {
            // No Action
        }
        if (mountTmpfsMethod != null) {
            DLog.log("Function mountTmpfs available for InMemoryMappedFolder");
        } else {
            DLog.log("Function mountTmpfs not available for InMemoryMappedFolder");
        }
        return mountTmpfsMethod;
    }

    private static Method getUnmountTmpfsMethod() {
        Method unmountTmpfsMethod = null;
        try {
            unmountTmpfsMethod = StorageManager.class.getMethod("unMountTmpfs", String.class);
        } catch (final Exception e) {
            // No Action
        }
        if (unmountTmpfsMethod != null) {
            DLog.log("Function unMountTmpfs available for InMemoryMappedFolder");
        } else {
            DLog.log("Function unMountTmpfs not available for InMemoryMappedFolder");
        }
        return unmountTmpfsMethod;

    }
}
