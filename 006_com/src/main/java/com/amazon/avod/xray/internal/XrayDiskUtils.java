/*
 * Builds on-disk locations for one ASIN's X-Ray data by passing fixed relative folder names and
 * the ASIN to DiskUtils.getPluginStoragePath. The document file is resolved inside the documents
 * folder, named after the ASIN with the .json extension.
 */
package com.amazon.avod.xray.internal;

import android.content.Context;

import com.amazon.avod.util.DiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Class for managing disk-based locations for X-Ray data.
 */
public class XrayDiskUtils {

    @VisibleForTesting
    static final String XRAY_PLUGIN_FOLDER = "xray";

    /**
     * Both inner folders sit under the plugin folder, e.g. "xray/documents" where the separator is
     * '/'.
     */
    static final String XRAY_INNER_DOCUMENT_FOLDER = XRAY_PLUGIN_FOLDER + File.separator + "documents";
    static final String XRAY_INNER_PICTURE_FOLDER = XRAY_PLUGIN_FOLDER + File.separator + "pictures";
    static final String XRAY_FORMAT = ".json";

    private final DiskUtils mDiskUtils;

    public XrayDiskUtils(@Nonnull final Context context) {
        this(new DiskUtils(context));
    }

    @VisibleForTesting
    XrayDiskUtils(@Nonnull final DiskUtils diskUtils) {
        mDiskUtils = Preconditions.checkNotNull(diskUtils, "DiskUtils");
    }

    public String getXrayPluginFolderLocation(final String asin) {
        return mDiskUtils.getPluginStoragePath(XRAY_PLUGIN_FOLDER, asin);
    }

    public String getXrayInnerPluginFolderLocation(final String asin) {
        return mDiskUtils.getPluginStoragePath(XRAY_INNER_DOCUMENT_FOLDER, asin);
    }

    public String getXrayInnerPictureFolderLocation(final String asin) {
        return mDiskUtils.getPluginStoragePath(XRAY_INNER_PICTURE_FOLDER, asin);
    }

    public String getUISafeXrayInnerPictureFolderLocation(final String asin) {
        // Same folder as the method above, but passes false as the extra DiskUtils argument.
        return mDiskUtils.getPluginStoragePath(XRAY_INNER_PICTURE_FOLDER, asin, false);
    }

    public File getXrayDocument(final String asin) {
        // Builds on the documents-folder method above, using the ASIN as the base name and
        // XRAY_FORMAT as the extension.
        return mDiskUtils.getFileWithExtension(getXrayInnerPluginFolderLocation(asin), asin, XRAY_FORMAT);
    }
}
