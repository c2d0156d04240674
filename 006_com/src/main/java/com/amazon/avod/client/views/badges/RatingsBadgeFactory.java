package com.amazon.avod.client.views.badges;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory for creating {@link amazon.widget.Badge} instances that can be applied to a {@link amazon.widget.BadgeableCoverView}
 */
public class RatingsBadgeFactory implements BadgeFactory<RatingsBadgeOptions> {

    @Override
    public Class<RatingsBadgeOptions> getBadgeOptionsClass() {
        return RatingsBadgeOptions.class;
    }

    /**
     * Each call returns a new badge, since every badge holds its own views and options.
     */
    @Override
    public Badge<RatingsBadgeOptions> createBadge() {
        return new RatingsBadge();
    }
}
