package com.amazon.avod.download.internal;

import android.app.Activity;

import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.core.Item;
import com.amazon.avod.download.ClientDownloadInfo;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * StageData wrapper for usage with a Download ChainOfResponsibility.
 */
public class DownloadChainContext implements DialogContext {
    /**
     * Only a weak reference is held, so a context kept by a long-running chain does not keep the
     * activity alive after it is destroyed.
     */
    private final WeakReference<Activity> mActivityRef;
    private final String mAsin;
    private final Item mServerItem;
    private final ClientDownloadInfo mClientDownloadInfo;

    /**
     * @param activity Context for launching activity.
     * @param serverItem Item we fetched from server
     * @param downloadAsin Asin used for download
     * @param clientDownloadInfo ClientDownloadInfo already in system for the Asin
     * 
     * @return Download chain with specified parameters
     */
    public static DownloadChainContext forItemAndAsin(@Nonnull final Activity activity,
                                                      @Nonnull final Item serverItem,
                                                      @Nullable final String downloadAsin,
                                                      @Nullable final ClientDownloadInfo clientDownloadInfo) {
        // Here the ASIN may be null and the server item is stored as given; only the activity is
        // null-checked in the constructor.
        return new DownloadChainContext(activity, downloadAsin, serverItem, clientDownloadInfo);
    }

    /**
     * Create a Download Chain Context for trying to satisfy an Asin.
     */
    public static DownloadChainContext forAsin(@Nonnull final Activity activity,
                                               @Nonnull final String downloadAsin) {
        // An ASIN-only context has no server item and no ClientDownloadInfo, so later stages must
        // resolve the item from the ASIN alone.
        return new DownloadChainContext(
                activity, Preconditions.checkNotNull(downloadAsin, "Asin cannot be null"), null, null);
    }

    private DownloadChainContext(@Nonnull final Activity activity,
                                 @Nullable final String asin,
                                 @Nullable final Item serverItem,
                                 @Nullable final ClientDownloadInfo clientDownloadInfo) {
        mActivityRef = new WeakReference<Activity>(Preconditions.checkNotNull(activity, "activity cannot be null"));
        mAsin = asin;
        mServerItem = serverItem;
        mClientDownloadInfo = clientDownloadInfo;
    }

    @Override
    @Nonnull
    public Activity getActivity() {
        return mActivityRef.get();
    }

    @Nullable
    public String getAsin() {
        return mAsin;
    }

    @Nullable
    public Item getItem() {
        return mServerItem;
    }

    @Nullable
    public ClientDownloadInfo getClientDownloadInfo() {
        return mClientDownloadInfo;
    }

}
