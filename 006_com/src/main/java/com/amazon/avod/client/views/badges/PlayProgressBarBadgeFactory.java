package com.amazon.avod.client.views.badges;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory for creating {@link amazon.widget.Badge} instances that can be applied to a {@link amazon.widget.BadgeableCoverView}
 */
public class PlayProgressBarBadgeFactory  implements BadgeFactory<PlayProgressBarBadgeOptions> {

    @Override
    public Class<PlayProgressBarBadgeOptions> getBadgeOptionsClass() {
        return PlayProgressBarBadgeOptions.class;
    }

    /**
     * Each call returns a new badge.
     */
    @Override
    public Badge<PlayProgressBarBadgeOptions> createBadge() {
        return new PlayProgressBarBadge();
    }
}
