/*
 * Lets the badge framework map TemporaryNotificationTextBadgeOptions to its badge type, and builds
 * a new TemporaryNotificationTextBadge on each createBadge call, so no badge instance is shared.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory for creating {@link TemporaryNotificationTextBadge} badges.
 */
public class TemporaryNotificationTextBadgeFactory implements BadgeFactory<TemporaryNotificationTextBadgeOptions> {

  @Override
  public Class<TemporaryNotificationTextBadgeOptions> getBadgeOptionsClass() {
    return TemporaryNotificationTextBadgeOptions.class;
  }

  @Override
  public Badge<TemporaryNotificationTextBadgeOptions> createBadge(){
    return new TemporaryNotificationTextBadge();
  }
}
