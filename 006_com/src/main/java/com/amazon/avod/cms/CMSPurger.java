/*
 * Wipes every item this app has placed in CMS by opening and closing a sync for the app's source
 * URI with nothing in between. It is queued at HIGH priority.
 */
package com.amazon.avod.cms;

import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;

/**
 * Remove all items from CMS.
 */
final class CMSPurger extends CMSAction {
    @Override
    public Priority getPriority() {
        // HIGH priority lets a purge be scheduled ahead of queued lower-priority actions.
        return Priority.HIGH;
    }

    @Override
    public void run(final CMSServer cmsServer) {
        // An empty sync removes all items.
        try {
            // A sync that adds nothing leaves no items under this source URI.
            cmsServer.beginSync(CMSConstants.CMS_SOURCE_URI);
            cmsServer.endSync(CMSConstants.CMS_SOURCE_URI);
            DLog.log("Removed all items from CMS");
        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the executor keeps running later actions.
            DLog.exception(t, "unable to purge content from CMS");
        }
    }
}
