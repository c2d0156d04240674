package com.amazon.avod.client.controller;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.views.AtvTextDisplayView;
import com.amazon.avod.client.views.AtvView;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controller for collection headers containing a title, subtitle, and "see more" text.
 */

public class CollectionHeaderViewController {

    /*
     * Up to API 15 the pressed state is propagated to the child views via a press listener.
     */
    private static final int ICE_CREAM_SANDWICH_MR1 = 15;
    /**
     * On API 15 and lower, pressed state reaches the child views only through mPressHandler, which
     * is added or removed in setViewAll.
     */
    private static final boolean NEEDS_PRESS_HANDLER = Build.VERSION.SDK_INT <= ICE_CREAM_SANDWICH_MR1;

    @Nonnull private final AtvView mView;
    @Nonnull private final AtvTextDisplayView mTitleView;
    @Nonnull private final Optional<TextView> mSubtitleView;
    @Nonnull private final View mSeeMoreAffordanceView;
    private String mSeeMoreText = "";

    private final AtvView.PressListener mPressHandler = new AtvView.PressListener() {

        @Override
        public void onPressEvent(final boolean pressed) {
            mTitleView.setPressed(pressed);

            if (mSubtitleView.isPresent()) {
                mSubtitleView.get().setPressed(pressed);
            }

            mSeeMoreAffordanceView.setPressed(pressed);
        }
    };

    /**
     * Provides access to functionality for the given {@link View} representing the header.
     *
     * @param headerView the {@link View} housing collection header functionality
     */
    public CollectionHeaderViewController(@Nonnull final View headerView) {
        // The casts throw ClassCastException unless the header is an AtvView and its Title an
        // AtvTextDisplayView.
        mView = (AtvView) Preconditions.checkNotNull(headerView, "Provided header view must not be null");
        mTitleView = (AtvTextDisplayView) ViewUtils.findViewById(headerView, R.id.Title, View.class);
        // The subtitle is optional; layouts without R.id.Subtitle skip all subtitle handling.
        mSubtitleView = Optional.fromNullable((TextView) mView.findViewById(R.id.Subtitle));
        mSeeMoreAffordanceView = ViewUtils.findViewById(headerView, R.id.SeeMoreAffordance, View.class);
    }

    /**
     * Provide a RefMarker.  RefMarkers will be tied to the collection-level view this controller boxes.
     * @param refMarker Refmarker to use
     */
    public void setRefMarker(final String refMarker) {
        RefMarkerUtils.setRefMarker(mView, refMarker);
    }

    /**
     * Set the default OnClickListener that handles the "see more" action.
     * @param listener Click action to set
     */
    public void setOnClickListener(@Nullable final View.OnClickListener listener) {
        mView.setOnClickListener(listener);
    }

    /**
     * Set the explicit title of this header.
     * @param title Title to set
     */
    public void setTitle(final String title) {
        mTitleView.setText(title);

        // split description into logical orderings and blocks
        AccessibilityUtils.setDescriptionToNotRead((View) mTitleView);
        // The title's own description is suppressed so screen readers hear the combined header
        // description once.
        updateAccessibilityDescription();
    }

    /**
     * Set the explicit subtitle for this header.
     * @param subtitle Subtitle to set
     */
    public void setSubtitle(final String subtitle) {
        if (mSubtitleView.isPresent()) {
            // Null or empty hides the subtitle; the old text stays set.
            if (Strings.isNullOrEmpty(subtitle)) {
                mSubtitleView.get().setVisibility(View.GONE);
            } else {
                mSubtitleView.get().setText(subtitle);
                mSubtitleView.get().setVisibility(View.VISIBLE);
            }

            AccessibilityUtils.setDescriptionToNotRead(mSubtitleView.get());

            updateAccessibilityDescription();
        }
    }

    /**
     * Set the text a user would use on this header to see more content if this header exposes a see
     * more affordance.
     * @param viewAll Alternate text to set
     */
    public void setViewAll(final String viewAll) {
        mSeeMoreText = viewAll;
        // This flag drives text colors, the press listener, affordance visibility and whether the
        // header is focusable.
        final boolean hasSeeMore = !TextUtils.isEmpty(mSeeMoreText);

        if (hasSeeMore) {
            // Color state lists give pressed-state colors only when the header is clickable;
            // otherwise fixed colors are used.
            mTitleView.setTextColor(mView.getResources().getColorStateList(R.color.collection_header_text));

            if (mSubtitleView.isPresent()) {
                mSubtitleView.get().setTextColor(mView.getResources().getColorStateList(R.color.collection_header_subtext));
            }

            if (NEEDS_PRESS_HANDLER) {
                mView.addPressListener(mPressHandler);
            }
        } else {
            mTitleView.setTextColor(mView.getResources().getColor(R.color.avod_white));

            if (mSubtitleView.isPresent()) {
                mSubtitleView.get().setTextColor(mView.getResources().getColor(R.color.avod_medium_grey));
            }

            if (NEEDS_PRESS_HANDLER) {
                mView.removePressListener(mPressHandler);
            }
        }

        // A text affordance shows the see-more text itself; any other view is only shown or
        // hidden.
        if (mSeeMoreAffordanceView instanceof TextView) {
            final TextView textAffordanceView = (TextView) mSeeMoreAffordanceView;

            if (Strings.isNullOrEmpty(mSeeMoreText)) {
                mSeeMoreAffordanceView.setVisibility(View.GONE);
            } else {
                textAffordanceView.setText(mSeeMoreText);
                mSeeMoreAffordanceView.setVisibility(View.VISIBLE);

                if (hasSeeMore) {
                    textAffordanceView.setTextColor(mView.getResources().getColorStateList(R.color.clickable_link));
                } else {
                    textAffordanceView.setTextColor(mView.getResources().getColor(R.color.avod_link));
                }
            }
        } else {
            final int visibility = hasSeeMore ? View.VISIBLE : View.GONE;
            mSeeMoreAffordanceView.setVisibility(visibility);
        }
        AccessibilityUtils.setDescriptionToNotRead(mSeeMoreAffordanceView);

        updateAccessibilityDescription();
    }

    private void updateAccessibilityDescription() {
        final CharSequence textTitle = mTitleView.getText();
        final CharSequence textSubtitle = mSubtitleView.isPresent() ? mSubtitleView.get().getText() : null;

        final boolean hasSeeMore = !TextUtils.isEmpty(mSeeMoreText);

        if (hasSeeMore) {
            // The see-more text is wrapped in a spoken action hint after title and subtitle.
            final String textSeeMore = mView.getResources().getString(R.string.description_tap_to_do_something, mSeeMoreText);
            AccessibilityUtils.setDescription((View) mView, textTitle, textSubtitle, textSeeMore);
        } else {
            AccessibilityUtils.setDescription((View) mView, textTitle, textSubtitle);
        }

        // The header takes focus only when it offers a see-more action.
        mView.setFocusable(hasSeeMore);
    }
}
