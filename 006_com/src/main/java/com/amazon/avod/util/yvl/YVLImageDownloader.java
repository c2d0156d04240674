package com.amazon.avod.util.yvl;

import android.content.Context;

import com.amazon.avod.core.Item;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloader;
import com.amazon.avod.util.DLog;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.inject.Inject;

/**
 * Keeps the cover art of the local video library on disk, in the library's own image folder,
 * so that the library screen can show it offline.
 */
public class YVLImageDownloader {
    private static final String YVL_IMAGE_FOLDER = "yvl_images";

    private final Context mContext;
    private final ImageDownloadManager mImageDownloadManager;
    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private ImageDownloader mDownloader;

    @Inject
    public YVLImageDownloader(@Nonnull final Context context) {
        this(context, ImageDownloadManager.getInstance());
    }

    YVLImageDownloader(@Nonnull final Context context, @Nonnull final ImageDownloadManager imageDownloadManager) {
        mContext = Preconditions.checkNotNull(context, "context");
        mImageDownloadManager = Preconditions.checkNotNull(imageDownloadManager, "imageDownloadManager");
    }

    /**
     * @param context any context of the app
     * @return the absolute path of the folder the library's images are kept in
     */
    @Nonnull
    public static String getYVLImageFolder(@Nonnull final Context context) {
        return new File(context.getFilesDir(), YVL_IMAGE_FOLDER).getAbsolutePath();
    }

    /**
     * Starts downloading the cover art of the given items; returns at once.
     *
     * @param items the items whose images are wanted
     */
    public void downloadImagesAsync(@Nonnull final Iterable<? extends Item> items) {
        final ImmutableSet.Builder<IFileIdentifier> identifiers = ImmutableSet.builder();
        for (final Item item : items) {
            addIdentifier(identifiers, item.getImageUrl());
        }
        final ImmutableSet<IFileIdentifier> toDownload = identifiers.build();
        if (toDownload.isEmpty()) {
            return;
        }
        DLog.devf("Downloading %d YVL image(s)", toDownload.size());
        getDownloader().downloadImagesAsync(toDownload, null);
    }

    /**
     * Deletes the cover art of the given library items from the library's image folder.
     *
     * @param items the items whose images are no longer needed
     */
    public void evictImages(@Nonnull final Iterable<LibraryItem> items) {
        final ImmutableSet.Builder<IFileIdentifier> identifiers = ImmutableSet.builder();
        for (final LibraryItem item : items) {
            addIdentifier(identifiers, item.getImageUrl());
        }
        final ImmutableSet<IFileIdentifier> toEvict = identifiers.build();
        if (!toEvict.isEmpty()) {
            mImageDownloadManager.evictImagesAsync(toEvict, getYVLImageFolder(mContext));
        }
    }

    private static void addIdentifier(@Nonnull final ImmutableSet.Builder<IFileIdentifier> identifiers,
            @Nullable final String imageUrl) {
        if (!Strings.isNullOrEmpty(imageUrl)) {
            identifiers.add(FileIdentifiers.valueOf(imageUrl, 0L));
        }
    }

    @Nonnull
    private ImageDownloader getDownloader() {
        synchronized (mLock) {
            if (mDownloader == null) {
                mDownloader = mImageDownloadManager.createDownloaderForPath(getYVLImageFolder(mContext));
            }
            return mDownloader;
        }
    }
}
