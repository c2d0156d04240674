// Stand-in for the device UI widget library's AbstractBadgeOptions (amazon.widget), another
// product's SDK: options that hold a gesture behaviour and a content description.
package amazon.widget;

/**
 * Base class of {@link BadgeOptions}.
 */
public abstract class AbstractBadgeOptions implements BadgeOptions {

    private final BadgeableCoverView.GestureDetectionBehavior mGestureDetectionBehavior;
    private CharSequence mContentDescription;

    protected AbstractBadgeOptions(final BadgeableCoverView.GestureDetectionBehavior gestureDetectionBehavior) {
        if (gestureDetectionBehavior == null) {
            throw new NullPointerException("gestureDetectionBehavior");
        }
        mGestureDetectionBehavior = gestureDetectionBehavior;
    }

    @Override
    public BadgeableCoverView.GestureDetectionBehavior getGestureDetectionBehavior() {
        return mGestureDetectionBehavior;
    }

    @Override
    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public void setContentDescription(final CharSequence contentDescription) {
        mContentDescription = contentDescription;
    }
}
