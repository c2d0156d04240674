/*
 * Holds the text and widget context of a temporary notification badge, which
 * TemporaryNotificationTextBadge reads when it applies these options. The content description
 * starts out as the text itself. The shorter constructor fixes the gesture behavior to
 * AlwaysVisible.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Badge options for a temporary notification TextView configuration.
 */
public class TemporaryNotificationTextBadgeOptions extends AbstractBadgeOptions {

  private final BadgeWidgetContext mBadgeWidgetContext;
  private final CharSequence mText;

  public TemporaryNotificationTextBadgeOptions(@Nonnull final BadgeWidgetContext badgeWidgetContext, final @Nullable CharSequence text) {
    this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, badgeWidgetContext, text);
  }

  public TemporaryNotificationTextBadgeOptions(@Nonnull final BadgeableCoverView.GestureDetectionBehavior gestureDetectionBehavior,
                                               @Nonnull final BadgeWidgetContext badgeWidgetContext, final @Nullable CharSequence text) {
    // A null gesture behavior or widget context throws NullPointerException. The text may be null,
    // which also leaves the description null.
    super(Preconditions.checkNotNull(gestureDetectionBehavior, "GestureDetectionBehavior"));
    mBadgeWidgetContext = Preconditions.checkNotNull(badgeWidgetContext, "BadgeWidgetContext");
    mText = text;
    setContentDescription(mText);
  }

  public CharSequence getText() {
    return mText;
  }

  @Nonnull
  public BadgeWidgetContext getBadgeWidgetContext() {
    return mBadgeWidgetContext;
  }
}
