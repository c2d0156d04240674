package com.amazon.avod.client.views.badges;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory for creating {@link amazon.widget.Badge} instances that can be added to a
 * {@link amazon.widget.BadgeableCoverView}
 */
public class PlaceholderTextBadgeFactory implements BadgeFactory<PlaceholderTextBadgeOptions> {

    @Override
    public Class<PlaceholderTextBadgeOptions> getBadgeOptionsClass() {
        return PlaceholderTextBadgeOptions.class;
    }

    /**
     * Each call returns a new badge, so no badge instance is shared.
     */
    @Override
    public Badge<PlaceholderTextBadgeOptions> createBadge() {
        return new PlaceholderTextBadge();
    }
}
