package com.amazon.avod.cms;

import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Updates or deletes a CMS store item for the application when CMS launcher integration is supported
 * in the active marketplace.
 * If the active marketplace is unsupported, the CMS Store Item will be removed.
 */
class CMSStoreItemUpdater extends CMSAction {

    /**
     * UNSUPPORTED selects removal in run. Any other marketplace updates the item.
     */
    private final Marketplace mMarketplace;
    private final CMSStoreItem mCMSStoreItem;
    private final CMSStoreItem.CMSStoreItemTitleSupplier mCMSStoreItemTitleSupplier;
    private final CMSThumbnailSupplier mCMSThumbnailSupplier;
    private final String mUserId;
    private final Optional<CMSManager.OnCMSStoreItemUpdateListener> mListener;

    /**
     * Instantiates a new CMS store item updater.
     *
     * @param marketplace the current marketplace for the application activity.
     * @param cmsStoreItem Holds the CMS custom store item information.
     * @param cmsStoreItemTitleSupplier Supplies the title. The title is based on short app name.
     * @param cmsThumbnailSupplier Supplies the paths to the icons to upload for CMS.
     * @param userId The userId to associate to the item.
     * @param cmsStoreItemUpdateListener the listener notified on CMS store item update.
     */
    CMSStoreItemUpdater(@Nonnull final Marketplace marketplace,
                        @Nonnull final CMSStoreItem cmsStoreItem,
                        @Nonnull final CMSStoreItem.CMSStoreItemTitleSupplier cmsStoreItemTitleSupplier,
                        @Nonnull final CMSThumbnailSupplier cmsThumbnailSupplier,
                        @Nonnull final String userId,
                        @Nonnull final Optional<CMSManager.OnCMSStoreItemUpdateListener> cmsStoreItemUpdateListener) {
        mMarketplace = checkNotNull(marketplace, "Marketplace");
        mCMSStoreItem = checkNotNull(cmsStoreItem, "CMSStoreItem cannot be null");
        mCMSStoreItemTitleSupplier = checkNotNull(cmsStoreItemTitleSupplier,
                "CMSStoreItemTitleSupplier cannot be null");
        mCMSThumbnailSupplier = checkNotNull(cmsThumbnailSupplier, "CMSThumbnailSupplier cannot be null");
        mListener = checkNotNull(cmsStoreItemUpdateListener, "Optional OnCMSStoreItemUpdateListener cannot be null");
        // Null and empty both fail here with IllegalArgumentException, not NullPointerException.
        checkArgument(!Strings.isNullOrEmpty(userId), "UserId cannot be null or empty.");
        mUserId = userId;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public void run(final CMSServer server) {
        if (mMarketplace == Marketplace.UNSUPPORTED) {
            DLog.log("Removing CMS store item (current marketplace is unsupported)");
            removeStoreItem(server);
        } else {
            DLog.log("Updating CMS store item");
            updateStoreItem(server);
        }
    }

    /**
     * Updates the CMS representation of the local app's custom CMS store item for a CMS update.
     *
     * @param server The CMS server instance to be acted on. Used to begin the update.
     */
    private void updateStoreItem(final CMSServer server) {
        // Starts null so the finally block still reaches closeUpdate when beginUpdate throws.
        Update update = null;

        try {
            update = server.beginUpdate(CMSConstants.CMS_STORE_SOURCE_URI);
            // Thumbnails and title are read fresh on each run, so a locale change shows up in the
            // next update.
            final CMSStoreItemDelegate storeItem = new CMSStoreItemDelegate(mCMSThumbnailSupplier.getCMSStoreThumbnailPaths(),
                    mCMSStoreItemTitleSupplier.getStoreItemTitle(), mCMSStoreItem);
            CMSHelper.createCMSStoreItemAndUpdate(server, update, storeItem, mUserId);

            // The listener is told only after the item was written. A CommunicationException skips
            // it.
            if (mListener.isPresent()) {
                mListener.get().onCMSStoreItemUpdated(mCMSStoreItem, server);
            }
        } catch (final CommunicationException e) {
            DLog.exception(e, "unable to update store item");
        } finally {
            CMSHelper.closeUpdate(update);
        }
    }

    /**
     * Deletes the CMS representation of the local app's store item.
     *
     * @param server The CMS server instance to be acted on. Used to begin the delete.
     */
    private void removeStoreItem(final CMSServer server) {
        try {
            // Beginning and ending a sync with nothing added leaves no item under the store
            // source, which is how the item is removed.
            server.beginSync(CMSConstants.CMS_STORE_SOURCE_URI);
            server.endSync(CMSConstants.CMS_STORE_SOURCE_URI);
        } catch (final CommunicationException e) {
            DLog.exception(e, "unable to remove store item");
        }
    }
}
