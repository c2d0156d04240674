/*
 * Maps TextOverlayBadgeOptions to its badge type for the badge framework, and returns a new
 * TextOverlayBadge from every createBadge call.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.Badge;
import amazon.widget.BadgeFactory;

/**
 * Factory for creating {@link TextOverlayBadge} badges.
 */
public class TextOverlayBadgeFactory implements BadgeFactory<TextOverlayBadgeOptions> {

  @Override
  public Class<TextOverlayBadgeOptions> getBadgeOptionsClass() {
    return TextOverlayBadgeOptions.class;
  }

  @Override
  public Badge<TextOverlayBadgeOptions> createBadge(){
    return new TextOverlayBadge();
  }
}
