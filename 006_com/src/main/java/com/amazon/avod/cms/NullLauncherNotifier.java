package com.amazon.avod.cms;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A NoOp instance of a LauncherNotifier. Only loaded on devices that do not communicate with external Launcher apps.
 */
@Singleton
public class NullLauncherNotifier implements ExternalLauncherNotifier {

    @Inject
    public NullLauncherNotifier() {
    }

    /**
     * Every notifier call is accepted and does nothing, so callers need no check for whether a
     * launcher is present.
     */
    @Override
    public void insert(final LauncherItem launcherItem) {
    }

    @Override
    public void update(final LauncherItem launcherItem) {
    }

    @Override
    public void updateCMSStoreItem(final CMSStoreItem mCMSStoreItem) {
    }
}
