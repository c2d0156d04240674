package com.amazon.avod.util;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.avod.acos.StorageHelper;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Utilities around disk IO.
 */
public class DiskUtils {
    /**
     * Name of the marker file that tells Android's media scanner to skip a directory.
     */
    private static final String NOMEDIA_FILE = ".nomedia";
    /**
     * The storage location for most Instant Videos data.
     */
    private static final String AVOD_DOWNLOADS_FOLDER = ".AmazonInstantVideo";
    /** Delimiter used for directory */
    public static final String DIRECTORY_DELIMITER = File.separator;
    /** The storage location for plugin content */
    private static final String AVOD_PLUGIN_DOCUMENTS_FOLDER = AVOD_DOWNLOADS_FOLDER
                                                            + DiskUtils.DIRECTORY_DELIMITER + "plugins";
    private final StorageHelper mStorageHelper;
    private final Context mContext;

    @Inject
    public DiskUtils(final Context context) {
        // Uses the process-wide StorageHelper; the package constructor lets another one be passed
        // in.
        this(context, StorageHelper.getInstance());
    }

    @VisibleForTesting
    DiskUtils(final Context context, final StorageHelper storageHelper) {
        mContext = context;
        mStorageHelper = storageHelper;
    }

    /**
     * This method performs two directory-related tasks:
     * <ul>
     *     <li>It creates the {@code mediaDirectory} directory if it doesn't already exist.</li>
     *     <li>It creates a file named {@code NOMEDIA_FILE} in the directory, which will instruct Android
     *     to not index the files in this directory as media files.</li>
     * </ul>
     *
     * @param mediaDirectory
     *            The directory in which we will create the .nomedia file, and therefore prevent media scanning
     *
     * @return String representing the absolute path of the mediaDirectory.
     */
    public static String ensureMediaDirectory(final String mediaDirectory) {
        // mkdirs failing is not reported; the method still goes on and returns the absolute path,
        // so the directory may not exist when this returns.
        final File dir = new File(mediaDirectory);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                DLog.log("Created directory ", dir.getAbsolutePath());
            }
        }

        // The marker goes inside dir itself, e.g. /x/y gets /x/y/.nomedia. An existing marker is
        // left as is.
        final File noMediaFile = new File(dir.getAbsolutePath() + DIRECTORY_DELIMITER + NOMEDIA_FILE);
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (final IOException exception) {
                // A failure to create the marker is only logged, and the directory path is still
                // returned.
                DLog.log("Unable to create the ", NOMEDIA_FILE, " file: ", exception.getMessage());
            }
        }

        return dir.getAbsolutePath();
    }

    /**
     * Returns null both for a null filepath and for a path where nothing exists, so callers need
     * only one null check.
     */
    public static File getFileIfExists(final String filepath) {
        File file = null;
        if (null != filepath) {
            file = new File(filepath);
            if (!file.exists()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * @param context application context
     * @param subPath path that need to be appended to base main shared directory path.
     */
    @Deprecated
    private String getSharedInternalStoragePath(final Context context, final String subPath) {
        // Resolves under StorageHelper's shared file directory and creates that directory with its
        // .nomedia marker on every call. The context argument is not used.
        return ensureMediaDirectory(mStorageHelper.getSharedFileDir().getAbsolutePath() + DIRECTORY_DELIMITER + subPath);
    }

    /**
     * Provides the base file location allocated to a plugin and ensures the .nomedia file is present.
     * This call will create a directory structure as needed for this particular plugin.
     *
     * @param pluginDirectoryName - base working directory for the plugin
     * @param pluginASIN - the ASIN of the plugin being used
     */
    public String getPluginStoragePath(final String pluginDirectoryName, final String pluginASIN) {
        // Defaults to writing the .nomedia marker into the plugin's directory.
        return getPluginStoragePath(pluginDirectoryName, pluginASIN, true);
    }

    /**
     * Provides the base file location allocated to a plugin and optionally ensures the .nomedia file is present.
     * This call will create a directory structure as needed for this particular plugin.
     *
     * @param pluginDirectoryName - base working directory for the plugin
     * @param pluginASIN - the ASIN of the plugin being used
     * @param writeNoMediaToBaseDirectory - true if the .nomedia file should be produced
     */
    public String getPluginStoragePath(final String pluginDirectoryName, final String pluginASIN,
                                       final boolean writeNoMediaToBaseDirectory) {
        // getPluginPath always creates <shared dir>/.AmazonInstantVideo/plugins/<asin> with its
        // marker. The flag below only governs the pluginDirectoryName level beneath it.
        final String pluginPath = getPluginPath(pluginASIN);
        // Example: a pluginPath ending in plugins/B01 with name work gives plugins/B01/work.
        final String fileLocation = new StringBuilder(pluginPath)
                .append(DIRECTORY_DELIMITER)
                .append(pluginDirectoryName)
                .toString();
        if (writeNoMediaToBaseDirectory) {
            ensureMediaDirectory(fileLocation);
        }

        return fileLocation;
    }

    /**
     * Gets a {@link File} instance for the file in the given path.
     * (Does not verify that file exists on the file system)
     */
    public File getFileWithExtension(final String pluginStoragePath,
                                     final String fileName,
                                     final String fileExtension) {
        // No separator is put before the extension, so it must carry its own dot: "cfg" plus
        // ".json" gives <path>/cfg.json.
        final String fileLocation = new StringBuilder(pluginStoragePath)
                .append(DIRECTORY_DELIMITER)
                .append(fileName).append(fileExtension).toString();
        return getFile(fileLocation);
    }

    @Deprecated
    public static boolean deleteFile(final String path) {
        // A null or empty path counts as deleted and returns true without touching the disk.
        boolean deleted = true;
        if (!TextUtils.isEmpty(path)) {
            final File file = new File(path);
            deleted = com.amazon.avod.fileio.DiskUtils.deleteFile(file);
        }
        return deleted;
    }

    public File getFile(final String filepath) {
        return new File(filepath);
    }

    private String getPluginPath(final String asin) {
        final String rootpath = AVOD_PLUGIN_DOCUMENTS_FOLDER
                                + DiskUtils.DIRECTORY_DELIMITER
                                + asin;
        return getSharedInternalStoragePath(mContext, rootpath);
    }
}
