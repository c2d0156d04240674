package com.amazon.avod.cms;

import javax.annotation.Nonnull;

/**
 * App makes use of this interface to communicate with external launcher.
 */
public interface ExternalLauncherNotifier {
    /**
     * @param item to be inserted to Launcher/CMS.
     */
    void insert(@Nonnull LauncherItem item);

    /**
     * @param item to be updated in Launcher/CMS.
     */
    void update(@Nonnull LauncherItem item);

    /**
     * Updates a store item in CMS.
     *
     * @param storeItem to be updated in CMS.
     */
    void updateCMSStoreItem(@Nonnull CMSStoreItem storeItem);
}
