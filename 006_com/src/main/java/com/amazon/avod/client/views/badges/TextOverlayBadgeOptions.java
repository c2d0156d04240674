package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Badge options for a black semi-transparent, text overlay badge configuration.
 */
public class TextOverlayBadgeOptions extends AbstractBadgeOptions {

  /** Gets called when Badge is removed. */
  private Optional<OnRemoveListener> mOnRemoveListener = Optional.absent();
  /**
   * The text can be changed through setText, but the content description is set only in the
   * constructor and does not follow later changes.
   */
  @Nullable
  private CharSequence mText;
  private int mViewId;
  /**
   * The paddings default to 0 px. TextOverlayBadge reads them only when the options are applied,
   * so later changes show on the next apply.
   */
  private int mLeftTextPaddingPx = 0;
  private int mTopTextPaddingPx = 0;
  private int mRightTextPaddingPx = 0;
  private int mBottomTextPaddingPx = 0;

  /**
   *
   * @param gestureBehavior The desired behavior for when gestures are detected.
   * @param text The text to display.
   * @param viewId View ID for the created View. Handy for obtaining reference to the created view.
   */
  public TextOverlayBadgeOptions(@Nonnull final BadgeableCoverView.GestureDetectionBehavior gestureBehavior,
                                 final @Nullable CharSequence text, final int viewId) {
    super(Preconditions.checkNotNull(gestureBehavior, "GestureDetectionBehavior"));
    mText = text;
    mViewId = viewId;
    setContentDescription(mText);
  }

  /**
   * Initializes an instance to the {@link BadgeableCoverView.GestureDetectionBehavior#AlwaysVisible} behavior, and with no
   * specified View ID.
   * @param text The text to display.
   */
  public TextOverlayBadgeOptions(final @Nullable CharSequence text) {
    // -1 is View.NO_ID, so the created view gets no ID.
    this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, text, -1);
  }

  /**
   * Initializes an instance to the {@link BadgeableCoverView.GestureDetectionBehavior#AlwaysVisible} behavior.
   * @param text The text to display.
   * @param viewId View ID for the created View. Handy for obtaining reference to the created view.
   */
  public TextOverlayBadgeOptions(final @Nullable CharSequence text, final int viewId) {
    this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, text, viewId);
  }

  /**
   * Takes a String even though the field holds any CharSequence. The content description is left
   * unchanged.
   */
  public void setText(final @Nullable String text) {
    mText = text;
  }

  /** Notify all listeners that the badge was completely hidden and removed from the screen. */
  public void onRemoved() {
    // Does nothing when no listener is set.
    if (mOnRemoveListener.isPresent()) {
      mOnRemoveListener.get().onRemove();
    }
  }

  /**
   * Set the single listener for events triggered when the Badge created from this TextOverlayBadgeOptions
   * gets removed from the screen. Only a single listener can be set at a time.
   */
  void setOnRemoveListener(final @Nullable OnRemoveListener onRemoveListener) {
    // Passing null clears the listener. A later call replaces an earlier one.
    mOnRemoveListener = Optional.fromNullable(onRemoveListener);
  }

  public void setLeftTextPaddingPx(final int paddingPx) {
    mLeftTextPaddingPx = paddingPx;
  }
  public void setTopTextPaddingPx(final int paddingPx) {
    mTopTextPaddingPx = paddingPx;
  }
  public void setRightTextPaddingPx(final int paddingPx) {
    mRightTextPaddingPx = paddingPx;
  }
  public void setBottomTextPaddingPx(final int paddingPx) {
    mBottomTextPaddingPx = paddingPx;
  }

  @Nullable
  public CharSequence getText() {
    return mText;
  }

  public int getViewId() {
    return mViewId;
  }

  public int getLeftTextPaddingPx() {
    return mLeftTextPaddingPx;
  }

  public int getTopTextPaddingPx() {
    return mTopTextPaddingPx;
  }

  public int getRightTextPaddingPx() {
    return mRightTextPaddingPx;
  }

  public int getBottomTextPaddingPx() {
    return mBottomTextPaddingPx;
  }

}
