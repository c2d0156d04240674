/*
 * Maps platform storage requests onto the app's private files directory. General and shared files
 * both resolve to that directory, and global files resolve to a "global" subdirectory of it. Every
 * shared-storage call either reports that storage is absent or does nothing.
 */
package com.amazon.avod.core;

import android.content.Context;

import com.amazon.avod.acos.PlatformStorage;

import java.io.File;

public class GenericPlatformStorage implements PlatformStorage {
    private static final String GLOBAL_DIR = "global";
    private final Context mContext;
    private final File mGlobalFileDir;

    public GenericPlatformStorage(final Context context) {
        mContext = context;
        // The global path is built once here from the files directory. Nothing in this class
        // creates that directory on disk.
        mGlobalFileDir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + GLOBAL_DIR);
    }

    @Override
    public File getGeneralFileDir() {
        return mContext.getFilesDir();
    }

    @Override
    public File getSharedFileDir() {
        return mContext.getFilesDir();
    }

    @Override
    public File getGlobalFileDir() {
        return mGlobalFileDir;
    }

    //shared storage not supported
    @Override
    public File getSharedStorageRootDir() {
        return null;
    }

    @Override
    public boolean isSharedStoragePresent() {
        return false;
    }

    @Override
    public void clearSharedStorageForCurrentUser() {
        //do nothing. No shared storage to clear
    }

    @Override
    public void clearSharedStorageForUnregisteredUsers() {
        //do nothing. No shared storage to clear
    }

}
