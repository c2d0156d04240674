// Stand-in for the device UI widget library's DownloadedBadgeOptions (amazon.widget), another
// product's SDK: the options of the built-in "downloaded" badge.
package amazon.widget;

/**
 * Options of the built-in badge that marks a cover as downloaded to the device.
 */
public class DownloadedBadgeOptions extends AbstractBadgeOptions {

    public DownloadedBadgeOptions(final BadgeableCoverView.GestureDetectionBehavior gestureDetectionBehavior) {
        super(gestureDetectionBehavior);
    }

    public DownloadedBadgeOptions() {
        this(BadgeableCoverView.GestureDetectionBehavior.AlwaysVisible);
    }
}
