package com.amazon.avod.cms;

import com.google.common.collect.ImmutableMap;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Delegate class maps CMSStore Item with the StoreItemIconPaths, sort title and display title.
 */
class CMSStoreItemDelegate {

    /**
     * Not every thumbnail type needs an entry. Missing types read back as null.
     */
    private final ImmutableMap<CMSThumbnailSupplier.Type, String> mImageTypeToImagePathMap;
    private final CMSStoreItem.CMSStoreItemTitle mTitle;
    private final CMSStoreItem mCMSStoreItem;

    /**
     * Constructor to build this class.
     *
     * @param imageTypeToImagePathMap maps hold CMS thumbnail path.
     * @param cmsStoreItemTitle holds the CMS custom app store display title.
     * @param cmsStoreItem represents the CMS custom app store item.
     */
    CMSStoreItemDelegate(final ImmutableMap<CMSThumbnailSupplier.Type, String> imageTypeToImagePathMap,
                        final CMSStoreItem.CMSStoreItemTitle cmsStoreItemTitle,
                        final CMSStoreItem cmsStoreItem) {
        // All three arguments are required. A null throws NullPointerException with the given
        // message.
        mImageTypeToImagePathMap = checkNotNull(imageTypeToImagePathMap, "imageTypeToImagePathMap cannot be null");
        mTitle = checkNotNull(cmsStoreItemTitle, "CMSStoreItemTitle cannot be null");
        mCMSStoreItem = checkNotNull(cmsStoreItem, "CMSStoreItem cannot be null");
    }

    /**
     * Null when the map holds no path for imageType.
     */
    @Nullable
    String getCMSStoreImagePath(final CMSThumbnailSupplier.Type imageType) {
        return mImageTypeToImagePathMap.get(imageType);
    }

    @Nonnull
    CMSStoreItem.CMSStoreItemTitle getCMSStoreItemTitle() {
        return mTitle;
    }

    @Nonnull
    String getCMSStoreItemId() {
        return mCMSStoreItem.getCMSStoreItemId();
    }

    @Nonnull
    Date getCMSStoreItemLastAccessedDate() {
        return mCMSStoreItem.getCMSStoreItemLastAccessedDate();
    }
    /**
     * Determine if the CMS custom store item was added based on user action.
     * @return true if the store item was created by a user action; otherwise, false.
     */
    boolean isAddedByUser() {
        // Only USER_ACTION counts. Sync, locale, auth and data-cleared reasons all return false.
        return mCMSStoreItem.getCreateReason() == CMSStoreItem.CreateReason.USER_ACTION;
    }
}
