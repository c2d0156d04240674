/*
 * Holds the text, view id, visibility and widget context for a PlaceholderTextBadge, and keeps an
 * optional link to the badge's TextView. The badge attaches its view through setView when these
 * options are applied. Until then, setText and setVisible only record the new values; afterwards
 * they also update the view at once. Equality and hashing look at the text alone.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadgeOptions;
import amazon.widget.BadgeableCoverView;

import android.widget.TextView;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link amazon.widget.BadgeOptions} implementation that provides setting options for
 * {@link PlaceholderTextBadge}
 */
public class PlaceholderTextBadgeOptions extends AbstractBadgeOptions {

    private CharSequence mText;
    /**
     * Absent until a badge attaches its view, and set back to absent when that badge switches to
     * other options.
     */
    private Optional<TextView> mView = Optional.absent();
    private boolean mIsVisible = true;
    private final BadgeWidgetContext mBadgeWidgetContext;
    private final int mViewId;

    public PlaceholderTextBadgeOptions(@Nonnull final BadgeWidgetContext badgeWidgetContext, @Nullable final CharSequence text) {
        // Uses -1 as the view id, which PlaceholderTextBadge later passes to setId on its
        // TextView.
        this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, badgeWidgetContext, text, -1);
    }

    public PlaceholderTextBadgeOptions(@Nonnull final BadgeWidgetContext badgeWidgetContext, @Nullable final CharSequence text,
            final int id) {
        this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible, badgeWidgetContext, text, id);
    }

    /**
     * @param text
     *            The visible text of the badge.
     */
    public PlaceholderTextBadgeOptions(@Nonnull final BadgeableCoverView.GestureDetectionBehavior gestureDetectionBehavior,
            @Nonnull final BadgeWidgetContext badgeWidgetContext, @Nullable final CharSequence text, final int id) {
        super(Preconditions.checkNotNull(gestureDetectionBehavior, "GestureDetectionBehavior"));
        this.mBadgeWidgetContext = Preconditions.checkNotNull(badgeWidgetContext, "BadgeWidgetContext");
        this.mText = text;
        this.mViewId = id;
        // The content description starts out equal to the text; setText changes mText but leaves
        // this description as it was.
        this.setContentDescription(this.mText);
    }

    public CharSequence getText() {
        return this.mText;
    }

    public boolean isVisible() {
        return this.mIsVisible;
    }

    public int getViewId() {
        return this.mViewId;
    }

    /**
     * @param view
     *            the TextView associated with Badge
     */
    public void setView(@Nullable final TextView view) {
        this.mView = Optional.fromNullable(view);
    }

    /**
     * Change the text shown for this badge.
     *
     * @param text
     *            The new text for the badge.
     */
    public void setText(final String text) {
        // Does nothing when the text is unchanged, so repeated calls with the same value do not
        // reset the view's text.
        if (!Objects.equal(this.mText, text)) {
            this.mText = text;
            if (this.mView.isPresent()) {
                this.mView.get().setText(text);
            }
        }
    }

    /**
     * Change the visibility for this badge
     */
    public void setVisible(final boolean isVisible) {
        this.mIsVisible = isVisible;
        if (this.mView.isPresent()) {
            // The flag is stored even when no view is attached, and setView does not apply it to a
            // view attached later.
            this.mView.get().setAlpha(isVisible ? (float) 255.0 : (float) 0.0);
        }
    }

    /**
     * Get the context of the {@link PlaceholderTextBadge}.
     */
    @Nonnull
    public BadgeWidgetContext getBadgeWidgetContext() {
        return this.mBadgeWidgetContext;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof PlaceholderTextBadgeOptions)) {
            return false;
        } else {
            final PlaceholderTextBadgeOptions otherOptions = (PlaceholderTextBadgeOptions) other;
            // Two options with the same text are equal even if their widget context, view id or
            // visibility differ; hashCode uses the same single field, so the two stay consistent.
            return Objects.equal(this.getText(), otherOptions.getText());
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getText());
    }
}
