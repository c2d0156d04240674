// Stand-in for the device UI widget library's badge options (amazon.widget), which is another
// product's SDK: the options a badge on a BadgeableCoverView is drawn from.
package amazon.widget;

/**
 * The options a {@link Badge} is drawn from. Each options class has its own badge.
 */
public interface BadgeOptions {

    /**
     * @return when the badge shows while the cover view detects gestures.
     */
    BadgeableCoverView.GestureDetectionBehavior getGestureDetectionBehavior();

    /**
     * @return what accessibility services read for the badge; may be null.
     */
    CharSequence getContentDescription();
}
