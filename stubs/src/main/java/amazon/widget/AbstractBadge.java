// Stand-in for the device UI widget library's AbstractBadge (amazon.widget), another product's
// SDK: a badge that shows one view.
package amazon.widget;

import android.view.View;

/**
 * A {@link Badge} that shows one view, {@link #mView}, which subclasses create in
 * {@link #initializeView(BadgeableCoverView)}.
 *
 * @param <O> the options the badge is drawn from
 * @param <V> the type of the badge's view
 */
public abstract class AbstractBadge<O extends BadgeOptions, V extends View> implements Badge<O> {

    /** The badge's view, created by the subclass. */
    protected V mView;

    /**
     * Shows the view. Subclasses call this after drawing the options.
     */
    @Override
    public void applyBadgeOptions(final O badgeOptions) {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param contentDescription what accessibility services read for the badge
     */
    public void setContentDescription(final CharSequence contentDescription) {
        if (mView != null) {
            mView.setContentDescription(contentDescription);
        }
    }

    /**
     * @return the badge's view; null before {@link #initializeView(BadgeableCoverView)}.
     */
    public V getView() {
        return mView;
    }

    @Override
    public void removeView(final BadgeableCoverView coverView) {
        if (mView != null) {
            coverView.removeView(mView);
        }
    }
}
