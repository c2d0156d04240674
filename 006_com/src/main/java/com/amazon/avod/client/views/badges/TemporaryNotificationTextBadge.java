/*
 * Shows a text strip anchored along the bottom of a cover view and fades it out after a delay.
 * initializeView must run first because it creates the TextView that every later step uses. Each
 * applyBadgeOptions call cancels any running fade, restores full opacity, sets the text and
 * description, then schedules mFadeRunnable. That runnable lowers the alpha in fixed steps and
 * reposts itself until the view is fully transparent.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.R;

import java.util.concurrent.TimeUnit;

/**
 * Shows a temporary notification in a TextView.
 */
public class TemporaryNotificationTextBadge extends AbstractBadge<TemporaryNotificationTextBadgeOptions, TextView> {

  /**
   * Delay between fade ticks: 33 ms, about 30 updates a second.
   */
  private static final long NOTIFICATION_FADE_UPDATE_RATE_MS = TimeUnit.MILLISECONDS.toMillis(33);

  private TemporaryNotificationTextBadgeOptions mBadgeOptions;
  /**
   * Alpha removed on each tick; applyBadgeOptions writes it before posting the runnable, and the
   * runnable reads it on every tick.
   */
  private float mAlphaStepSize;

  private final Runnable mFadeRunnable = new Runnable() {
    @Override
    public void run() {
      float newAlpha = mView.getAlpha() - mAlphaStepSize;
      // Once the next value would reach zero or below, alpha is clamped to 0 and the runnable
      // stops reposting, which ends the fade.
      if (newAlpha <= 0) {
        mView.setAlpha(0);
      } else {
        mView.setAlpha(newAlpha);
        mView.postDelayed(mFadeRunnable, NOTIFICATION_FADE_UPDATE_RATE_MS);
      }
    }
  };

  @Override
  public Class<TemporaryNotificationTextBadgeOptions> getBadgeOptionsClass() {
    return TemporaryNotificationTextBadgeOptions.class;
  }

  @Override
  public void initializeView(final BadgeableCoverView parent) {
    final Context context = parent.getContext();
    final Resources resources = context.getResources();

    mView = new TextView(context);
    parent.addAnchoredView(mView, BadgeableCoverView.AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT);

    final int maxLines = resources.getInteger(R.integer.cover_art_notification_max_lines);

    mView.setBackgroundColor(resources.getColor(R.color.avod_smoky_black_eighty_five_opacity));
    mView.setTextAppearance(context, R.style.AVOD_TextAppearance_Light_Small);
    mView.setMinLines(1);
    mView.setMaxLines(maxLines);
    mView.setGravity(Gravity.CENTER);
    mView.setEllipsize(TextUtils.TruncateAt.END);

    ViewGroup.LayoutParams lp = mView.getLayoutParams();
    ViewGroup.MarginLayoutParams mlp;
    // If the anchored view's layout params carry no margins, they are wrapped in
    // MarginLayoutParams so that the margins below can be set.
    if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
       mlp = new ViewGroup.MarginLayoutParams(lp);
    } else {
       mlp = (ViewGroup.MarginLayoutParams) lp;
    }

    final float smallPadding = resources.getDimension(R.dimen.avod_spacing_small);
    final float normalPadding = resources.getDimension(R.dimen.avod_spacing_medium);

    // The float dimensions are added to int margins, so the compound assignment truncates; for
    // example, 12.5 px adds 12.
    mlp.leftMargin += normalPadding;
    mlp.rightMargin += normalPadding;
    mlp.bottomMargin += smallPadding;

    mView.setLayoutParams(mlp);
  }

  /* Set the view values to match the provided text badge */
  @Override
  public void applyBadgeOptions(final TemporaryNotificationTextBadgeOptions badgeOptions) {
    /* Remove the old fade runnable. */
    mView.removeCallbacks(mFadeRunnable);
    /* Reset the alpha of the view. */
    mView.setAlpha(1);

    mBadgeOptions = badgeOptions;

    CharSequence text = badgeOptions.getText();

    // Falls back to the text when the options carry no description.
    CharSequence description = badgeOptions.getContentDescription() != null ? badgeOptions.getContentDescription() : text;
    setContentDescription(description);

    mView.setText(text);

    super.applyBadgeOptions(badgeOptions);

    int notificationFadeDelayMs = mView.getResources().getInteger(R.integer.cover_art_notification_fade_delay_ms);
    int notificationFadeDurationMs = mView.getResources().getInteger(R.integer.cover_art_notification_fade_duration_ms);
    //The view is considered 1.0f alpha and over the number of steps in the duration we fade it out. So it is 1.0f / steps.
    mAlphaStepSize = (1.0f / (notificationFadeDurationMs / (float)NOTIFICATION_FADE_UPDATE_RATE_MS));
    // The number of steps is the duration divided by 33 ms, so a 330 ms duration gives 10 ticks of
    // 0.1 each. A 0 ms duration makes the step infinite, and the first tick hides the view at
    // once.
    mView.postDelayed(mFadeRunnable, notificationFadeDelayMs);
  }

  @Override
  public TemporaryNotificationTextBadgeOptions getBadgeOptions() {
    return mBadgeOptions;
  }

  @Override
  public boolean isDrawnOutsideBounds() {
    return false;
  }
}
