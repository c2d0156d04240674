/*
 * Gives the badge framework the options class it handles and a new DownloadProgressBarBadge on
 * each createBadge call, so no bar or stored options are shared between covers.
 */
package com.amazon.avod.client.views.badges.download;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory class to manage instantiation of {@link DownloadProgressBarBadge}.
 */
public class DownloadProgressBarBadgeFactory implements BadgeFactory<DownloadProgressBarBadgeOptions> {
    @Override
    public Class<DownloadProgressBarBadgeOptions> getBadgeOptionsClass() {
        return DownloadProgressBarBadgeOptions.class;
    }

    @Override
    public Badge<DownloadProgressBarBadgeOptions> createBadge() {
        return new DownloadProgressBarBadge();
    }
}
