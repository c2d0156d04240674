package com.amazon.avod.acos;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * getSharedFileDir and getGlobalFileDir are called by MovedFiles and DeprecatedFiles even without
 * shared storage, so they must return a usable directory on every platform.
 */
public interface PlatformStorage {

    /**
     * @return true is this platform supports shared file storage across users, false otherwise
     */
    boolean isSharedStoragePresent();

    /**
     * @return the root of the directory that is shared
     */
    @Nullable
    File getSharedStorageRootDir();

    /**
     * @return the directory used to store shared files
     */
    @Nonnull
    File getSharedFileDir();

    /**
     * @return the directory used to store global files
     */
    @Nonnull
    File getGlobalFileDir();

    /**
     * @return the directory used to store application private files
     */
    File getGeneralFileDir();

    /**
     * Clears the shared storage for the current user.
     */
    void clearSharedStorageForCurrentUser();

    /**
     * Clears the shared storage for any unregistered users. Registered are unaffected.
     */
    void clearSharedStorageForUnregisteredUsers();
}
