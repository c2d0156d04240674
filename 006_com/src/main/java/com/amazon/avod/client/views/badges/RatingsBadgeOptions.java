/*
 * Holds the rating values and display flags for a ratings badge on a cover view, and builds a
 * spoken content description from them when it is constructed. The full constructor checks its
 * arguments and formats the description. The two shorter constructors fix the gesture behavior to
 * AlwaysVisible and delegate to the full one. Two optional listeners can be swapped in after
 * construction through package-private setters, and onScreenStateChange and onRemoved forward
 * events to them only when one is set. Equality and hashing depend on the three rating values
 * alone.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

import android.content.Context;

import com.amazon.avod.R;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.text.DecimalFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RatingsBadgeOptions extends AbstractBadgeOptions {

  private static final boolean USE_FORCE_NO_ALPHA_INVALIDATION = true;
  private static final boolean USE_ON_OFF_SCREEN_DETECTION = true;

  /** One decimal place */
  private static final DecimalFormat ONE_DIGIT_FORMAT = new DecimalFormat("#,##0.0");

  /**
   * Empty until setOnOffScreenStateListener is called; holding an Optional lets the forwarding
   * method skip the call without a null check.
   */
  private Optional<WidgetScreenStateListener> mOnOffScreenStateListener = Optional.absent();
  /** Gets called when RatingsBadge is removed. */
  private Optional<OnRemoveListener> mOnRemoveListener = Optional.absent();

  private final BadgeWidgetContext mBadgeWidgetContext;
  private final double mAmazonRating;
  private final int mAmazonReviewsCount;
  private final double mImdbRating;
  private final boolean mUseOnOffScreenDetection;
  private final boolean mUseForceNoAlphaInvalidation;

  public RatingsBadgeOptions(@Nonnull final Context context, @Nonnull final BadgeableCoverView.GestureDetectionBehavior gestureBehavior,
                             @Nonnull final BadgeWidgetContext badgeWidgetContext,
                             final double amazonRating, final int amazonReviewsCount,
                             final double imdbRating, final boolean useOnOffScreenDetection, final boolean useForceNoAlphaInvalidation) {
    // The gesture behavior is checked inside the super call because that call must run first; a
    // null throws NullPointerException with this message before any field is set.
    super(Preconditions.checkNotNull(gestureBehavior, "Cannot set null GestureDetectionBehavior"));
    // The context is only checked here and used below to read string resources; it is not kept in
    // a field.
    Preconditions.checkNotNull(context, "Cannot initialize from null Context");
    mBadgeWidgetContext = Preconditions.checkNotNull(badgeWidgetContext, "Cannot set null BadgeWidgetContext");
    mAmazonRating = amazonRating;
    mAmazonReviewsCount = amazonReviewsCount;
    mImdbRating = imdbRating;
    mUseOnOffScreenDetection = useOnOffScreenDetection;
    mUseForceNoAlphaInvalidation = useForceNoAlphaInvalidation;

    // The Amazon rating is formatted with one decimal place and digit grouping, so 3 becomes "3.0"
    // and 1234.56 becomes "1,234.6". The review count and IMDb rating are passed to the resource
    // strings unformatted.
    String amazonRatingsDescription = context.getResources().getString(R.string.description_x_out_of_5_stars_from_y_customer_reviews,
          ONE_DIGIT_FORMAT.format(amazonRating), mAmazonReviewsCount);
    String imdbRatingsDescription = context.getResources().getString(R.string.description_imdb_x_out_of_10, mImdbRating);

    // The two sentences are joined with a period and a space into a single description.
    setContentDescription(amazonRatingsDescription + ". " + imdbRatingsDescription);
  }

  /**
   * Initializes an instance to the {@link BadgeableCoverView.GestureDetectionBehavior#AlwaysVisible} behavior.
   * @param context the application {@link Context}
   * @param badgeWidgetContext the {@link BadgeWidgetContext} of the badge
   * @param amazonRating Amazon's 5-star rating
   * @param amazonReviewsCount number of Amazon customer reviews
   * @param imdbRating IMDB's 10-star rating
   */
  public RatingsBadgeOptions(@Nonnull final Context context,
                             @Nonnull final BadgeWidgetContext badgeWidgetContext,
                             final double amazonRating, final int amazonReviewsCount,
                             final double imdbRating) {
    // Both on/off screen detection and forced no-alpha invalidation default to false here.
    this(context, BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, badgeWidgetContext, amazonRating, amazonReviewsCount, imdbRating, false, false);
  }

  public RatingsBadgeOptions(@Nonnull final Context context,
                             @Nonnull final BadgeWidgetContext badgeWidgetContext,
                             final double amazonRating, final int amazonReviewsCount,
                             final double imdbRating, final boolean useOnOffScreenDetection, final boolean useForceNoAlphaInvalidation) {
    this(context, BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, badgeWidgetContext, amazonRating, amazonReviewsCount, imdbRating, useOnOffScreenDetection, useForceNoAlphaInvalidation);
  }

  public boolean useOnOffScreenDetection() {
    return mUseOnOffScreenDetection;
  }

  public boolean useForceNoAlphaInvalidation() {
    return mUseForceNoAlphaInvalidation;
  }

  /**
   * Delivers the state only if a listener is set; otherwise the event is dropped.
   */
  public void onScreenStateChange(final WidgetScreenStateListener.ScreenState screenState) {
    if (mOnOffScreenStateListener.isPresent()) {
      mOnOffScreenStateListener.get().onScreenState(screenState);
    }
  }

  /**
   * Passing null clears the listener, and a new call replaces any earlier one, so at most one
   * listener receives events.
   */
  void setOnOffScreenStateListener(final @Nullable WidgetScreenStateListener onOffScreenStateListener) {
    mOnOffScreenStateListener = Optional.fromNullable(onOffScreenStateListener);
  }

  /**
   * Same pattern as onScreenStateChange: a no-op unless a remove listener has been set.
   */
  public void onRemoved() {
    if (mOnRemoveListener.isPresent()) {
      mOnRemoveListener.get().onRemove();
    }
  }

  void setOnRemoveListener(final @Nullable OnRemoveListener onRemoveListener) {
    mOnRemoveListener = Optional.fromNullable(onRemoveListener);
  }

  @Nonnull
  public BadgeWidgetContext getBadgeWidgetContext() {
    return mBadgeWidgetContext;
  }

  public double getAmazonRating() {
    return mAmazonRating;
  }

  public int getAmazonReviewCount() {
    return mAmazonReviewsCount;
  }

  public double getImdbRating() {
    return mImdbRating;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof RatingsBadgeOptions)) {
      return false;
    }

    // Compares only the IMDb rating, review count and Amazon rating. The widget context and both
    // flags play no part, so two options that differ only there are equal.
    final RatingsBadgeOptions options = (RatingsBadgeOptions) o;
    return Objects.equal(getImdbRating(), options.getImdbRating())
        && Objects.equal(getAmazonReviewCount(), options.getAmazonReviewCount())
        && Objects.equal(getAmazonRating(), options.getAmazonRating());
  }

  @Override
  public int hashCode() {
    // Hashes the same three values that equals compares, so equal instances get equal hash codes.
    return Objects.hashCode(getImdbRating(), getAmazonReviewCount(), getAmazonRating());
  }

}
