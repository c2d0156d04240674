/*
 * Shows a left-aligned text strip anchored along the bottom of a cover view, with padding and view
 * ID taken from TextOverlayBadgeOptions. initializeView creates the TextView. applyBadgeOptions
 * must come after it: it fills in the view and registers a remove listener on the options, so the
 * options' onRemoved call reaches this badge's onRemoved hook.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.amazon.avod.R;

/**
 * Simple black semi-transparent strip of text that is displayed at the bottom of a cover art.
 */
public class TextOverlayBadge extends AbstractBadge<TextOverlayBadgeOptions, TextView> {

  private TextOverlayBadgeOptions mBadgeOptions;

  @Override
  public Class<TextOverlayBadgeOptions> getBadgeOptionsClass() {
    return TextOverlayBadgeOptions.class;
  }

  @Override
  public void initializeView(final BadgeableCoverView bcv) {
    final Context context = bcv.getContext();
    final Resources res = context.getResources();

    mView = new TextView(context);
    bcv.addAnchoredView(mView, BadgeableCoverView.AnchorRegion.ALIGN_TO_BOTTOM_LEFT_AND_RIGHT);

    final int maxLines = res.getInteger(R.integer.cover_art_notification_max_lines);

    mView.setBackgroundColor(context.getResources().getColor(R.color.avod_smoky_black_eighty_five_opacity));
    mView.setTextAppearance(context, R.style.AVOD_TextAppearance_Light_Small);
    mView.setMinLines(1);
    mView.setMaxLines(maxLines);
    mView.setGravity(Gravity.LEFT);
    mView.setEllipsize(TextUtils.TruncateAt.END);
  }

  /**
   * Hook reached through the options' remove listener; it is empty here, so subclasses can
   * override it to react to removal.
   */
  protected void onRemoved() {
    // Do nothing
  }

  /**
   * Set the view values to match the provided text badge.
   */
  @Override
  public void applyBadgeOptions(final TextOverlayBadgeOptions badgeOptions) {
    /* Clean up the previous badge options listener before making any changes to it. */
    if (mBadgeOptions != null) {
      // Detaches the old options so that a later onRemoved on them no longer calls back into this
      // badge.
      mBadgeOptions.setOnRemoveListener(null);
    }
    badgeOptions.setOnRemoveListener(new OnRemoveListener() {
      @Override
      public void onRemove() {
        TextOverlayBadge.this.onRemoved();
      }
    });
    mBadgeOptions = badgeOptions;

    CharSequence text = badgeOptions.getText();

    CharSequence description = badgeOptions.getContentDescription() != null ? badgeOptions.getContentDescription() : text;
    setContentDescription(description);

    mView.setText(text);
    // Each padding is 0 unless it was set on the options before they were applied.
    mView.setPadding(badgeOptions.getLeftTextPaddingPx(), badgeOptions.getTopTextPaddingPx(), badgeOptions.getRightTextPaddingPx(), badgeOptions.getBottomTextPaddingPx());

    // With the one-argument options constructor the ID is -1, which is View.NO_ID.
    mView.setId(badgeOptions.getViewId());

    super.applyBadgeOptions(badgeOptions);
  }

  @Override
  public TextOverlayBadgeOptions getBadgeOptions() {
    return mBadgeOptions;
  }

  @Override
  public boolean isDrawnOutsideBounds() {
    return false;
  }
}
