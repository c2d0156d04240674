/*
 * Provisions the software PlayReady DRM files under the license store root that a FileSystem
 * supplies, and returns the two paths derived from that root. initialize builds a system directory
 * and a license store path below "playready". Only when the sentinel file is missing from the
 * system directory does it create that directory and copy each asset under "PlayReady" into it
 * through copyFile. It then deletes any key file and any license store. Security and I/O failures
 * in that step are rethrown as PlayReadyException, and the returned instance simply holds the two
 * paths for the getters.
 */
package com.amazon.avod.drm.playready;

import android.content.Context;
import android.content.res.AssetManager;

import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;

/**
 * Utility class for provisioning the software PlayReady DRM system.<br>
 * If the sentinel file is not present in the DRM system directory: <br>
 * 1. Create the system directory if required.<br>
 * 2. Copy the PlayReady assets into the system directory.<br>
 * 3. Delete the key file if it exists.<br>
 * 4. Delete the license store if it exists.
 */
public class SoftwarePlayReadyInitialization {

    private static final String DRM_STORE_COMMON_DIRECTORY = "playready";

    private static final String DRM_STORE_NAME = "aivdatastore.hds";

    private static final String DRM_SYSTEM_DIRECTORY = "system";

    private static final String DRM_KEY_FILE_NAME = "keyfile.dat";

    /**
     * When this file exists in the system directory, initialize skips provisioning entirely.
     */
    private static final String DRM_INITIALIZATION_SENTINEL_FILE = "prinit.dat";

    /**
     * Asset folder whose entries are copied flat into the system directory.
     */
    static final String DRM_ASSET_PATH = "PlayReady";

    private String mSystemDirectoryPath;

    private String mLicenseStorePath;

    /**
     * Only stores the paths; all file work happens in initialize.
     */
    private SoftwarePlayReadyInitialization(final String systemDirectoryPath, final String licenseStorePath) {
        this.mSystemDirectoryPath = systemDirectoryPath;
        this.mLicenseStorePath = licenseStorePath;
    }

    /**
     * Provisions the DRM system below the license store root directory.
     *
     * @throws PlayReadyException
     *             Indicates that something went wrong during provisioning.
     *
     * @return The initialization holding the system directory and license store paths.
     */
    public static SoftwarePlayReadyInitialization initialize(@Nonnull final Context context, @Nonnull final FileSystem fileSystem)
            throws PlayReadyException {
        String basePath = fileSystem.getLicenseStoreRootDir().getAbsolutePath();

        // With a root of /r, the system directory is /r/playready/system and the license store is
        // /r/playready/aivdatastore.hds.
        String systemDirectoryPath = getDrmSystemPath(basePath);
        String licenseStorePath = getLicensePath(basePath);
        DLog.logf("DRM sub-system initializing with system path: %s", systemDirectoryPath);
        DLog.logf("Initializing license store: %s", licenseStorePath);

        SoftwarePlayReadyInitialization playReadyInit = new SoftwarePlayReadyInitialization(systemDirectoryPath,
                licenseStorePath);
        File sentinelFile = new File(systemDirectoryPath, DRM_INITIALIZATION_SENTINEL_FILE);
        // When the sentinel exists, no file is touched and the computed paths are returned as they
        // are.
        if (!sentinelFile.exists()) {
            try {
                final File sysDir = sentinelFile.getParentFile();
                if (!sysDir.exists()) {
                    sysDir.mkdirs();
                }
                sysDir.mkdirs();

                final AssetManager assetManager = context.getAssets();

                // list returns the names directly under the asset folder. Each one is written
                // under the same name in the system directory, and FileOutputStream replaces any
                // existing file.
                for (String fileName : assetManager.list(DRM_ASSET_PATH)) {
                    copyFile(systemDirectoryPath, fileName, assetManager);
                }

                // Removing the key file and the license store after the copy leaves the DRM system
                // with only the freshly copied assets and no earlier keys or licenses.
                final File keyFile = new File(systemDirectoryPath, DRM_KEY_FILE_NAME);
                if (keyFile.exists()) {
                    keyFile.delete();
                }

                final File licenseFile = new File(licenseStorePath);
                if (licenseFile.exists()) {
                    licenseFile.delete();
                }

            } catch (final SecurityException e) {
                // Both failure types are handled the same way: only the message is kept, it is
                // logged and rethrown. Any files already copied or deleted stay as they are.
                final PlayReadyException drmException = new PlayReadyException(e.getMessage(),
                        PlayReadyError.SOFTWARE_PLAYREADY_INITIALIZATION);
                DLog.exception(drmException, "Failed to provision PlayReady DRM system.");
                throw drmException;
            } catch (final IOException e) {
                final PlayReadyException drmException = new PlayReadyException(e.getMessage(),
                        PlayReadyError.SOFTWARE_PLAYREADY_INITIALIZATION);
                DLog.exception(drmException, "Failed to provision PlayReady DRM system.");
                throw drmException;
            }
        }

        return playReadyInit;
    }

    private static void copyFile(final String systemDirectoryPath, final String fileName,
                                 final AssetManager assetManager) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final StringBuilder builder = new StringBuilder(systemDirectoryPath);
            builder.append(File.separator);
            builder.append(fileName);
            outputStream = new FileOutputStream(builder.toString());
            // One builder serves both paths: first the destination
            // <systemDirectoryPath>/<fileName>, then, after clearing, the asset path
            // PlayReady/<fileName>.
            builder.setLength(0);
            builder.append(DRM_ASSET_PATH);
            builder.append(File.separator);
            builder.append(fileName);
            inputStream = assetManager.open(builder.toString());
            ByteStreams.copy(inputStream, outputStream);
            DLog.devf("Provisioning the DRM sub-system. Copied file %s", fileName);
        } finally {
            // The input is closed quietly. The output is flushed and then closed with IOException
            // swallowed. The inner finally makes the close run even if flush throws, and that
            // flush exception then propagates to initialize.
            Closeables.closeQuietly(inputStream);
            if (null != outputStream) {
                try {
                    outputStream.flush();
                } finally {
                    Closeables.close(outputStream, true);
                }
            }
        }
    }

    /**
     * The DRM system directory path.
     *
     * @return Returns the path of the drm system directory.
     */
    public String getSystemDirectoryPath() {
        return this.mSystemDirectoryPath;
    }

    /**
     * The DRM license store path.
     *
     * @return Returns the path of the drm license store.
     */
    public String getLicenseStorePath() {
        return this.mLicenseStorePath;
    }

    private static String getLicensePath(String basePath) {
        final StringBuilder licensePathBuilder = new StringBuilder(basePath);
        licensePathBuilder.append(File.separator);
        licensePathBuilder.append(DRM_STORE_COMMON_DIRECTORY);
        licensePathBuilder.append(File.separator);
        licensePathBuilder.append(DRM_STORE_NAME);
        return licensePathBuilder.toString();
    }

    private static String getDrmSystemPath(String basePath) {
        final StringBuilder systemDirectoryPathBuilder = new StringBuilder(
                basePath);
        systemDirectoryPathBuilder.append(File.separator);
        systemDirectoryPathBuilder.append(DRM_STORE_COMMON_DIRECTORY);
        systemDirectoryPathBuilder.append(File.separator);
        systemDirectoryPathBuilder.append(DRM_SYSTEM_DIRECTORY);
        return systemDirectoryPathBuilder.toString();
    }

}
