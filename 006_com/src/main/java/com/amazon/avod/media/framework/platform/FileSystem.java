package com.amazon.avod.media.framework.platform;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * The directories the media framework stores its files in, and the disk space left for them.
 */
public interface FileSystem {
    /**
     * @return The app's private directory for general files, such as the streaming cache.
     */
    @Nonnull
    File getFilesDir();

    /**
     * @return The directory downloads are stored in.
     */
    @Nonnull
    File getSharedFileDir();

    /**
     * @return The directory shared by every user of the device, used by the content cache.
     */
    @Nonnull
    File getGlobalSharedFileDir();

    /**
     * @return The directory DRM licenses are stored in.
     */
    @Nonnull
    File getLicenseStoreRootDir();

    /**
     * @return The free space, in bytes, on the volume holding {@link #getFilesDir()}.
     */
    long getRemainingDiskSpaceInBytes();
}
